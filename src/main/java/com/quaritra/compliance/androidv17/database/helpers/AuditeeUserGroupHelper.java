/*
 * Gives one shared data-access object for AuditeeUserGroup rows, keyed by Long, with column-name
 * constants and two lookups that each return every row matching one column. The instance is built
 * lazily on the first getInstance call and reused afterwards; query failures come back as
 * IllegalStateException rather than as checked SQLException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditeeUserGroup;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AuditeeUserGroupHelper extends CMOBaseDaoImpl<AuditeeUserGroup, Long> {
    /**
     * Public table and column names, so callers and the lookups below refer to one spelling of
     * each name.
     */
    public static final String TABLE_NAME = "AuditeeUserGroup";
    public static final String COLUMN_USER_GROUP_ID = "UserGroupID";
    public static final String COLUMN_GROUP_ID = "GroupID";
    public static final String COLUMN_AUDITEE_ID = "AuditeeID";
    public static final String COLUMN_SPECIFIC_ROLE_CODE = "SpecificRoleCode";

    private static CMOBaseDaoImpl instance;

    private AuditeeUserGroupHelper(ConnectionSource cs, Class<AuditeeUserGroup> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    /**
     * If the helper's constructor throws, instance stays null and a later call retries creation.
     */
    public static synchronized AuditeeUserGroupHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeUserGroupHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeUserGroup.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeUserGroupHelper) instance;
    }

    /**
     * Auditee ids are passed as strings here, while group ids below are longs; the result is an
     * empty list when no row matches.
     */
    public List<AuditeeUserGroup> getByAuditeeId(String auditeeID) {
        try {
            Where<AuditeeUserGroup, Long> query = queryBuilder().where().eq(AuditeeUserGroupHelper.COLUMN_AUDITEE_ID, auditeeID);
            return query.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get auditee user group entries", e);
        }
    }

    public List<AuditeeUserGroup> getByGroupId(long groupId) {
        try {
            return queryBuilder().where().eq(COLUMN_GROUP_ID, groupId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cennot get group id", e);
        }
    }
}
