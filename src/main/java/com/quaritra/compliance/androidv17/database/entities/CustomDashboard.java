/*
 * Maps the CustomDashboard table and, through Gson's SerializedName, the matching JSON object, so
 * one set of constants names both the database column and the JSON key. A dashboard holds its
 * column count, an optional sequence number and a default flag. CustomDashboardWidget rows point
 * back to it by the string id.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = CustomDashboard.TABLE_NAME)
public class CustomDashboard {

    public static final String TABLE_NAME = "CustomDashboard";
    /**
     * The public constants can be referenced from other classes, for example in queries. The
     * private ones below are used only by this class's annotations.
     */
    public static final String COL_CUSTOM_DASHBOARD_ID = "CustomDashboardID";
    public static final String COL_DASHBOARD_NAME = "DashboardName";
    private static final String COL_COLUMNS = "Columns";
    private static final String COL_SEQ = "Seq";
    private static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    private static final String COL_IS_DEFAULT = "IsDefault";

    /**
     * Renaming one of these constants changes the JSON key and the column name together, so stored
     * tables and incoming JSON must both use the new name.
     */
    @SerializedName(COL_CUSTOM_DASHBOARD_ID)
    @DatabaseField(columnName = COL_CUSTOM_DASHBOARD_ID, dataType = DataType.STRING, id = true, canBeNull = false)
    public String customDashboardId;

    @SerializedName(COL_COLUMNS)
    @DatabaseField(columnName = COL_COLUMNS, dataType = DataType.LONG, canBeNull = false)
    public long columns;

    @SerializedName(COL_SEQ)
    @DatabaseField(columnName = COL_SEQ, dataType = DataType.LONG_OBJ)
    public Long seq;

    @SerializedName(COL_DASHBOARD_NAME)
    @DatabaseField(columnName = COL_DASHBOARD_NAME, dataType = DataType.STRING, canBeNull = false)
    public String dashboardName;

    @SerializedName(COL_MODIFIED_DATE_TIME)
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @SerializedName(COL_IS_DEFAULT)
    @DatabaseField(columnName = COL_IS_DEFAULT, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isDefault;
}
