/*
 * Maps a user's membership in a user group, one row per pair, each row with its own
 * database-assigned key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = UserUserGroup.TABLE_NAME)
public class UserUserGroup extends EntityWithIndexes {

    public static final String TABLE_NAME = "UserUserGroup";
    public static final String COL_GENERATED_ID = "Id";
    public static final String COL_USER_ID = "UserID";
    public static final String COL_USER_GROUP_ID = "UserGroupID";

    /**
     * generatedId makes the database assign this value on insert, and ORMLite sets it on the
     * object once the row is created.
     */
    @DatabaseField(columnName = COL_GENERATED_ID, generatedId = true,
           dataType = DataType.INTEGER)
    public int id;

    /**
     * The user group and user columns get separate named indexes, so lookups by either column
     * alone can use one.
     */
    @DatabaseField(columnName = COL_USER_GROUP_ID, canBeNull = false, index = true,
            indexName = "userusergroup_idx_usergroupid", dataType = DataType.STRING)
    public String userGroupId;

    @DatabaseField(columnName = COL_USER_ID, canBeNull = false, index = true,
            indexName = "userusergroup_idx_userid", dataType = DataType.LONG)
    public long userId;
}
