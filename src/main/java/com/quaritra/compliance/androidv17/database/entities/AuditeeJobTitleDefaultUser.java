/*
 * Names the default user for a job title at a given auditee, with indexes on the auditee, user and
 * job title columns.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AuditeeJobTitleDefaultUser.TABLE_NAME)
public class AuditeeJobTitleDefaultUser extends EntityWithIndexes {

    public static final String TABLE_NAME = "AuditeeJobTitleDefaultUser";
    public static final String COL_AUDITEE_ID = "AuditeeID";
    public static final String COL_JOB_TITLE_ID = "JobTitleID";

    /**
     * Nothing in this class assigns the string key. It must be set before an insert, because the
     * id column cannot be null.
     */
    @DatabaseField(columnName = "AuditeeJobTitleDefaultUserID", canBeNull = false, id = true, dataType = DataType.STRING)
    public String auditeeJobTitleDefaultUserId;

    @DatabaseField(columnName = AuditeeJobTitleDefaultUser.COL_AUDITEE_ID, canBeNull = false, index = true, dataType = DataType.STRING)
    public String auditeeId;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "UserID", canBeNull = false, index = true, dataType = DataType.LONG)
    public long userId;

    /**
     * The literal column name matches COL_JOB_TITLE_ID. Job titles are keyed by strings here,
     * while userId is numeric.
     */
    @DatabaseField(columnName = "JobTitleID", canBeNull = false, index = true, dataType = DataType.STRING)
    public String jobTitleId;
}
