/*
 * Stores the value a license holds for one custom field, as one row per license and field pair.
 * ORMLite and Gson share the same column names, and the local id is generated on insert.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LicenseCustomFields.TABLE_NAME)
public class LicenseCustomFields {
    public final static String TABLE_NAME = "LicenseCustomFields";
    private final static String COL_LICENSE_ID = "LicenseID";
    private final static String COL_CUSTOM_FIELD_ID = "CustomFieldID";
    private final static String COL_CUSTOM_FIELD_VALUE = "CustomFieldValue";

    @DatabaseField(
            columnName = "Id",
            dataType = DataType.INTEGER,
            generatedId = true)
    public int id;

    @SerializedName(COL_LICENSE_ID)
    @DatabaseField(
            columnName = COL_LICENSE_ID,
            canBeNull = false,
            dataType = DataType.STRING)
    public String licenseId;

    @SerializedName(COL_CUSTOM_FIELD_ID)
    @DatabaseField(
            columnName = COL_CUSTOM_FIELD_ID,
            canBeNull = false,
            dataType = DataType.LONG)
    public long customFieldId;

    /**
     * Unlike LicenseID and CustomFieldID, this column allows NULL, so a custom field with no value
     * still gets a row.
     */
    @SerializedName(COL_CUSTOM_FIELD_VALUE)
    @DatabaseField(
            columnName = COL_CUSTOM_FIELD_VALUE,
            dataType = DataType.STRING)
    public String customFieldValue;
}
