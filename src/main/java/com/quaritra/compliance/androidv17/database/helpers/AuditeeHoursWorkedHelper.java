/*
 * Fetches hours-worked records for a batch of auditees changed after a given moment, through one
 * DAO that is created lazily and shared. The query method turns the auditee list into an id list
 * and combines an IN filter with a ModifiedDateTime cut-off. It wraps any SQLException in
 * IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeHoursWorked;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditeeHoursWorkedHelper extends CMOBaseDaoImpl<AuditeeHoursWorked, String> {

    private static final String COL_MODIFIED_DATE = "ModifiedDateTime";
    public static final String TAG = AuditHyperlinkHelper.class.getSimpleName();

    private static CMOBaseDaoImpl instance = null;

    /**
     * Synchronized lazy creation on the HelperFactory connection source; a failure leaves the
     * instance null, so a later call retries.
     */
    public synchronized static AuditeeHoursWorkedHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeHoursWorkedHelper(HelperFactory.getHelper().getConnectionSource(), AuditeeHoursWorked.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditeeHoursWorkedHelper) instance;
    }

    private AuditeeHoursWorkedHelper(ConnectionSource connectionSource, Class<AuditeeHoursWorked> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * A null or empty input returns an empty list without querying. Only rows with
     * ModifiedDateTime strictly after modifiedDate are kept. Passing the time of the previous
     * selection therefore returns just the rows changed since then.
     */
    public List<AuditeeHoursWorked> selectByAuditee(List<Auditee> auditees, Date modifiedDate) {
        if (auditees == null || auditees.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> auditeeIds = new ArrayList<>();
        for (Auditee auditee : auditees) {
            auditeeIds.add(auditee.auditeeId);
        }
        try {
            return queryBuilder().where()
                    .in("AuditeeID", auditeeIds)
                    .and()
                    .gt(COL_MODIFIED_DATE, modifiedDate)
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot select AuditeeHoursWorked entries by Auditee ids", e);
        }
    }
}
