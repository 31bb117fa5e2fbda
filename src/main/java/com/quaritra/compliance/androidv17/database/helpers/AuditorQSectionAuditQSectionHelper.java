/*
 * Gives one shared data-access object for AuditorQSectionAuditQSection rows, keyed by String, that
 * reads and deletes rows by their AuditID column. Callers obtain it through getInstance, which
 * builds it once from the HelperFactory connection source. Reads return every matching row.
 * Deletes work either for one audit id or for a whole list of Audit objects in a single statement.
 * SQL failures are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditorQSectionAuditQSection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditorQSectionAuditQSectionHelper extends CMOBaseDaoImpl<AuditorQSectionAuditQSection, String> {
    private static CMOBaseDaoImpl instance;

    private AuditorQSectionAuditQSectionHelper(ConnectionSource cs, Class<AuditorQSectionAuditQSection> objectClass) throws SQLException {
        super(cs, objectClass);
    }

    public static synchronized AuditorQSectionAuditQSectionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditorQSectionAuditQSectionHelper(HelperFactory.getHelper().getConnectionSource(), AuditorQSectionAuditQSection.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AuditorQSectionAuditQSectionHelper) instance;
    }

    public List<AuditorQSectionAuditQSection> getByAudit(String auditId) {
        try {
            return queryBuilder().where().eq("AuditID", auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditorQSectionAuditQSection queries", e);
        }
    }

    /**
     * Copies each Audit's auditId into a list so one DELETE with AuditID IN (...) removes the rows
     * of all audits at once; for example, audits with ids A1 and A2 give a condition matching
     * either id. A null list or a null element throws NullPointerException before any SQL runs.
     */
    public void deleteByAuditList(List<Audit> auditList) {
        List<String> auditIdList = new ArrayList<>();
        for (Audit a : auditList) {
            auditIdList.add(a.auditId);
        }

        try {
            DeleteBuilder<AuditorQSectionAuditQSection, String> deleteBuilder = deleteBuilder();
            Where<AuditorQSectionAuditQSection, String> where = deleteBuilder.where();
            where.in("AuditID", auditIdList);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditorQSectionAuditQSection entries", e);
        }
    }

    /**
     * Single-audit form of the delete above, using equality on AuditID.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditorQSectionAuditQSection, String> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditorQSectionAuditQSection entries", e);
        }
    }
}
