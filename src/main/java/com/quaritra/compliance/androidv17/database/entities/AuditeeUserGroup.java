/*
 * Maps one row of the AuditeeUserGroup table through ORMLite, linking an auditee and a user group
 * to a role code and an optional group. The column-name constants let query code name these
 * columns without repeating the string literals.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@SuppressWarnings("unused")
@DatabaseTable(tableName = AuditeeUserGroup.TABLE_NAME)
public class AuditeeUserGroup extends EntityWithIndexes {
    //region Constants
    public static final String TABLE_NAME = "AuditeeUserGroup";
    public static final String COL_AUDITEE_ID = "AuditeeID";
    public static final String COL_GROUP_ID = "GroupID";
    public static final String COL_SPECIFIC_ROLE = "SpecificRoleCode";
    public static final String COL_AUDITEE_USER_GROUP_ID = "AuditeeUserGroupID";
    public static final String COL_USER_GROUP_ID = "UserGroupID";
    /**
     * Three fields below share this index name, so ORMLite builds one composite index over
     * UserGroupID, AuditeeID and GroupID.
     */
    private static final String INDEX_AUDITEE_GROUP_USER_ID = "auditeeusergroup_idx_auditeeid_groupid_usergroupid";
    //endregion

    @DatabaseField(columnName = COL_AUDITEE_USER_GROUP_ID, canBeNull = false, id = true, dataType = DataType.LONG)
    public long auditeeUserGroupId = 0;

    @DatabaseField(columnName = COL_USER_GROUP_ID, canBeNull = false, index = true, indexName = INDEX_AUDITEE_GROUP_USER_ID, dataType = DataType.STRING)
    public String userGroupId;

    @DatabaseField(columnName = COL_AUDITEE_ID, canBeNull = false, index = true, indexName = INDEX_AUDITEE_GROUP_USER_ID, dataType = DataType.STRING)
    public String auditeeId;

    /**
     * No indexName is given here, so this column gets its own single-column index, stored under
     * SpecificRoleCode.
     */
    @DatabaseField(columnName = COL_SPECIFIC_ROLE, canBeNull = false, index = true , dataType = DataType.LONG)
    public long specificRoleId;

    /**
     * The Long object type lets the column hold NULL when the row has no group.
     */
    @DatabaseField(columnName = COL_GROUP_ID, index = true, indexName = INDEX_AUDITEE_GROUP_USER_ID, dataType = DataType.LONG_OBJ)
    public Long groupId;

    /**
     * DATE_LONG stores the Date as epoch milliseconds in a numeric column.
     */
    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public AuditeeUserGroup() {
    }
}
