/*
 * Finds the default responsible user for a job title at an auditee. It also carries these rows
 * through a DataBundle under the key "AuditeeJobTitleDefaultUser". The DAO is created once, on the
 * first getInstance call, from the HelperFactory connection source. The lookup swallows
 * SQLException and reports failure as null instead of throwing.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditeeJobTitleDefaultUser;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AuditeeJobTitleDefaultUserHelper extends CMOBaseDaoImpl<AuditeeJobTitleDefaultUser, String> {

    private static CMOBaseDaoImpl instance = null;

    private AuditeeJobTitleDefaultUserHelper(ConnectionSource connectionSource, Class<AuditeeJobTitleDefaultUser> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public synchronized static AuditeeJobTitleDefaultUserHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeJobTitleDefaultUserHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeJobTitleDefaultUser.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeJobTitleDefaultUserHelper) instance;
    }

    /**
     * The four static bundle methods need no DAO; each put is read back with the matching get
     * using the same key.
     */
    public static void putObjectToBundle(DataBundle bundle, AuditeeJobTitleDefaultUser item) {
        bundle.putObject("AuditeeJobTitleDefaultUser", item);
    }

    public static AuditeeJobTitleDefaultUser getObjectFromBundle(DataBundle bundle) {
        return (AuditeeJobTitleDefaultUser) bundle.getObject("AuditeeJobTitleDefaultUser");
    }

    public static void putListToBundle(DataBundle bundle, List<AuditeeJobTitleDefaultUser> items) {
        bundle.putList("AuditeeJobTitleDefaultUser", items);
    }

    public static List<AuditeeJobTitleDefaultUser> getListFromBundle(DataBundle bundle) {
        return bundle.getList("AuditeeJobTitleDefaultUser");
    }

    /**
     * Matches both AuditeeID and JobTitleID and takes the first row. It returns that row's userId,
     * or null when no row exists or the query throws. The result is a boxed Long, so callers check
     * for null before unboxing.
     */
    public Long getResponsibleUserIDForJobTitleID(String jobTitleID, String auditeeId) {
        try {
            AuditeeJobTitleDefaultUser responsibleUserForJobTitle = queryBuilder().where().eq("AuditeeID", auditeeId)
                    .and().eq("JobTitleID", jobTitleID).queryForFirst();
            if(responsibleUserForJobTitle != null) {
                return responsibleUserForJobTitle.userId;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
