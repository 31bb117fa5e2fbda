/*
 * Maps a row of sync settings with an integer key and two optional day counts.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "AutoSyncSettings")
public class AutoSyncSettings {
    //region Constants
    public static final String COL_AUTO_SYNC_SETTINGS = "AutoSyncSettingsID";
    //endregion

    @SerializedName("AutoSyncSettingsID")
    @DatabaseField(columnName = COL_AUTO_SYNC_SETTINGS, canBeNull = false, id = true, dataType = DataType.INTEGER)
    public int autoSyncSettingsId;

    /**
     * INTEGER_OBJ lets these columns hold NULL, which stays null in the field when no value is
     * set.
     */
    @DatabaseField(columnName = "DueToLastDays",dataType = DataType.INTEGER_OBJ)
    public Integer dueToLastDays;

    /**
     * Only the id carries a SerializedName; the two day counts have no explicit JSON name.
     */
    @DatabaseField(columnName = "SyncInAdvanceDays",dataType = DataType.INTEGER_OBJ)
    public Integer syncInAdvanceDays;

    public AutoSyncSettings() {
    }
}
