/*
 * Template summary with an id, revision details, a unique template id and two timestamps;
 * getItemRequest asks for the whole template by id.
 */
package com.quaritra.compliance.androidv17.dto.qtemplateModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class QTemplateShortModel extends BaseShortModel {
    @SerializedName("QTemplateID")
    public long qTemplateId;

    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    @SerializedName("RevisionNumber")
    public int revisionNumber;

    @SerializedName("RevisionState")
    public byte revisionState;

    @SerializedName("UniqueTemplateID")
    public String uniqueTemplateID;

    @SerializedName("UpdatedDateTime")
    public Date updatedDateTime;

    /**
     * Uses the single-argument QTemplateItemRequest, so needToSyncFullTemplate is true and no
     * question ids are sent; the revision and timestamp fields are not passed along.
     */
    @Override
    public BaseItemRequest getItemRequest() {
        return new QTemplateItemRequest(qTemplateId);
    }

    /**
     * Only the id is set; the revision fields keep their zero defaults and the rest stay null
     * until Gson fills them.
     */
    public QTemplateShortModel(long qTemplateId) {
        this.qTemplateId = qTemplateId;
    }
}
