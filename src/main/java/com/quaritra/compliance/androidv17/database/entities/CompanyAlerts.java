/*
 * Maps rows of the CompanyAlerts table, each holding whether completed-audit alerts apply, an
 * optional role code and a modification time, keyed by a caller-supplied id.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "CompanyAlerts")
public class CompanyAlerts  extends EntityWithIndexes {

    /**
     * Not generated: until the caller assigns a value, the key stays at its initial 0.
     */
    @DatabaseField(columnName = "CompanyAlertsID", dataType = DataType.LONG,
            canBeNull = false, id = true)
    public long companyAlertsId = 0;

    @DatabaseField(columnName = "CompletedAudit", dataType = DataType.BOOLEAN,
            canBeNull = false)
    public boolean completedAudit;


    /**
     * Stored as epoch milliseconds in a NOT NULL column, so it must be set before the row is
     * inserted.
     */
    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG,
            canBeNull = false)
    public Date modifiedDateTime;

    /**
     * Null when no role is stored, so callers must null-check before unboxing.
     */
    @DatabaseField(columnName = "RoleCode", dataType = DataType.LONG_OBJ,
            canBeNull = true)
    public Long roleCode;
}
