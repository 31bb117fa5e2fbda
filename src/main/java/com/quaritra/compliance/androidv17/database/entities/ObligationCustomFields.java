/*
 * Maps one stored value of a custom field for an obligation to an ORMLite table and to JSON under
 * matching names. A row joins an obligation ID to a numeric custom field ID, with the value kept
 * as text and the editing user and timestamps recorded.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import static com.j256.ormlite.field.DataType.*;

@DatabaseTable(tableName = ObligationCustomFields.TABLE_NAME)
public class ObligationCustomFields {
    public static final String TABLE_NAME = "ObligationCustomFields";

    private static final String COL_OBLIGATION_CUSTOM_FIELD_ID = "ObligationCustomFieldID";
    private static final String COL_OBLIGATION_ID = "ObligationID";
    private static final String COL_CUSTOM_FIELD_ID = "CustomFieldID";
    private static final String COL_CUSTOM_FIELD_VALUE = "CustomFieldValue";
    private static final String COL_UPDATED_BY_USER_ID = "UpdatedByUserID";
    private static final String COL_CREATED_DATE_TIME = "CreatedDateTime";
    private static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * The string primary key is set by the caller; ORMLite does not generate it.
     */
    @DatabaseField(columnName = COL_OBLIGATION_CUSTOM_FIELD_ID, canBeNull = false, dataType = STRING, id = true)
    @SerializedName(COL_OBLIGATION_CUSTOM_FIELD_ID)
    public String obligationCustomFieldId;

    @DatabaseField(columnName = COL_OBLIGATION_ID, canBeNull = false, dataType = STRING)
    @SerializedName(COL_OBLIGATION_ID)
    public String obligationId;

    @DatabaseField(columnName = COL_CUSTOM_FIELD_ID, canBeNull = false, dataType = LONG)
    @SerializedName(COL_CUSTOM_FIELD_ID)
    public long customFieldId;

    /**
     * The value is always stored as a string, whatever kind of field it belongs to, so callers
     * convert it on read and on write.
     */
    @DatabaseField(columnName = COL_CUSTOM_FIELD_VALUE, dataType = STRING)
    @SerializedName(COL_CUSTOM_FIELD_VALUE)
    public String customFieldValue;

    /**
     * Primitive, so a missing user reads as 0.
     */
    @DatabaseField(columnName = COL_UPDATED_BY_USER_ID, dataType = INTEGER)
    @SerializedName(COL_UPDATED_BY_USER_ID)
    public int updatedByUserId;

    @DatabaseField(columnName = COL_CREATED_DATE_TIME, dataType = DATE_LONG)
    @SerializedName(COL_CREATED_DATE_TIME)
    public Date createdDateTime;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DATE_LONG)
    @SerializedName(COL_MODIFIED_DATE_TIME)
    public Date modifiedDateTime;
}
