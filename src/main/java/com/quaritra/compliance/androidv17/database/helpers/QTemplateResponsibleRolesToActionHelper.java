/*
 * Lazily builds one shared, Long-keyed DAO for QTemplateResponsibleRolesToAction rows and adds one
 * operation: deleting every row whose QTemplateID equals a given template. The private constructor
 * forces callers through getInstance, which builds the DAO on the connection source of
 * HelperFactory.getHelper() at the first call and reuses it afterwards.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplateResponsibleRolesToAction;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Database helper class used to manage the QTemplateResponsibleRolesToAction table in a database.
 *
 */
public class QTemplateResponsibleRolesToActionHelper extends CMOBaseDaoImpl<QTemplateResponsibleRolesToAction, Long> {
    /**
     * Stays null until construction succeeds; a SQLException during creation becomes an
     * IllegalStateException, and the next call retries.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized QTemplateResponsibleRolesToActionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateResponsibleRolesToActionHelper(HelperFactory.getHelper()
                        .getConnectionSource(), QTemplateResponsibleRolesToAction.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QTemplateResponsibleRolesToActionHelper) instance;
    }

    private QTemplateResponsibleRolesToActionHelper(ConnectionSource connectionSource,
                                              Class<QTemplateResponsibleRolesToAction> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<QTemplateResponsibleRolesToAction, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("QTemplateID", qTemplateId);
            // Prepares DELETE ... WHERE QTemplateID = ?; no matching rows means nothing is
            // deleted, and any SQLException surfaces as an unchecked IllegalStateException.
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QTemplateResponsibleRolesToAction entries", e);
        }
    }
}
