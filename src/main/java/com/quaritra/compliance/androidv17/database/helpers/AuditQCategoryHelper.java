/*
 * Reads and deletes AuditQCategory rows, always selected by their AuditID column. Reads cover one
 * audit, or a list of audits in a single IN query. The class is used through a synchronized lazy
 * singleton built on the HelperFactory connection source. Every query and delete wraps an
 * SQLException in IllegalStateException, so callers see only unchecked failures.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditQCategoryHelper extends CMOBaseDaoImpl<AuditQCategory, String> {

    private static CMOBaseDaoImpl instance = null;

    private AuditQCategoryHelper(ConnectionSource connectionSource, Class<AuditQCategory> entityClass)
            throws SQLException {
        super(connectionSource, entityClass);
    }

    public static synchronized AuditQCategoryHelper getInstance() {
        if (instance == null) {
            try {
                // Creation runs only while instance is null. A thrown SQLException leaves it null,
                // so the next call retries.
                instance = new AuditQCategoryHelper(HelperFactory.getHelper().getConnectionSource(), AuditQCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (AuditQCategoryHelper) instance;
    }

    /**
     * On a query failure this throws an IllegalStateException wrapping the cause.
     */
    public List<AuditQCategory> select(Audit audit) {
        try {
            return queryBuilder().where().eq("AuditID", audit.auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot select AuditQCategory entries", e);
        }
    }

    /**
     * A null or empty audits list returns null without querying. Otherwise the ids of all audits
     * are gathered in order and matched with one IN clause; for example, two audits give WHERE
     * AuditID IN (id1, id2).
     */
    public List<AuditQCategory> queryForAuditsList(List<Audit> audits) {

        try {
            if (audits != null && !audits.isEmpty()) {
                List<String> auditIds = new ArrayList<>();
                for (Audit audit : audits) {
                    auditIds.add(audit.auditId);
                }
                return queryBuilder().where().in("AuditID", auditIds).query();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId AuditQCategory entries", e);
        }
        return null;
    }

    /**
     * Deletes every category row of one audit with a single prepared delete.
     */
    public void deleteForAudit(String auditId) {
        DeleteBuilder deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditQCategory entries", e);
        }
    }


    /**
     * Runs the same delete as deleteForAudit. The two differ only in the message of the
     * IllegalStateException they throw.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswer entries", e);
        }
    }
}
