/*
 * Links a license to an obligation, stored as one row per pair in the LicenseObligation table.
 * Both sides are string ids under Gson keys that match the column names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LicenseObligation.TABLE_NAME)
public class LicenseObligation {
    public final static String TABLE_NAME = "LicenseObligation";
    private final static String COL_LICENSE_ID = "LicenseID";
    private final static String COL_OBLIGATION_ID = "ObligationID";

    @DatabaseField(
            columnName = "id",
            canBeNull = false,
            dataType = DataType.INTEGER,
            generatedId = true)
    public int id;

    /**
     * Both ids accept NULL, so a row with only one side filled can be stored; only the generated
     * id is always present.
     */
    @SerializedName(COL_LICENSE_ID)
    @DatabaseField(
            columnName = COL_LICENSE_ID,
            dataType = DataType.STRING)
    public String licenseID;

    @SerializedName(COL_OBLIGATION_ID)
    @DatabaseField(
            columnName = COL_OBLIGATION_ID,
            dataType = DataType.STRING)
    public String obligationID;
}
