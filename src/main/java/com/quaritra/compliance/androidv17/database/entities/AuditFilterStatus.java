/*
 * Describes a named filter for audit lists as an ORMLite row, with a string primary key, an
 * optional sort order, a date-range value and a string of audit status IDs. No constructor assigns
 * the ID, so whoever creates a row must fill auditFilterStatusID before saving it.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AuditFilterStatus.TABLE_NAME)
public class AuditFilterStatus {
    public static final String TABLE_NAME = "AuditFilterStatus";
    public final String AUDIT_FILTER_STATUS_ID = "AuditFilterStatusID";

    @DatabaseField(columnName = AUDIT_FILTER_STATUS_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String auditFilterStatusID;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING, canBeNull = false)
    public String name;

    /**
     * Integer object rather than int, so a row can have no sequence and store NULL.
     */
    @DatabaseField(columnName = "Seq", dataType = DataType.INTEGER_OBJ, canBeNull = true)
    public Integer seq;

    @DatabaseField(columnName = "DateRange", dataType = DataType.INTEGER, canBeNull = false)
    public int dateRange;

    @DatabaseField(columnName = "SpecificAuditStatusIDs", dataType = DataType.STRING, canBeNull = false)
    public String specificAuditStatusIDs;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;
}
