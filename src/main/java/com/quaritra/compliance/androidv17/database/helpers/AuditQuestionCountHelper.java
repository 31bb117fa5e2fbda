/*
 * Reads AuditQuestionCount rows for one audit through a synchronized lazy singleton DAO built on
 * the HelperFactory connection source. Its only query, getQData, is reachable only from this
 * package and turns any SQLException into an IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestionCount;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AuditQuestionCountHelper extends CMOBaseDaoImpl<AuditQuestionCount, String> {

    private static CMOBaseDaoImpl instance = null;

    /**
     * Column that getQData uses to match rows to an audit.
     */
    private static final String COLUMN_ID = "AuditID";

    private AuditQuestionCountHelper(ConnectionSource connectionSource, Class<AuditQuestionCount> entityClass) throws SQLException {
        super(connectionSource, entityClass);
    }

    public static synchronized AuditQuestionCountHelper getInstance() {
        if (instance == null) {
            try {
                // The first call needs HelperFactory.getHelper() to supply a connection source. If
                // DAO creation fails, instance stays null and the next call tries again.
                instance = new AuditQuestionCountHelper(HelperFactory.getHelper().getConnectionSource(), AuditQuestionCount.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (AuditQuestionCountHelper) instance;
    }

    /**
     * Matches the rows whose AuditID equals auditId. This method is package-private.
     */
    List<AuditQuestionCount> getQData(String auditId) {
        try {
            return queryBuilder().where().eq(COLUMN_ID, auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get statuses", e);
        }
    }
}
