/*
 * Holds one custom-field value for a reduce-risk control, keyed by its own string ID. It links to
 * its control through a string ID and to a field template through a long ID. The JSON names
 * EntityId, Id, CustomFieldId and Value differ from the column names, and the table name is given
 * as a literal.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Entity that represents CustomField of ReduceRiskControl
 */
@DatabaseTable(tableName = "ReduceRiskControlCustomField")
public class ReduceRiskControlCustomField extends EntityWithIndexes {
    //region constants
    public static final String COL_REDUCE_RISK_CUSTOM_FIELD_ID = "ReduceRiskControlCustomFieldID";
    /**
     * This matches the ReduceRiskControlID key column and its string type in ReduceRiskControl,
     * and it is indexed for lookups by control.
     */
    public static final String COL_CONTROL_ID = "ReduceRiskControlID";
    /**
     * This column is required and primitive, so a missing JSON CustomFieldId leaves 0.
     */
    public static final String COL_CUSTOM_FIELD = "CustomFieldID";
    //endregion

    @SerializedName("EntityId")
    @DatabaseField(columnName = COL_CONTROL_ID, dataType = DataType.STRING, index = true)
    public String reduceRiskControlId;

    /**
     * Id of customField.
     */
    @SerializedName("Id")
    @DatabaseField(columnName = COL_REDUCE_RISK_CUSTOM_FIELD_ID, dataType = DataType.STRING, id = true, canBeNull = false)
    public String reduceRiskControlCustomFieldId;

    /**
     * Id of customFieldTemplate.
     */
    @SerializedName("CustomFieldId")
    @DatabaseField(columnName = COL_CUSTOM_FIELD, dataType = DataType.LONG, canBeNull = false, index = true)
    public long customFieldId;

    /**
     * Value of this field
     */
    @SerializedName("Value")
    @DatabaseField(columnName = "CustomFieldValue", dataType = DataType.STRING)
    public String customFieldValue;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
