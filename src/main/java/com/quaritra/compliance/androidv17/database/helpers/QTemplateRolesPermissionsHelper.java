/*
 * Lazily builds one shared, Long-keyed DAO for QTemplateRolesPermissions rows and adds one
 * operation: deleting every row whose QTemplateID equals a given template. The private constructor
 * forces callers through getInstance, which builds the DAO on the connection source of
 * HelperFactory.getHelper() at the first call and reuses it afterwards.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateRolesPermissions;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Database helper class used to manage the QTemplateRolesPermissions table in a database.
 */
public class QTemplateRolesPermissionsHelper extends CMOBaseDaoImpl<QTemplateRolesPermissions, Long> {
    /**
     * Stays null until construction succeeds; a SQLException during creation becomes an
     * IllegalStateException, and the next call retries.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized QTemplateRolesPermissionsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateRolesPermissionsHelper(HelperFactory.getHelper()
                        .getConnectionSource(), QTemplateRolesPermissions.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QTemplateRolesPermissionsHelper) instance;
    }

    private QTemplateRolesPermissionsHelper(ConnectionSource connectionSource,
                                      Class<QTemplateRolesPermissions> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateRolesPermissions, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("QTemplateID", qTemplateId);
            // Prepares DELETE ... WHERE QTemplateID = ?; no matching rows means nothing is
            // deleted, and the returned row count is ignored.
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateRolesPermissions entries", e);
        }
    }
}
