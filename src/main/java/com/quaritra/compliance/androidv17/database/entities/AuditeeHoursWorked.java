/*
 * Records hours worked at an auditee for a year and month. Rows are keyed by a numeric id supplied
 * from outside rather than generated. The auditee id and the hours type id are both indexed.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AuditeeHoursWorked.TABLE_NAME)
public class AuditeeHoursWorked extends EntityWithIndexes {

    public static final String TABLE_NAME = "AuditeeHoursWorked";
    public static final String COL_AUDITEE_ID = "AuditeeID";

    /**
     * With id=true and no generatedId, the value is written as given, so two rows with the same
     * value clash on the primary key.
     */
    @DatabaseField(columnName = "HoursWorkedID", canBeNull = false, id = true, dataType = DataType.LONG)
    public long hoursWorkedId;

    @DatabaseField(columnName = AuditeeHoursWorked.COL_AUDITEE_ID, canBeNull = false, index = true, dataType = DataType.STRING)
    public String auditeeId;

    /**
     * Year and month are held as plain longs with no range check here.
     */
    @DatabaseField(columnName = "Year", canBeNull = false, dataType = DataType.LONG)
    public long year;

    @DatabaseField(columnName = "Month", canBeNull = false, dataType = DataType.LONG)
    public long month;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "GroupID", dataType = DataType.LONG_OBJ)
    public Long groupId;

    /**
     * Optional, unlike year and month; stored as epoch milliseconds when present.
     */
    @DatabaseField(columnName = "WeekEndingDate", dataType = DataType.DATE_LONG)
    public Date weekEndingDate;

    @DatabaseField(columnName = "HoursTypeID", dataType = DataType.STRING, index = true)
    public String hoursTypeId;

    /**
     * A primitive double on a non-null column, so an unset value is saved as 0.0.
     */
    @DatabaseField(columnName = "Hours", canBeNull = false, dataType = DataType.DOUBLE)
    public double hours;
}
