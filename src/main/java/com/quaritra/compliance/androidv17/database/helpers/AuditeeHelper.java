/*
 * Reads Auditee rows and passes them between components through a DataBundle under the key
 * "Auditee". Queries come in two styles: ORMLite builder queries on the shared DAO, and raw SQL
 * with nested subqueries that join users, user groups and question templates to auditees. For
 * group lookups it first asks AuditeeGroupHelper for the member ids and then loads the matching
 * rows. Failure handling differs by method. Most methods wrap SQLException in
 * IllegalStateException, while getAuditeeList and getAuditeeNameFromAuditeeId print the stack
 * trace and return null.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class AuditeeHelper extends CMOBaseDaoImpl<Auditee, String> {

    private static final String COLUMN_MODIFIED_DATE_TIME = "ModifiedDateTime";

    private static CMOBaseDaoImpl instance = null;

    public synchronized static AuditeeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditeeHelper(HelperFactory.getHelper().getConnectionSource(), Auditee.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (AuditeeHelper) instance;
    }

    /**
     * Public, so instances can also be built apart from the cached one that getInstance returns.
     */
    public AuditeeHelper(ConnectionSource connectionSource, Class<Auditee> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Static and stateless. Each put pairs with its matching get, since all four bundle methods
     * use the key "Auditee".
     */
    public static void putObjectToBundle(DataBundle bundle, Auditee item) {
        bundle.putObject("Auditee", item);
    }

    public static Auditee getObjectFromBundle(DataBundle bundle) {
        return (Auditee) bundle.getObject("Auditee");
    }

    public static void putListToBundle(DataBundle bundle, List<Auditee> items) {
        bundle.putList("Auditee", items);
    }

    public static List<Auditee> getListFromBundle(DataBundle bundle) {
        return bundle.getList("Auditee");
    }

    /**
     * Any id other than -2 goes through two queries. First AuditeeGroupHelper returns the member
     * AuditeeIDs, and then those ids are matched with an IN clause. Inactive auditees are kept
     * here, unlike in queryForIds.
     */
    public List<Auditee> getByGroupId(long groupId) {
        // -2 stands for all groups
        if (groupId == -2L) {
            return this.queryForAll();
        }

        List<String> list =  AuditeeGroupHelper.getInstance().getByGroupId(groupId);

        try {
            return queryBuilder().where().in("AuditeeID", list).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cant find auditee by groupId " + groupId, e);
        }
    }

    /**
     * Returns only the active auditees among the given ids. An id with no row, or with an inactive
     * row, is simply absent from the result.
     */
    public List<Auditee> queryForIds(Set<String> auditeeIds) {
        try {
            return queryBuilder().where().in("AuditeeID", auditeeIds).and().eq("IsActive", true).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cant find auditee by auditeeIds", e);
        }
    }

    /**
     * Uses a strict greater-than on lastExportDate, so rows modified at exactly that instant are
     * not picked up again.
     */
    public List<Auditee> queryForExport(Date lastExportDate) {
        try {
            return queryBuilder().where().gt(COLUMN_MODIFIED_DATE_TIME, lastExportDate).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cant find auditee by modified date time", e);
        }
    }

    /**
     * Looks up by the finding's auditeeId as primary key; queryForId yields null when no auditee
     * has that id.
     */
    public Auditee getByFinding(Finding item) {
        return queryForId(item.auditeeId);
    }

    public Auditee getByAuditeeId(String auditeeId) {
        return queryForId(auditeeId);
    }

    /**
     * Selects every auditee with a non-null HeatmapUploadedFileID.
     */
    public List<Auditee> queryForHeatMap() {
        try {
            return queryBuilder().where()
                    .isNotNull("HeatmapUploadedFileID")
                    .query();
        } catch (SQLException e) {
            throw new IllegalStateException("cant find auditee by heatmap", e);
        }
    }

    /**
     * The query nests three levels. The innermost subquery finds the user's user groups, the
     * middle one finds auditees assigned to those user groups within the given group, and the
     * outer query keeps only the active ones. For userId 5 and groupId 3, the result is the active
     * auditees linked in AuditeeUserGroup with GroupID 3 to any UserGroupID that UserUserGroup
     * lists for user 5. Rows are mapped into Auditee objects by the DAO's raw row mapper. On
     * SQLException the method returns null, so callers must check.
     */
    public List<Auditee> getAuditeeList(long userId, long groupId) {
        String query = "SELECT * FROM Auditee WHERE AuditeeID IN (" +
                " SELECT AuditeeID FROM AuditeeUserGroup" +
                " WHERE UserGroupID IN ("
                + " SELECT UserGroupID FROM UserUserGroup" +
                " WHERE UserID = " + userId + ")" +
                " AND GroupID = " + groupId + ")" +
                " AND IsActive = 1";
        try {
            return queryRaw(query, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null both when no auditee matches and when the query throws.
     */
    public String getAuditeeNameFromAuditeeId(String auditeeId) {
        Auditee auditee;
        try {
            auditee = queryBuilder().where().eq("AuditeeID", auditeeId).queryForFirst();
            if (auditee != null) {
                return auditee.auditeeName;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every auditee linked to the template through AuditeeQTemplate, whether active or
     * not. The long templateId enters the query text as digits.
     */
    public List<Auditee> getAuditeesWithQTemplate(long templateId) {
        try {
            String query =
                    "SELECT * FROM Auditee" +
                            " WHERE AuditeeID IN (" +
                            "SELECT AuditeeID" +
                            " FROM AuditeeQTemplate" +
                            " WHERE QTemplateID = " + templateId + ")";
            return queryRaw(query, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Auditee list for qTemplate", e);
        }
    }
}
