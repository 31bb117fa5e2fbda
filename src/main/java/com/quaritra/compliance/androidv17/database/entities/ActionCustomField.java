/*
 * Maps one value of a custom field on an action to a row of ActionCustomFields. Its SerializedName
 * keys (Id, EntityId, CustomFieldId, Value) let Gson fill it from JSON that uses generic names
 * rather than the column names. The table is indexed on both the action ID and the custom field
 * ID.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ActionCustomField.TABLE_NAME)
public class ActionCustomField extends EntityWithIndexes{

    public static final String TABLE_NAME = "ActionCustomFields";
    public static final String COL_ID = "ActionCustomFieldID";
    public static final String COL_ACTION = "ActionID";
    public static final String COL_CUSTOM_FIELD = "CustomFieldID";

    /**
     * No default key is generated, so the value must come from JSON or the caller before the row
     * is written; the column cannot be null.
     */
    @SerializedName(value = "Id")
    @DatabaseField(id = true, dataType = DataType.STRING, columnName = COL_ID, canBeNull = false)
    public String actionCustomFieldId;

    @SerializedName(value = "EntityId")
    @DatabaseField(dataType = DataType.STRING, columnName = COL_ACTION, canBeNull = false, index = true)
    public String actionId;

    @SerializedName(value = "CustomFieldId")
    @DatabaseField(dataType = DataType.LONG, columnName = COL_CUSTOM_FIELD, canBeNull = false, index = true)
    public long customFieldId;

    /**
     * Unlike the other columns, this one is nullable, so a custom field with no value can still be
     * stored.
     */
    @SerializedName(value = "Value")
    @DatabaseField(dataType = DataType.STRING, columnName = "ActionCustomFieldValue")
    public String actionCustomFieldValue;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "IsDeleted", defaultValue = "0")
    public boolean isDeleted;

    /**
     * This field has no SerializedName, so Gson maps it from a key named modifiedDateTime. It must
     * be set before the row is written, because the column is NOT NULL.
     */
    @DatabaseField(
            columnName = "ModifiedDateTime",
            dataType = DataType.DATE_LONG,
            canBeNull = false)
    public Date modifiedDateTime;
}
