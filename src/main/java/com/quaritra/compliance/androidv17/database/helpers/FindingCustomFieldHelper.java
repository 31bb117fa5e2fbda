/*
 * Reads and deletes the custom-field rows attached to findings, matching them through the
 * NonComplianceID column, which holds a finding's findingId. A single lazily created instance,
 * obtained through getInstance, runs every query on the connection source from HelperFactory.
 * Lookups by audit go from audit to AuditQuestion, then to Findings, then to custom fields, either
 * in one raw nested query or through FindingHelper. Every SQLException is rethrown as
 * IllegalStateException, so callers never handle a checked exception.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingCustomField;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class FindingCustomFieldHelper extends CMOBaseDaoImpl<FindingCustomField, String> {

    private static final String TABLE_NAME = "NonComplianceCustomField";

    /**
     * Column holding the owning finding's findingId; every filter in this class matches on it.
     */
    private static final String COLUMN_NON_COMPLIANCE_ID = "NonComplianceID";

    protected static final String FROM = " FROM ";

    /**
     * Holds the singleton as the base DAO type; getInstance casts it back to this class.
     */
    private static CMOBaseDaoImpl instance;

    protected static final String WHERE = " WHERE ";

    private FindingCustomFieldHelper(ConnectionSource connectionSource, Class<FindingCustomField> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so that concurrent first calls build only one DAO. If creation fails, the
     * IllegalStateException is thrown before instance is assigned, so instance stays null and the
     * next call tries again.
     */
    public static synchronized FindingCustomFieldHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingCustomFieldHelper(HelperFactory.getHelper()
                                .getConnectionSource(),
                        FindingCustomField.class);
            } catch (SQLException e) {
                String msg = "cannot get dao";
                throw new IllegalStateException(msg, e);
            }
        }
        return (FindingCustomFieldHelper) instance;
    }

    /**
     * Returns the rows whose NonComplianceID equals the finding's findingId, the same result as
     * getByFinding(nonCompliance.findingId).
     */
    public List<FindingCustomField> select(Finding nonCompliance) {
        try {
            final List<FindingCustomField> entries = queryBuilder()
                    .where()
                    .eq(COLUMN_NON_COMPLIANCE_ID, nonCompliance.findingId)
                    .query();

            return entries;
        } catch (SQLException e) {
            String msg = "cannot getByAuditQuestionId custom fields for finding";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Loads custom fields for every finding under any question of the given audits, using one raw
     * query with nested subselects. A null or empty list throws NullPointerException rather than
     * returning an empty list. On SQL failure it throws IllegalStateException.
     */
    public List<FindingCustomField> select(List<Audit> audits) {
        if (audits == null || audits.isEmpty()) {
            throw new NullPointerException("no audits to searching findings and its custom fields");
        }

        // Audit ids are gathered in input order, and duplicates go into the IN clause as they are.
        final List<String> auditIDs = new ArrayList<>();

        for (Audit audit : audits) {
            auditIDs.add(audit.auditId);
        }

        // The inner subselect picks the questions of the given audits and the outer one picks the
        // ids of their findings. That id set feeds the NonComplianceID IN (...) filter below, so
        // for audits A and B the result is every custom field whose finding sits under a question
        // of A or B.
        final String subSelect = "SELECT FindingId FROM Findings WHERE " +
                "AuditQuestionID IN (SELECT AuditQuestionID " +
                "FROM AuditQuestion WHERE AuditID" + Commons.createInClause(auditIDs) + ")";

        final String query = SqlQueryHelper.selectAll(TABLE_NAME) + WHERE + COLUMN_NON_COMPLIANCE_ID + " IN (" + subSelect + ")";

        try {
            // getRawRowMapper turns each raw row back into a FindingCustomField entity.
            final GenericRawResults<FindingCustomField> rawResults = queryRaw(query, getRawRowMapper());
            return  rawResults.getResults();
        } catch (SQLException e) {
            String msg = "cannot get custom fields for audits";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Orphans are custom fields whose NonComplianceID matches no stored finding. Every finding is
     * loaded just to collect its id, so the cost grows with the size of the Findings table.
     */
    public List<FindingCustomField> selectOrphans() {
        // get all Findings
        final List<Finding> all = FindingHelper.getInstance().queryForAll();
        final List<String> list = new ArrayList<>();

        for (Finding nc : all) {
            list.add(nc.findingId);
        }

        try {
            return queryBuilder().where().notIn(COLUMN_NON_COMPLIANCE_ID, list).query();
        } catch (SQLException e) {
            String msg = "cannot getByAuditQuestionId NonComplianceCustomField orphans";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Findings are resolved through FindingHelper.select, which returns an empty list for null or
     * empty audits. Here that gives an empty id list, not the exception that select(List<Audit>)
     * throws.
     */
    public void delete(List<Audit> audits) {
        // delete custom fields of the audits' findings
        final List<Finding> toDelete  = FindingHelper.getInstance().select(audits);

        final List<String> ids = new ArrayList<>();

        for (Finding item : toDelete) {
            ids.add(item.findingId);
        }

        try {
            final List<FindingCustomField> customFields = queryBuilder().where().in(COLUMN_NON_COMPLIANCE_ID, ids).query();

            // Overload resolution picks the inherited collection delete, not delete(List<Audit>),
            // because this list holds FindingCustomField elements.
            delete(customFields);
        } catch (SQLException e) {
            String msg = "cannot delete FindingConfidentialUsers";
            throw new IllegalStateException(msg, e);
        }

    }

    /**
     * Matches any of the given finding ids in a single IN query.
     */
    public List<FindingCustomField> getByFindings(List<String> findingIds) {
        try {
            return queryBuilder()
                    .where()
                    .in(COLUMN_NON_COMPLIANCE_ID, findingIds)
                    .query();
        } catch (SQLException e) {
            String msg = "cannot get custom fields for finding";
            throw new IllegalStateException(msg, e);
        }
    }

    public List<FindingCustomField> getByFinding(String findingId) {
        try {
            return queryBuilder()
                    .where()
                    .eq(COLUMN_NON_COMPLIANCE_ID, findingId)
                    .query();
        } catch (SQLException e) {
            String msg = "cannot getByAuditQuestionId custom fields for finding";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Loads the matching rows first and deletes them as entities. deleteByFinding reaches the same
     * rows with one DELETE statement and no read.
     */
    public void delete(Finding finding) {
        try {
            final List<FindingCustomField> customFields = queryBuilder()
                    .where()
                    .eq(COLUMN_NON_COMPLIANCE_ID, finding.findingId)
                    .query();

            delete(customFields);
        } catch (SQLException e) {
            String msg = "cannot delete custom fields for finding";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Both the template id and the finding id must match. queryForFirst returns the first match or
     * null when there is none, so callers must handle null.
     */
    public FindingCustomField getByTmplIdAndFinding(long tmplId, String findingId) {
        try {
            FindingCustomField response;
            final Where<FindingCustomField, String> where = queryBuilder().where();

            response = where.eq("CustomFieldID", tmplId)
                    .and()
                    .eq(COLUMN_NON_COMPLIANCE_ID, findingId)
                    .queryForFirst();

            return response;
        } catch (SQLException e) {
            String msg = "cannot find custom fields";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Builds and runs a single DELETE with WHERE NonComplianceID = ?, without reading any rows
     * first.
     */
    public void deleteByFinding(String findingId) {
        final DeleteBuilder<FindingCustomField, String> builder = this.deleteBuilder();

        try {
            final Where<FindingCustomField, String> where = builder.where();

            where.eq(COLUMN_NON_COMPLIANCE_ID, findingId);

            final PreparedDelete<FindingCustomField> query = builder.prepare();

            delete(query);
        } catch (SQLException e) {
            String msg = "cannot delete FindingConfidentialUser entries";
            throw new IllegalStateException(msg, e);
        }
    }
}
