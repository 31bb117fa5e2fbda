/*
 * Names the default user for a specific role at a given auditee, indexing the auditee, user and
 * role columns. Roles are numeric here, whereas AuditeeJobTitleDefaultUser keys job titles by
 * strings.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AuditeeRoleDefaultUser.TABLE_NAME)
public class AuditeeRoleDefaultUser extends EntityWithIndexes {

    public static final String TABLE_NAME = "AuditeeRoleDefaultUser";
    public static final String COL_AUDITEE_ID = "AuditeeID";
    public static final String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";

    /**
     * No code here fills the string key, so callers must set it before saving, because the id
     * column is non-null.
     */
    @DatabaseField(columnName = "AuditeeRoleDefaultUserID", canBeNull = false, id = true, dataType = DataType.STRING)
    public String auditeeRoleDefaultUserId;

    @DatabaseField(columnName = AuditeeRoleDefaultUser.COL_AUDITEE_ID, canBeNull = false, index = true, dataType = DataType.STRING)
    public String auditeeId;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "UserID", canBeNull = false, index = true, dataType = DataType.LONG)
    public long userId;

    /**
     * A primitive long on a non-null column, so an unset role is saved as 0.
     */
    @DatabaseField(columnName = "SpecificRoleID", canBeNull = false, index = true, dataType = DataType.LONG)
    public long specificRoleId;
}
