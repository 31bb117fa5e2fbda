/*
 * Gives one shared data-access object for CompanyRiskLevel rows keyed by Long, adding no queries
 * of its own beyond those it inherits.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CompanyRiskLevel;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CompanyRiskLevelHelper extends CMOBaseDaoImpl<CompanyRiskLevel, Long> {
    private CompanyRiskLevelHelper(ConnectionSource cs, Class<CompanyRiskLevel> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    private static CMOBaseDaoImpl instance;

    /**
     * Built lazily under synchronization from the HelperFactory connection source; if the
     * constructor throws, instance stays null and the next call retries.
     */
    public static synchronized CompanyRiskLevelHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CompanyRiskLevelHelper(HelperFactory.getHelper().getConnectionSource(), CompanyRiskLevel.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CompanyRiskLevelHelper) instance;
    }
}
