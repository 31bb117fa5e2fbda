/*
 * Defines a license type as a string id and a display name. ORMLite maps it to the LicenseType
 * table, and Gson maps it to JSON keys equal to the column names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LicenseType.TABLE_NAME)
public class LicenseType {
    public final static String TABLE_NAME = "LicenseType";
    private final static String COL_LICENSE_TYPE_ID = "LicenseTypeID";
    private final static String COL_TYPE_NAME = "TypeName";

    /**
     * The primary key comes from the data rather than being generated, so a second create with the
     * same id fails instead of adding a row.
     */
    @SerializedName(COL_LICENSE_TYPE_ID)
    @DatabaseField(
            id = true,
            columnName = COL_LICENSE_TYPE_ID,
            canBeNull = false,
            dataType = DataType.STRING)
    public String licenseTypeID;

    @SerializedName(COL_TYPE_NAME)
    @DatabaseField(
            columnName = COL_TYPE_NAME,
            canBeNull = false,
            dataType = DataType.STRING)
    public String typeName;
}
