/*
 * Extends BaseItemRequest with an answer id and a parameter list, which Gson maps to "AnswerID"
 * and "Parameters".
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiCallTriggerParam extends BaseItemRequest {

    public static final String KEY_FIELD_NAME = "FieldName";
    public static final String KEY_NAME = "Name";
    public static final String KEY_Value = "Value";
    public static final String KEY_MANDATORY = "Mandatory";

    @SerializedName("AnswerID")
    private long answerId;

    /**
     * Wildcard element type, so callers can set a list of any element type; nothing here checks
     * the elements.
     */
    @SerializedName("Parameters")
    private List<?> parameters;

    public long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public List<?> getParameters() {
        return parameters;
    }

    public void setParameters(List<?> parameters) {
        this.parameters = parameters;
    }
}
