/*
 * Stores three required boolean settings (riskMatrix, actionSchedule and dueDate) with a
 * modification time, as a row of the NCAction table keyed by a database-generated id.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = NCAction.TABLE_NAME)
public class NCAction extends EntityWithIndexes {
    public final static String TABLE_NAME = "NCAction";

    @DatabaseField(
            columnName = "ID",
            canBeNull = false,
            dataType = DataType.INTEGER,
            index = true,
            generatedId = true)
    public int id;

    /**
     * Stored as epoch milliseconds. The column is required, so each row must carry a modification
     * time.
     */
    @DatabaseField(
            columnName = "ModifiedDateTime",
            canBeNull = false,
            dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(
            columnName = "RiskMatrix",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean riskMatrix;

    @DatabaseField(
            columnName = "ActionSchedule",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean actionSchedule;

    /**
     * The column holds a flag rather than a date, so it reads as true or false.
     */
    @DatabaseField(
            columnName = "DueDate",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean dueDate;
}
