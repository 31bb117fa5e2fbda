/*
 * Maps a LicenseAuthority row with a string key and an optional authority name, using the column
 * names as Gson keys.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LicenseAuthority.TABLE_NAME)
public class LicenseAuthority {
    public static final String TABLE_NAME = "LicenseAuthority";
    public static final String COL_LICENSE_AUTHORITY_ID = "LicenseAuthorityID";
    private static final String COL_AUTHORITY_NAME = "AuthorityName";

    /**
     * Primary key: the field licenseAreaID is read from and written to the LicenseAuthorityID
     * column and JSON key.
     */
    @DatabaseField(columnName = COL_LICENSE_AUTHORITY_ID, canBeNull = false, dataType = DataType.STRING, id = true)
    @SerializedName(COL_LICENSE_AUTHORITY_ID) public String licenseAreaID;
    @DatabaseField(columnName = COL_AUTHORITY_NAME, dataType = DataType.STRING)
    @SerializedName(COL_AUTHORITY_NAME) public String authorityName;

}
