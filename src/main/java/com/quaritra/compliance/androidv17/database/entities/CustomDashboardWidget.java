/*
 * Maps one widget placed on a custom dashboard, shared between ORMLite and Gson through the same
 * name constants. Each widget belongs to a dashboard through the indexed CustomDashboardID string
 * and is placed by its column and position numbers. Its type is a bare number, and its settings
 * are a string that this class does not interpret.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = CustomDashboardWidget.TABLE_NAME)
public class CustomDashboardWidget extends EntityWithIndexes {

    public static final String TABLE_NAME = "CustomDashboardWidget";
    /**
     * These are public so other code can filter widgets by dashboard. The column constants below
     * stay private to these annotations.
     */
    public static final String COL_CUSTOM_DASHBOARD_WIDGET_ID = "CustomDashboardWidgetID";
    public static final String COL_CUSTOM_DASHBOARD_ID = "CustomDashboardID";

    private static final String COL_WIDGET_TYPE = "WidgetType";
    private static final String COL_COLUMN = "Column";
    private static final String COL_POSITION = "Position";
    private static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    private static final String COL_TITLE = "Title";

    private static final String COL_SETTINGS = "Settings";

    @SerializedName(COL_CUSTOM_DASHBOARD_WIDGET_ID)
    @DatabaseField(columnName = COL_CUSTOM_DASHBOARD_WIDGET_ID, dataType = DataType.STRING, id = true, canBeNull = false)
    public String customDashboardWidgetId;

    /**
     * The index speeds up selecting all widgets of one dashboard. NOT NULL means every widget must
     * name a dashboard.
     */
    @SerializedName(COL_CUSTOM_DASHBOARD_ID)
    @DatabaseField(columnName = COL_CUSTOM_DASHBOARD_ID, dataType = DataType.STRING, canBeNull = false, index = true)
    public String customDashboardId;

    @SerializedName(COL_WIDGET_TYPE)
    @DatabaseField(columnName = COL_WIDGET_TYPE, dataType = DataType.LONG, canBeNull = false)
    public long widgetType;

    @SerializedName(COL_COLUMN)
    @DatabaseField(columnName = COL_COLUMN, dataType = DataType.LONG, canBeNull = false)
    public long column;

    @SerializedName(COL_POSITION)
    @DatabaseField(columnName = COL_POSITION, dataType = DataType.LONG, canBeNull = false)
    public long position;

    @SerializedName(COL_MODIFIED_DATE_TIME)
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * Title and Settings are the only nullable columns. All other columns are NOT NULL, so an
     * insert that leaves a nullable-typed one unset is rejected.
     */
    @SerializedName(COL_TITLE)
    @DatabaseField(columnName = COL_TITLE, dataType = DataType.STRING)
    public String title;

    @SerializedName(COL_SETTINGS)
    @DatabaseField(columnName = COL_SETTINGS, dataType = DataType.STRING)
    public String settings;
}
