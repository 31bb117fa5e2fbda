/*
 * Maps one entry of an action status filter. Each entry links a filter ID to a numeric action
 * status and carries flags for pending, overdue, scheduled and request-only, plus an optional
 * request-extension filtering mode. Several entries can share one filter ID, because each has its
 * own integer key generated by the database.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ActionStatusFilterItem.TABLE_NAME)
public class ActionStatusFilterItem extends EntityWithIndexes{

    public static final String TABLE_NAME = "ActionStatusFilterItem";

    /**
     * The database assigns this key on insert, so it reads 0 until the row has been created.
     */
    @DatabaseField(
            canBeNull = false,
            dataType = DataType.INTEGER,
            columnName = "id",
            generatedId = true)
    public int id;

    @DatabaseField(
            canBeNull = false,
            dataType = DataType.STRING,
            columnName = "ActionStatusFilterID")
    public String actionStatusFilterId;

    @DatabaseField(
            canBeNull = false,
            dataType = DataType.INTEGER,
            columnName = "ActionStatusID")
    public int actionStatusId;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = "IsPending")
    public boolean isPending;

    /**
     * Uses a boxed Integer with INTEGER_OBJ so the column can hold null when no mode is set.
     * Callers must check for null before unboxing it.
     */
    @DatabaseField(
            canBeNull = true,
            dataType = DataType.INTEGER_OBJ,
            columnName = "RequestExtensionFilteringMode")
    public Integer RequestExtensionFilteringMode;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = "IsOverdue")
    public boolean isOverdue;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = "IsScheduled")
    public boolean isScheduled;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = "IsRequestOnly")
    public boolean isRequestOnly;


}
