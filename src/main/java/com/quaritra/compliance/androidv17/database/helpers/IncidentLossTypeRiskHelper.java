/*
 * Reads and removes incident loss-type risk rows, which are tied to an audit through AuditID. The
 * shared instance from getInstance answers four kinds of lookup: by one audit, by a list of
 * audits, by audit plus the potential-risk loss type, and by audit plus risk type. It also deletes
 * all rows of an audit. Most failures become IllegalStateException, but the single-row lookup by
 * risk type prints the error and returns null instead.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.IncidentLossTypeRisk;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class IncidentLossTypeRiskHelper extends CMOBaseDaoImpl<IncidentLossTypeRisk, String> {
    /**
     * Null until getInstance first succeeds, then reused by every caller.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized IncidentLossTypeRiskHelper getInstance() {
        if (instance == null) {
            try {
                instance = new IncidentLossTypeRiskHelper(HelperFactory.getHelper().getConnectionSource(),
                        IncidentLossTypeRisk.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return ((IncidentLossTypeRiskHelper) instance);
    }

    private IncidentLossTypeRiskHelper(ConnectionSource connectionSource, Class<IncidentLossTypeRisk> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    /**
     * Uses the two-argument form of and. Both eq clauses are built on the same Where and then
     * joined, so a row must have the given AuditID and a LossTypeID equal to the potential-risk
     * entry's id.
     */
    public List<IncidentLossTypeRisk> getForAuditAndPotentialSeverity(String auditID) {
        try {
            Where<IncidentLossTypeRisk, String> where = queryBuilder().where();
            return where.and(where.eq("AuditID", auditID), where.eq("LossTypeID", IncidentLossTypeRisk.IncidentRiskType
                    .PotentialRisk.getId())).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get IncidentLossTypeRisk entries", e);
        }
    }

    /**
     * A null or empty list returns null rather than an empty list, and runs no query. Otherwise
     * the audit IDs go into a single IN clause. For example, audits "A1" and "B2" return rows
     * whose AuditID is either "A1" or "B2".
     */
    public List<IncidentLossTypeRisk> getForAuditList(List<Audit> audits) {
        if (audits != null && !audits.isEmpty()) {
            List<String> auditsId = new ArrayList<>();
            for (Audit audit : audits)
                auditsId.add(audit.auditId);
            try {
                return queryBuilder().where().in("AuditID", auditsId).query();
            } catch (SQLException e) {
                throw new IllegalStateException("cannot get IncidentLossTypeRisk entries", e);
            }
        }
        return null;
    }

    /**
     * Returns the number of rows removed, which is 0 when the audit has none.
     */
    public int deleteForAudit(String auditID) {
        DeleteBuilder<IncidentLossTypeRisk, String> deleteBuilder = deleteBuilder();
        Where<IncidentLossTypeRisk, String> statementBuilder = deleteBuilder.where();
        try {
            statementBuilder.eq("AuditID", auditID);
            return delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete IncidentLossTypeRisk entries", e);
        }
    }

    public List<IncidentLossTypeRisk> getByAudit(String auditID) {
        try {
            return queryBuilder().where().eq("AuditID", auditID).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get incident loss type risk", e);
        }
    }

    /**
     * Applies the same AuditID filter as deleteForAudit but drops the count of removed rows.
     */
    public void deleteByAudit(String auditID) {
        DeleteBuilder<IncidentLossTypeRisk, String> deleteBuilder = deleteBuilder();
        Where<IncidentLossTypeRisk, String> statementBuilder = deleteBuilder.where();
        try {
            statementBuilder.eq("AuditID", auditID);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswer entries", e);
        }
    }

    /**
     * Only IncidentLossTypeRiskID is selected, so the returned object carries that column and not
     * the rest of the row. isNotNull skips rows without an ID. The result is null when no row
     * matches or the query fails.
     */
    public IncidentLossTypeRisk getIncidentLossWithAuditIdAndRiskType(String auditId, int riskType) {
        try {
            return queryBuilder().selectColumns("IncidentLossTypeRiskID").where().eq("AuditID", auditId).and().eq("RiskType", riskType).and()
                    .isNotNull("IncidentLossTypeRiskID").queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
