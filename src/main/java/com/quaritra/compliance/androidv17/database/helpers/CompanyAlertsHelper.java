/*
 * Gives one shared, lazily created data-access object for CompanyAlerts rows keyed by Long, along
 * with public string constants naming the table and two columns.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.CompanyAlerts;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CompanyAlertsHelper extends CMOBaseDaoImpl<CompanyAlerts, Long> {
    private static CMOBaseDaoImpl instance;

    /**
     * Being public, these let other code refer to the table and columns without repeating the
     * literals.
     */
    public static final String TABLE_NAME = "CompanyAlerts";
    public static final String COLUMN_COMPLETED_AUDIT = "CompletedAudit";
    public static final String COLUMN_ROLE_CODE = "RoleCode";



    private CompanyAlertsHelper(ConnectionSource cs, Class<CompanyAlerts> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    /**
     * Synchronized so the helper is built only once; a construction failure leaves instance null
     * for a retry on the next call.
     */
    public static synchronized CompanyAlertsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CompanyAlertsHelper(HelperFactory.getHelper().getConnectionSource(), CompanyAlerts.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CompanyAlertsHelper) instance;
    }
}
