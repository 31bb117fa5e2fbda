package com.quaritra.compliance.androidv17.dto.reduceRiskControlModule;

import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlAttachment;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCustomField;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlHyperlink;
import com.quaritra.compliance.androidv17.dto.BaseStructureDto;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a reduceRiskControl class
 */
public class ReduceRiskControlModuleDTO extends BaseStructureDto {

    /**
     * Gson matches these JSON keys exactly, so renaming a Java field is harmless but changing a
     * serialized name breaks parsing. Any array stays null when its key is absent from the JSON,
     * so check for null before iterating.
     */
    @SerializedName("ReduceRiskControl")
    public ReduceRiskControl reduceRiskControl;

    /**
     * Reduce Risk Control Attachments received from the server
     */
    @SerializedName("Attachments")
    public ReduceRiskControlAttachment[] Attachments;

    /**
     * Reduce Risk hyperlinks received from the server
     */
    @SerializedName("Hyperlinks")
    public ReduceRiskControlHyperlink[] hyperlinks;

    /**
     * Custom fields received from the server
     */
    @SerializedName("CustomFields")
    public ReduceRiskControlCustomField[] customFields;

}
