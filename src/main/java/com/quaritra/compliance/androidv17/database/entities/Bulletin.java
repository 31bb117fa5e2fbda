/*
 * Maps a Bulletin row with a required description and a date range, optionally tied to a group,
 * plus an auditee id and a modification time. The long key is assigned by the caller, not
 * generated by the database.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@SuppressWarnings("unused")
@DatabaseTable(tableName = Bulletin.TABLE_NAME)
public class Bulletin {
    //region Constants
    public static final String TABLE_NAME = "Bulletin";
    public static final String COL_ID = "BulletinID";
    public static final String COL_START_DATE = "StartDate";
    public static final String COL_END_DATE = "EndDate";
    //endregion

    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true, dataType = DataType.LONG)
    public long bulletinId;

    /**
     * The Long object type lets GroupID be NULL for bulletins with no group.
     */
    @DatabaseField(columnName = "GroupID",dataType = DataType.LONG_OBJ)
    public Long groupId;

    @DatabaseField(columnName = "Description", canBeNull = false,dataType = DataType.STRING)
    public String description;

    /**
     * DATE_LONG stores the start, end and modification dates as epoch milliseconds, and all three
     * must be non-null on insert.
     */
    @DatabaseField(canBeNull = false, columnName = "StartDate", dataType = DataType.DATE_LONG)
    public Date startDate;

    @DatabaseField(canBeNull = false, columnName = "EndDate", dataType = DataType.DATE_LONG)
    public Date endDate;

    /**
     * The column has no canBeNull constraint, but the primitive field can't itself hold null.
     */
    @DatabaseField(columnName = "AuditeeID", dataType = DataType.LONG)
    public long auditeeId;

    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public Bulletin() {
    }
}
