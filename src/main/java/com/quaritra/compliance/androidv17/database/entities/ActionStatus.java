/*
 * Maps one action status row, keyed by a numeric ID. It holds the status's display name and a flag
 * for whether actions in that status can count as overdue.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionStatus.TABLE_NAME)
public class ActionStatus {

    public static final String TABLE_NAME = "ActionStatus";

    /**
     * Public so code outside the class can name the key column through this constant.
     */
    public static final String COL_ID = "ActionStatusID";

    @DatabaseField(
            canBeNull = false,
            dataType = DataType.LONG,
            columnName = COL_ID,
            id = true)
    public long actionStatusId;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = "Name")
    public String name;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = "CanBeOverdue")
    public boolean canBeOverdue;
}
