/*
 * Maps one row of ActionNumberHistory, pairing a string key with an action number and the time the
 * row was last changed; all three columns are required. It has no default key, no JSON annotations
 * and no methods, so callers fill the public fields before ORMLite writes the row.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ActionNumberHistory.TABLE_NAME)
public class ActionNumberHistory {
    public static final String TABLE_NAME = "ActionNumberHistory";

    @DatabaseField(
            id = true,
            dataType = DataType.STRING,
            columnName = "ActionNumberHistoryID",
            canBeNull = false)
    public String actionNumberHistoryId;

    @DatabaseField(
            dataType = DataType.LONG,
            columnName = "ActionNumber",
            canBeNull = false)
    public long actionNumber;

    @DatabaseField(
            columnName = "ModifiedDateTime",
            dataType = DataType.DATE_LONG,
            canBeNull = false)
    public Date modifiedDateTime;
}
