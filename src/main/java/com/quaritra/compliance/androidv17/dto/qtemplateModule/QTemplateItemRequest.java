/*
 * Request for one template by id, either the whole template or only chosen questions, depending on
 * which constructor is used.
 */
package com.quaritra.compliance.androidv17.dto.qtemplateModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QTemplateItemRequest extends BaseItemRequest {

    @SerializedName("LongId")
    public long qTemplateId;

    @SerializedName("NeedToCompress")
    public boolean needToCompress;

    /**
     * Both constructors overwrite this initial false.
     */
    @SerializedName("NeedToSyncFullTemplate")
    public boolean needToSyncFullTemplate = false;

    @SerializedName("QuestionIds")
    long [] questionIds;

    /**
     * Full-template form: no question ids are given, so questionIds stays null.
     */
    public QTemplateItemRequest(long qTemplateId) {
        this.qTemplateId = qTemplateId;
        this.needToCompress = false;
        this.needToSyncFullTemplate = true;
    }

    /**
     * Copies the boxed list into a long array, so [4, 9] becomes {4, 9}. A null element throws
     * NullPointerException on unboxing, and a null list fails at size().
     */
    public QTemplateItemRequest(long qTemplateId, List<Long> questionIds) {
        long[] result = new long[questionIds.size()];
        for (int i = 0; i < questionIds.size(); i++) {
            result[i] = questionIds.get(i);
        }
        this.qTemplateId = qTemplateId;
        this.needToCompress = false;
        this.needToSyncFullTemplate = false;
        this.questionIds = result;
    }
}
