/*
 * Maps finding status rows through ORMLite. Unlike the other keyed entities here, its integer id
 * is generated by the database on insert, and the status code is required while the name may be
 * null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SpecificFindingStatus")
public class SpecificFindingStatus
{
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true)
    public int id;

    @DatabaseField(columnName = "FindingStatusCode", dataType = DataType.INTEGER, canBeNull = false)
    public int findingStatusCode;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING)
    public String name;
}
