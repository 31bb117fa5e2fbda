package com.quaritra.compliance.androidv17.dto.reduceRiskControlModule;

import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Short data dto, used for identifying that a reduce risk control should be synced.
 */
public class ReduceRiskControlShortModel extends BaseShortModel {

    @SerializedName("ReduceRiskControlId")
    public String reduceRiskControlId;

    /**
     * The constructor leaves this null. Only deserialization or direct assignment fills it.
     */
    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    /**
     * @param reduceRiskControlId the reduce risk control id of this model
     */
    public ReduceRiskControlShortModel(String reduceRiskControlId) {
        this.reduceRiskControlId = reduceRiskControlId;
    }

    /**
     * Builds a new request on every call. It carries only the id, with compression off.
     */
    @Override
    public BaseItemRequest getItemRequest() {
        return new ReduceRiskControlItemRequest(reduceRiskControlId);
    }
}
