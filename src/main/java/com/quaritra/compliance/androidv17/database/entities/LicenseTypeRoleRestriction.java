/*
 * Records which specific roles are tied to a license type, as one row per pair: the license type's
 * string id and a numeric role id, both required, plus a local id generated on insert. The column
 * constants double as Gson keys, so incoming JSON maps onto rows directly.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LicenseTypeRoleRestriction.TABLE_NAME)
public class LicenseTypeRoleRestriction {
    public final static String TABLE_NAME = "LicenseTypeRoleRestriction";
    private final static String COL_LICENSE_TYPE_ID = "LicenseTypeID";
    private final static String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";

    @DatabaseField(
            columnName = "id",
            canBeNull = false,
            dataType = DataType.INTEGER,
            generatedId = true)
    public int id;

    @SerializedName(COL_LICENSE_TYPE_ID)
    @DatabaseField(
            columnName = COL_LICENSE_TYPE_ID,
            canBeNull = false,
            dataType = DataType.STRING)
    public String licenseTypeID;

    /**
     * This is a primitive long, so a JSON object missing this key yields 0 rather than an error.
     */
    @SerializedName(COL_SPECIFIC_ROLE_ID)
    @DatabaseField(
            columnName = COL_SPECIFIC_ROLE_ID,
            canBeNull = false,
            dataType = DataType.LONG)
    public long specificRoleID;
}
