/*
 * Maps a row of the ActionPriority lookup table, keyed by a string ID. Each row holds a name, an
 * ordering number, a default count of days until due and a modification time. It implements
 * Identifiable through getId, and toString returns the name, so string conversion shows the
 * priority name.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ActionPriority.TABLE_NAME)
public class ActionPriority implements Identifiable {
    public static final String TABLE_NAME = "ActionPriority";

    /**
     * Starts as an empty string rather than null, so getId returns a non-null value even before a
     * stored key is loaded.
     */
    @DatabaseField(
            canBeNull = false,
            dataType = DataType.STRING,
            columnName = "ActionPriorityID",
            id = true)
    public String actionPriorityId = "";

    @DatabaseField(canBeNull = false, columnName = "Seq", dataType = DataType.LONG)
    public long seq;

    @DatabaseField(canBeNull = false, columnName = "ActionPriorityName", dataType = DataType.STRING)
    public String actionPriorityName;

    @DatabaseField(columnName = "DefaultDueDays", dataType = DataType.LONG, canBeNull = false)
    public long defaultDueDays;

    @DatabaseField(
            columnName = "ModifiedDateTime",
            dataType = DataType.DATE_LONG,
            canBeNull = false)
    public Date modifiedDateTime;

    @Override
    public Object getId() {
        return actionPriorityId;
    }

    @Override
    public String toString() {
        return actionPriorityName;
    }
}
