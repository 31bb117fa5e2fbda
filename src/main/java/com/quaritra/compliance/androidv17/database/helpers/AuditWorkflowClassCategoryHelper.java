/*
 * Reads and deletes AuditWorkflowClassCategory rows by their AuditID, for one audit or for a list
 * of audits. Access is through a synchronized lazy singleton on the HelperFactory connection
 * source. Each SQLException is wrapped in IllegalStateException, so none reaches the caller as a
 * checked exception.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditWorkflowClassCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AuditWorkflowClassCategoryHelper extends CMOBaseDaoImpl<AuditWorkflowClassCategory, String> {

    private static CMOBaseDaoImpl instance = null;

    private AuditWorkflowClassCategoryHelper(ConnectionSource connectionSource, Class<AuditWorkflowClassCategory> entityClass)
            throws SQLException {
        super(connectionSource, entityClass);
    }

    public static synchronized AuditWorkflowClassCategoryHelper getInstance() {
        if (instance == null) {
            try {
                // Creation runs only while instance is null. A thrown SQLException leaves it null,
                // so a later call retries.
                instance = new AuditWorkflowClassCategoryHelper(HelperFactory.getHelper().getConnectionSource(),
                        AuditWorkflowClassCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (AuditWorkflowClassCategoryHelper) instance;
    }

    /**
     * Null or empty input returns a new empty list without querying, so the result is never null.
     * Otherwise all audit ids go into one IN query.
     */
    public List<AuditWorkflowClassCategory> getByAuditList(List<Audit> auditsList) {
        if (auditsList != null && !auditsList.isEmpty()) {
            List<String> auditIds = new ArrayList<>();
            for (Audit audit : auditsList) {
                auditIds.add(audit.auditId);
            }

            try {
                return queryBuilder().where().in("AuditID", auditIds).query();
            } catch (SQLException e) {
                throw new IllegalStateException("cannote get AuditWorkflowClassCategory entries", e);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Delegates to the String overload with the audit's id; a null audit throws
     * NullPointerException here.
     */
    public List<AuditWorkflowClassCategory> getByAudit(Audit audit) {
        return getByAudit(audit.auditId);
    }

    public List<AuditWorkflowClassCategory> getByAudit(String id) {
        try {
            return queryBuilder().where().eq("AuditID", id).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditWorkflowClassCategory", e);
        }
    }

    /**
     * Removes every row of one audit in a single prepared delete.
     */
    public void deleteByAudit(String auditsId) {
        DeleteBuilder deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditsId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswer entries", e);
        }
    }
}
