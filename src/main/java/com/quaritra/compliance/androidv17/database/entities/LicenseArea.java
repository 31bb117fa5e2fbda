/*
 * Maps a LicenseArea row; each column-name constant also serves as the Gson key, so the database
 * and JSON field names stay the same.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = LicenseArea.TABLE_NAME)
public class LicenseArea {
    public static final String TABLE_NAME = "LicenseArea";
    /**
     * Private, so other classes cannot refer to these columns through the constants.
     */
    private static final String COL_LICENSE_AREA_ID = "LicenseAreaID";
    private static final String COL_PARENT_LICENSE_AREA_ID = "ParentLicenseAreaID";
    private static final String COL_AREA = "Area";

    @DatabaseField(columnName = COL_LICENSE_AREA_ID, canBeNull = false, dataType = DataType.STRING, id = true)
    @SerializedName(COL_LICENSE_AREA_ID) public String licenseAreaID;
    /**
     * The only nullable column; an area without a parent id stores NULL.
     */
    @DatabaseField(columnName = COL_PARENT_LICENSE_AREA_ID, dataType = DataType.STRING)
    @SerializedName(COL_PARENT_LICENSE_AREA_ID) public String parentLicenseAreaID;
    @DatabaseField(columnName = COL_AREA, dataType = DataType.STRING, canBeNull = false)
    @SerializedName(COL_AREA) public String area;

}
