/*
 * Maps one selectable value of a custom field, linked to the field through CustomFieldID, for both
 * ORMLite and Gson through shared name constants. Each value has display text, a stored value, an
 * optional ordering number and an archive marker. Its creation and modification times are both
 * required.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = CustomFieldAvailableValue.TABLE_NAME)
public class CustomFieldAvailableValue extends EntityWithIndexes {

    public static final String TABLE_NAME = "CustomFieldAvailableValue";

    /**
     * All column names are public constants, so other classes can query by them. The same strings
     * serve as JSON keys.
     */
    public static final String COL_CREATED_DATE_TIME = "CreatedDateTime";
    public static final String COL_ID = "CustomFieldAvailableValueID";
    public static final String COL_TEXT = "Text";
    public static final String COL_VALUE = "Value";
    public static final String COL_SEQ = "Seq";
    public static final String COL_IS_ARCHIVED = "IsArchived";
    public static final String COL_CUSTOM_FIELD_ID = "CustomFieldID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    @SerializedName(COL_CREATED_DATE_TIME)
    @DatabaseField(columnName = COL_CREATED_DATE_TIME, dataType = DataType.DATE_LONG, canBeNull = false)
    public Date createdDateTime;

    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.LONG)
    public long customFieldAvailableValueId;

    /**
     * The boxed Integer lets Seq be NULL when no ordering is set.
     */
    @SerializedName(COL_SEQ)
    @DatabaseField(columnName = COL_SEQ, dataType = DataType.INTEGER_OBJ)
    public Integer seq;

    @SerializedName(COL_TEXT)
    @DatabaseField(columnName = COL_TEXT, dataType = DataType.STRING)
    public String text;

    @SerializedName(COL_VALUE)
    @DatabaseField(columnName = COL_VALUE, dataType = DataType.STRING)
    public String value;

    /**
     * This is stored as an integer, not a boolean. The column default of 0 applies only to inserts
     * that omit the column. ORMLite writes this field's value, which is also 0 unless it has been
     * set.
     */
    @SerializedName(COL_IS_ARCHIVED)
    @DatabaseField(columnName = COL_IS_ARCHIVED, dataType = DataType.INTEGER, canBeNull = false, defaultValue = "0")
    public int isArchived;

    @SerializedName(COL_CUSTOM_FIELD_ID)
    @DatabaseField(columnName = COL_CUSTOM_FIELD_ID, dataType = DataType.LONG, canBeNull = false)
    public long customFieldId;

    @SerializedName(COL_MODIFIED_DATE_TIME)
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

}
