/*
 * Maps the HoursType table: each row has a string primary key, a name and a modification time
 * stored as epoch milliseconds, and every column is declared non-null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Represents hours type table in database.
 */
@DatabaseTable(tableName = "HoursType")
public class HoursType {

    @DatabaseField(canBeNull = false, columnName = "HoursTypeID", dataType = DataType.STRING, id = true)
    public String hoursTypeId;

    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(canBeNull = false, columnName = "Name", dataType = DataType.STRING)
    public String name;

}
