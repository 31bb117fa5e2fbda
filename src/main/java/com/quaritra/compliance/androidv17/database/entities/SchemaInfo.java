/*
 * Holds schema version rows, where the long version is itself the primary key and the only column.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SchemaInfo")
public class SchemaInfo {
    @DatabaseField(canBeNull = false, columnName = "Version", dataType = DataType.LONG, id = true)
    public long version;
}
