/*
 * Finds the default responsible user for a specific role at an auditee. It also carries these rows
 * through a DataBundle under the key "AuditeeRoleDefaultUser". The DAO is built lazily, on the
 * first getInstance call, from the HelperFactory connection source and then shared. The lookup
 * prints any SQLException and reports failure as null instead of throwing.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditeeRoleDefaultUser;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AuditeeRoleDefaultUserHelper extends CMOBaseDaoImpl<AuditeeRoleDefaultUser, String> {

    private static CMOBaseDaoImpl instance = null;

    private AuditeeRoleDefaultUserHelper(ConnectionSource connectionSource, Class<AuditeeRoleDefaultUser> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public synchronized static AuditeeRoleDefaultUserHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeRoleDefaultUserHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeRoleDefaultUser.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeRoleDefaultUserHelper) instance;
    }

    /**
     * Static bundle accessors needing no DAO; all four use the same key, so an object is read back
     * with getObjectFromBundle and a list with getListFromBundle.
     */
    public static void putObjectToBundle(DataBundle bundle, AuditeeRoleDefaultUser item) {
        bundle.putObject("AuditeeRoleDefaultUser", item);
    }

    public static AuditeeRoleDefaultUser getObjectFromBundle(DataBundle bundle) {
        return (AuditeeRoleDefaultUser) bundle.getObject("AuditeeRoleDefaultUser");
    }

    public static void putListToBundle(DataBundle bundle, List<AuditeeRoleDefaultUser> items) {
        bundle.putList("AuditeeRoleDefaultUser", items);
    }

    public static List<AuditeeRoleDefaultUser> getListFromBundle(DataBundle bundle) {
        return bundle.getList("AuditeeRoleDefaultUser");
    }

    /**
     * Filters on AuditeeID and SpecificRoleID and returns the first row's userId. When no row
     * matches, the else branch gives null. A SQLException is printed and also ends in null, so
     * callers cannot tell the two cases apart.
     */
    public Long getResponsibleUserIDForSpecificRoleID(long roleID, String auditeeId) {
        try {
            AuditeeRoleDefaultUser responsibleUserForRole = queryBuilder().where().eq("AuditeeID", auditeeId)
                    .and().eq("SpecificRoleID", roleID).queryForFirst();
            if(responsibleUserForRole != null) {
                return responsibleUserForRole.userId;
            } else {
                return null;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
