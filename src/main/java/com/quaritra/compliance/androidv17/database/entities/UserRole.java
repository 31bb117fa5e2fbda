/*
 * Maps a user's assignment to a specific role; each row pairs a userId with a specificRoleId,
 * keyed by its own id and optionally tagged with a user group id.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = UserRole.TABLE_NAME)
public class UserRole extends EntityWithIndexes {

    public static final String TABLE_NAME = "UserRole";

    public static final String COL_USER_ID = "UserID";

    public static final String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";

    /**
     * Shared by userId and specificRoleId, so ORMLite builds a single index covering both columns
     * rather than one index for each.
     */
    private static final String INDEX_USER_SPECIFIC_ID =
            "userrole_idx_userid_specificroleid";

    @DatabaseField(columnName = "UserRoleID", id = true, canBeNull = false, dataType = DataType.LONG)
    public long userRoleId;

    @DatabaseField(columnName = COL_USER_ID, index = true, indexName = INDEX_USER_SPECIFIC_ID,
            canBeNull = false, dataType = DataType.LONG)
    public long userId;

    @DatabaseField(columnName = COL_SPECIFIC_ROLE_ID, index = true, indexName = INDEX_USER_SPECIFIC_ID,
            canBeNull = false, dataType = DataType.LONG)
    public long specificRoleId;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "UserGroupID", dataType = DataType.STRING)
    public String userGroupID;
}
