/*
 * Maps Report rows to a required long primary key, which is also indexed, and a required string
 * Key column.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Report")
public class Report extends EntityWithIndexes {

    @DatabaseField(columnName = "ID", canBeNull = false, id = true, index = true, dataType = DataType.LONG)
    public long id;

    @DatabaseField(columnName = "Key", canBeNull = false, dataType = DataType.STRING)
    public String key;
}
