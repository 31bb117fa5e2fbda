/*
 * Maps rows of the Severity table through ORMLite. Each row is keyed by a string id that the
 * caller supplies, and is indexed by company id so rows can be looked up per company. It stores a
 * required name and a modified time kept as epoch milliseconds.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Severity")
public class Severity extends EntityWithIndexes
{
    //region Public members

    @DatabaseField(columnName = "SeverityID", dataType = DataType.STRING, id = true, canBeNull = false)
    public String severityId;

    @DatabaseField(columnName = "CompanyID", dataType = DataType.LONG, canBeNull = false, index = true)
    public long companyId;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING, canBeNull = false)
    public String name;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    //endregion
}
