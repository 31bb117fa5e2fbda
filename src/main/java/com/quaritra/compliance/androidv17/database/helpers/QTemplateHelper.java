/*
 * Acts as the ORMLite DAO for QTemplate rows, reached through one lazily created shared instance,
 * with static helpers that carry a single template or a list in a DataBundle. The main lookup,
 * getQTemplates, runs four separate raw SQL queries (common status checks, group reachability,
 * auditee links and auditee type links) and keeps only the templates found by all four. Other
 * methods look templates up by unique template id or primary key, list audit template ids that
 * lack a full QTemplate row, snapshot revision data of full rows, and delete non-full rows. The
 * nested QTemplateTypeCodes enum names the numeric type codes that the SQL tests as literals and
 * that the isRestrictions* predicates compare against.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.types.QTemplateRevisionState;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.IOUtils;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QTemplateHelper extends CMOBaseDaoImpl<QTemplate, Long> {

    /**
     * Declared as the base DAO type, so getInstance casts it back to QTemplateHelper on return; it
     * is only ever assigned a QTemplateHelper.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized so concurrent first calls build a single DAO; it needs HelperFactory's helper
     * to be available for its connection source. If construction throws, instance stays null and
     * the next call tries again.
     */
    public static synchronized QTemplateHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QTemplateHelper(HelperFactory.getHelper().getConnectionSource(), QTemplate.class);
            } catch (java.sql.SQLException ex) {
                throw new IllegalStateException("cannot create DAO", ex);
            }
        }

        return (QTemplateHelper) instance;
    }

    /**
     * Stores the template under the key "QTemplate", the same key getObjectFromBundle reads back.
     */
    public static void putObjectToBundle(DataBundle bundle, QTemplate qTemplate) {
        bundle.putObject("QTemplate", qTemplate);
    }

    /**
     * Get object from passed bundle
     *
     * @param bundle
     *            data
     * @return object
     */
    public static QTemplate getObjectFromBundle(DataBundle bundle) {
        return (QTemplate) bundle.getObject("QTemplate");
    }

    /**
     * Put list of QTemplate objects to bundle
     *
     * @param bundle
     *            data
     * @param qTemplates
     *            list of objects
     */
    public static void putListToBundle(DataBundle bundle, List<QTemplate> qTemplates) {
        // Uses the key "QTemplate", the same key getListFromBundle reads back.
        bundle.putList("QTemplate", qTemplates);
    }

    /**
     * Get list of QTemplate objects from passed bundle
     *
     * @param bundle
     *            data
     * @return list of objects
     */
    public static List<QTemplate> getListFromBundle(DataBundle bundle) {
        return (List<QTemplate>) bundle.getList("QTemplate");
    }

    /**
     * Public, so direct construction gives a DAO separate from the one getInstance shares.
     */
    public QTemplateHelper(ConnectionSource connSource, Class<QTemplate> dataClass) throws SQLException {
        super(connSource, dataClass);
    }

    /**
     * Applies the IsAvailableForScheduling filter by passing true.
     */
    public List<QTemplate> getQTemplates(long groupId, long auditeeTypeId, String auditeeId, long userId) {
        return getQTemplates(groupId, auditeeTypeId, auditeeId, userId, true);
    }

    /**
     * The four queries below run in order and each returns full rows. Passing false drops only the
     * IsAvailableForScheduling test from the first one.
     */
    public List<QTemplate> getQTemplates(long groupId, long auditeeTypeId, String auditeeId, long userId,
                                         boolean checkedToForSchedulingColumn) {

        List<QTemplate> qTemplates = getQTemplatesByCommonCriteria(userId, checkedToForSchedulingColumn);
        List<QTemplate> qTemplatesByGroup = getQTemplatesByGroup(groupId, userId);
        List<QTemplate> qTemplatesByAuditee = getQTemplatesByAuditee(auditeeId, userId);
        List<QTemplate> qTemplatesByAuditeeType = getQTemplatesByAuditeeType(auditeeTypeId);

        // retainAll matches through QTemplate.equals and keeps the order of the common-criteria
        // list. For example, if common yields A,B,C, group yields C,A, auditee yields A,C and
        // auditee type yields all three, the result is A,C.
        qTemplates.retainAll(qTemplatesByGroup);
        qTemplates.retainAll(qTemplatesByAuditee);
        qTemplates.retainAll(qTemplatesByAuditeeType);

        return qTemplates;
    }

    public List<QTemplate> getQTemplateBySelfAssessments() {
        try {
            // No revision, fullness or scheduling filter applies here; every row with
            // SelfAssessments = 1 is mapped through the DAO's raw row mapper.
            return queryRaw("SELECT * FROM QTemplate WHERE SelfAssessments = 1", getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }
    }

    /**
     * Returns active, full, non-obligation templates. Templates with type codes 10 or 12
     * (SELECT_USERS_ALL_AUDITEES and SELECT_USERS_SELECT_AUDITEES in the enum below) pass only
     * when QTemplateUser links them to userId.
     */
    private List<QTemplate> getQTemplatesByCommonCriteria(long userId, boolean checkedToForSchedulingColumn) {

        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append(SqlQueryHelper.selectAll("QTemplate"));
        // "1 = 1" lets every later condition start with " AND " without a special case for the
        // first one.
        sbQuery.append(" WHERE 1 = 1 ");
        sbQuery.append(" AND ");
        sbQuery.append("RevisionState");
        sbQuery.append(" = ");
        sbQuery.append(QTemplateRevisionState.ACTIVE);
        sbQuery.append(" AND ");
        sbQuery.append("IsObligationAssessment");
        sbQuery.append(" = 0 ");
        sbQuery.append(" AND ");
        sbQuery.append("IsFull");
        sbQuery.append(" = 1 ");
        sbQuery.append(" AND ");
        // The parentheses keep the three OR alternatives together, so the OR cannot escape the
        // preceding AND chain.
        sbQuery.append(" ( ");
        sbQuery.append("QTemplateTypeCode");
        sbQuery.append(" NOT IN (10,12)");
        sbQuery.append(" OR ");
        sbQuery.append("QTemplateTypeCode");
        sbQuery.append(" IS NULL");
        sbQuery.append(" OR ");
        sbQuery.append("QTemplateID");
        sbQuery.append(" IN ( SELECT ");
        sbQuery.append("QTemplateID");
        sbQuery.append(" FROM ");
        sbQuery.append("QTemplateUser");
        sbQuery.append(" WHERE ");
        sbQuery.append("UserID");
        sbQuery.append(" = ");
        sbQuery.append(userId);
        sbQuery.append(" )");
        sbQuery.append(" ) ");

        // The column is qualified with the table name, and the test is added last, after the
        // closing parenthesis of the OR group.
        if (checkedToForSchedulingColumn) {
            sbQuery.append(" AND ");
            sbQuery.append("QTemplate");
            sbQuery.append('.');
            sbQuery.append("IsAvailableForScheduling");
            sbQuery.append(" =  1");
        }

        try {
            return queryRaw(sbQuery.toString(), getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot filter qtemplates by common criteria", e);
        }
    }

    /**
     * Selects templates reachable through groups. Only codes 3, 4 and 11 (single group) and 13, 14
     * and 16 (multiple groups) are restricted here, and both branches below let every template
     * with another listed code through.
     */
    private List<QTemplate> getQTemplatesByGroup(long groupId, long userId) {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT qt.* FROM ");
        sbQuery.append("QTemplate");
        sbQuery.append(" qt ");
        sbQuery.append(" WHERE 1 = 1 ");

        // group ids -1 and -2 fall back to the groups available to the user
        if (groupId != -2L && groupId != -1L) {
            // Specific-group branch. AND binds tighter than OR, so codes 3, 4 and 11 pass here
            // when the template's own GroupID equals groupId. For example, with groupId 5, a code
            // 4 template with GroupID 5 passes.
            sbQuery.append(" AND ( qt.");
            sbQuery.append("QTemplateTypeCode");
            sbQuery.append(" NOT IN (3,4,11,13,14,16) OR");
            sbQuery.append(" qt.");
            sbQuery.append("QTemplateTypeCode");
            sbQuery.append(" IN (3,4,11) AND qt.");
            sbQuery.append("GroupID");
            sbQuery.append(" IN (");
            sbQuery.append(groupId);
            sbQuery.append(")");

            // Codes 3, 4 and 11 also pass when the template allows subgroups and GroupSubGroups
            // lists groupId as a child of the template's group. For example, with groupId 5, a
            // template with GroupID 2 passes if a row (ParentGroupID 2, GroupID 5) exists.
            sbQuery.append(" OR (qt.");
            sbQuery.append("QTemplateTypeCode");
            sbQuery.append(" IN (3,4,11) AND qt.");
            sbQuery.append("AllowSubGroups");
            sbQuery.append(" = 1 ");
            sbQuery.append(" AND qt.");
            sbQuery.append("GroupID");
            sbQuery.append(" IS NOT NULL ");
            sbQuery.append(" AND EXISTS ( ");
            sbQuery.append(" SELECT 1 ");
            sbQuery.append(" FROM ");
            sbQuery.append("GroupSubGroups");
            sbQuery.append(" subg ");
            sbQuery.append(" WHERE subg.");
            sbQuery.append("ParentGroupID");
            sbQuery.append(" = qt.");
            sbQuery.append("GroupID");
            sbQuery.append(" AND subg.");
            sbQuery.append("GroupID");
            sbQuery.append(" IN (");
            sbQuery.append(groupId);
            sbQuery.append("))) ");

            // Codes 13, 14 and 16 carry their groups in GroupQTemplate, so they pass only when a
            // link to groupId exists there.
            sbQuery.append(" OR ( qt.");
            sbQuery.append("QTemplateTypeCode");
            sbQuery.append(" IN (13,14,16) ");
            sbQuery.append(" AND EXISTS ( SELECT 1 FROM ");
            sbQuery.append("GroupQTemplate");
            sbQuery.append(" groupqt");
            sbQuery.append(" WHERE groupqt.");
            sbQuery.append("QTemplateID");
            sbQuery.append(" = ");
            sbQuery.append("qt.");
            sbQuery.append("QTemplateID");
            sbQuery.append(" AND groupqt.");
            sbQuery.append("GroupID");
            sbQuery.append(" IN ( ");
            sbQuery.append(groupId);
            sbQuery.append("))))");
        } else {
            // Fallback branch for codes 3, 4 and 11. Without subgroups, the template's own group
            // must exist in Groups; with subgroups, Groups must hold some child of the template's
            // group from GroupSubGroups.
            sbQuery.append(" AND (qt.");
            sbQuery.append("QTemplateTypeCode");
            sbQuery.append(" NOT IN (3,4,11,13,14,16) OR (qt.");
            sbQuery.append("QTemplateTypeCode");
            sbQuery.append(" IN (3,4,11) ");
            sbQuery.append(" AND ( EXISTS ( SELECT 1 FROM ");
            sbQuery.append("Groups");
            sbQuery.append(" WHERE (qt.");
            sbQuery.append("AllowSubGroups");
            sbQuery.append(" = 0 AND ");
            sbQuery.append("GroupID");
            sbQuery.append(" =  qt.");
            sbQuery.append("GroupID");
            sbQuery.append(")");

            sbQuery.append(" OR (qt.");
            sbQuery.append("AllowSubGroups");
            sbQuery.append(" = 1 AND ");
            sbQuery.append("GroupID");
            sbQuery.append(" IN (SELECT ");
            sbQuery.append("GroupID");
            sbQuery.append(" FROM ");
            sbQuery.append("GroupSubGroups");
            sbQuery.append(" WHERE ");
            sbQuery.append("ParentGroupID");
            sbQuery.append(" = qt.");
            sbQuery.append("GroupID");
            sbQuery.append(")))");

            // Alternatively, for codes 3, 4 and 11, the user reaches the group through
            // UserUserGroup joined to AuditeeUserGroup on UserGroupID. Matching uses the
            // template's group itself, or any of its subgroups when AllowSubGroups is 1.
            sbQuery.append(" OR EXISTS ( SELECT 1 FROM ");
            sbQuery.append("AuditeeUserGroup");
            sbQuery.append(" aug ");
            sbQuery.append(" JOIN ");
            sbQuery.append("UserUserGroup");
            sbQuery.append(" uug ON aug.");
            sbQuery.append("UserGroupID");
            sbQuery.append(" = uug.");
            sbQuery.append("UserGroupID");
            sbQuery.append(" WHERE uug.");
            sbQuery.append("UserID");
            sbQuery.append(" = ");
            sbQuery.append(userId);
            sbQuery.append(" AND ((qt.");
            sbQuery.append("AllowSubGroups");
            sbQuery.append(" = 0 AND aug.");
            sbQuery.append("GroupID");
            sbQuery.append(" = qt.");
            sbQuery.append("GroupID");

            sbQuery.append(") OR (qt.");
            sbQuery.append("AllowSubGroups");
            sbQuery.append(" = 1 AND aug.");
            sbQuery.append("GroupID");
            sbQuery.append(" IN ( SELECT ");
            sbQuery.append("GroupID");
            sbQuery.append(" FROM ");
            sbQuery.append("GroupSubGroups");
            sbQuery.append(" WHERE ");
            sbQuery.append("ParentGroupID");
            sbQuery.append(" = qt.");
            sbQuery.append("GroupID");
            sbQuery.append(" )))))");

            // Codes 13, 14 and 16 pass when any GroupQTemplate link for the template points at a
            // group that exists in Groups.
            sbQuery.append(" OR (qt.");
            sbQuery.append("QTemplateTypeCode");
            sbQuery.append(" IN (13,14,16) ");
            sbQuery.append(" AND (EXISTS ( SELECT 1 FROM ");
            sbQuery.append("Groups");
            sbQuery.append(" g ");
            sbQuery.append(" JOIN ");
            sbQuery.append("GroupQTemplate");
            sbQuery.append(" group_qt ON group_qt.");
            sbQuery.append("GroupID");
            sbQuery.append(" = g.");
            sbQuery.append("GroupID");
            sbQuery.append(" WHERE group_qt.");
            sbQuery.append("QTemplateID");
            sbQuery.append(" = qt.");
            sbQuery.append("QTemplateID");
            sbQuery.append(")");

            // Alternatively, for codes 13, 14 and 16, one of the user's user groups holds, in
            // AuditeeUserGroup, a group that GroupQTemplate links to this template.
            sbQuery.append(" OR EXISTS ( SELECT 1 FROM ");
            sbQuery.append("AuditeeUserGroup");
            sbQuery.append(" aug ");
            sbQuery.append(" JOIN ");
            sbQuery.append("UserUserGroup");
            sbQuery.append(" uug ON aug.");
            sbQuery.append("UserGroupID");
            sbQuery.append(" = uug.");
            sbQuery.append("UserGroupID");
            sbQuery.append(" JOIN ");
            sbQuery.append("GroupQTemplate");
            sbQuery.append(" group_qt ON group_qt.");
            sbQuery.append("GroupID");
            sbQuery.append(" = aug.");
            sbQuery.append("GroupID");
            sbQuery.append(" WHERE uug.");
            sbQuery.append("UserID");
            sbQuery.append(" = ");
            sbQuery.append(userId);
            sbQuery.append(" AND ");
            sbQuery.append("QTemplateID");
            sbQuery.append(" = qt.");
            sbQuery.append("QTemplateID");
            sbQuery.append(")))))");
        }

        try {
            return queryRaw(sbQuery.toString(), getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot filter qtemplates by group criteria", e);
        }
    }

    /**
     * With a null auditeeId or either of the two listed ids, no filter is added and every template
     * is returned.
     */
    private List<QTemplate> getQTemplatesByAuditee(String auditeeId, long userId) {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("SELECT qt.* FROM ");
        sbQuery.append("QTemplate");
        sbQuery.append(" qt ");
        sbQuery.append(" WHERE 1 = 1 ");

        if (auditeeId != null && !"7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditeeId)
                && !"238976ce-684e-486d-afe8-2075d6ee9366".equals(auditeeId)) {
            // Codes 2, 4, 7, 9, 11, 12, 13 and 16 restrict by auditee, so those templates pass
            // only with an AuditeeQTemplate row for this auditee; all other codes pass as they
            // are.
            sbQuery.append(" AND ( ");
            sbQuery.append("QTemplateTypeCode");
            sbQuery.append(" NOT IN (2,4,7,9,11,12,13,16) OR ");
            sbQuery.append("QTemplateID");
            sbQuery.append(" IN ( ");
            sbQuery.append(" SELECT ");
            sbQuery.append("QTemplateID");
            sbQuery.append(" FROM ");
            sbQuery.append("AuditeeQTemplate");
            // Both sides go through UPPER, so ids that differ only in letter case still match. The
            // argument is inserted as a literal via Commons.getQuotedString.
            sbQuery.append(" WHERE UPPER(");
            sbQuery.append("AuditeeID");
            sbQuery.append(") = UPPER(");
            sbQuery.append(Commons.getQuotedString(auditeeId));
            sbQuery.append(")))");
        }

        try {
            return queryRaw(sbQuery.toString(), getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot filter qtemplates by auditee criteria", e);
        }
    }

    /**
     * The values -1 and -2 skip the filter, as in the group query. Otherwise codes 8 and 9 need an
     * AuditeeTypeQTemplate row for auditeeTypeId; for example, a code 9 template linked only to
     * type 3 is dropped when auditeeTypeId is 4.
     */
    private List<QTemplate> getQTemplatesByAuditeeType(long auditeeTypeId) {
        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append(SqlQueryHelper.selectAll("QTemplate"));
        sbQuery.append(" WHERE 1 = 1 ");

        if (auditeeTypeId != -2L && auditeeTypeId != -1L) {
            sbQuery.append(" AND ( ");
            sbQuery.append("QTemplateTypeCode");
            sbQuery.append(" NOT IN (8,9) OR ");
            sbQuery.append("QTemplateID");
            sbQuery.append(" IN ( ");
            sbQuery.append(" SELECT ");
            sbQuery.append("QTemplateID");
            sbQuery.append(" FROM ");
            sbQuery.append("AuditeeTypeQTemplate");
            sbQuery.append(" WHERE ");
            sbQuery.append("AuditeeTypeID");
            sbQuery.append(" IN (");
            sbQuery.append(auditeeTypeId);
            sbQuery.append(")");
            sbQuery.append(")");
            sbQuery.append(")");
        }

        try {
            return queryRaw(sbQuery.toString(), getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot filter qtemplates by auditee type criteria", e);
        }
    }

    /**
     * Lists the distinct template ids used by Audit rows that have no full (IsFull 1) QTemplate
     * row, such as ids of templates held only as non-full rows.
     */
    public List<Long> getMissingQTemplatesId() {
        DataType[] dts = new DataType[] { DataType.LONG };

        GenericRawResults<Object[]> result;
        try {

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT(");
            sb.append("QTemplateID").append(") FROM ").append("Audit");
            sb.append(" WHERE ").append("QTemplateID").append(" NOT IN (\n")
                    .append("SELECT ").append("QTemplateID")
                    .append(" FROM ").append("QTemplate").append(" WHERE ")
                    .append("IsFull").append(" is ").append(1).append(")");
            result = queryRaw(sb.toString(), dts);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query missing qtemplates id", e);
        }

        // A single LONG column was requested in dts, so element 0 of each row is cast straight to
        // Long.
        List<Long> missingIds = new ArrayList<Long>();
        if (result != null) {
            for (Object[] resultArray : result) {
                missingIds.add((Long) resultArray[0]);
            }
        }
        return missingIds;
    }

    /**
     * Both eq calls add clauses to the same Where, and and() joins those two. queryForFirst gives
     * the first active revision with this unique id, or null when there is none.
     */
    public QTemplate getActiveByUniqueTemplateId(String uniqueTemplateId) {
        Where<QTemplate, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RevisionState", Integer.valueOf(QTemplateRevisionState.ACTIVE)),
                    where.eq("UniqueTemplateID", uniqueTemplateId)
            ).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get active qtemplate by unique template id", e);
        }
    }

    /**
     * Only active revisions are returned, matching any of the given unique ids.
     */
    public List<QTemplate> queryByUniqueTemplateIDs(Iterable<String> uniqueTemplateIds) {
        Where<QTemplate, Long> where = queryBuilder().where();
        try {
            return where.and(
                    where.eq("RevisionState", Integer.valueOf(QTemplateRevisionState.ACTIVE)),
                    where.in("UniqueTemplateID", uniqueTemplateIds)
            ).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get qtemplate list", e);
        }
    }

    /**
     * Matches on primary key alone, with no revision-state filter, unlike the unique-id lookups.
     */
    public List<QTemplate> queryForIds(Iterable<Long> ids) {
        try {
            return queryBuilder().where().in("QTemplateID", ids).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get qtemplate list", e);
        }
    }

    /**
     * Builds lightweight QTemplate objects holding only the five columns of the query, keyed by
     * unique template id. If two rows share an id, the later one replaces the earlier in the map.
     */
    public Map<String, QTemplate> getAllTemplatesModifiedDateTime() {
        GenericRawResults<Object[]> rawResults;
        DataType[] dataTypes = new DataType[] { DataType.STRING, DataType.DATE_LONG, DataType.LONG,
                DataType.LONG, DataType.LONG };

        try {
            rawResults = queryRaw(getAllTemplatesModifiedDateTimeQuery(), dataTypes);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get Templates modified date/time", e);
        }

        Map<String, QTemplate> templateMap = new HashMap<String, QTemplate>();
        if (rawResults == null) {
            return templateMap;
        }

        QTemplate template;
        for (Object[] rawResult : rawResults) {
            // Every row must have both unique id and modified date; the first row missing either
            // closes the results and aborts the whole call.
            if (rawResult[0] != null && rawResult[1] != null) {
                template = new QTemplate();
                template.uniqueTemplateId = rawResult[0].toString();
                template.modifiedDateTime = (Date) rawResult[1];
                // Columns 2 to 4 go through toString and Long.parseLong before being stored as
                // revisionState, revisionNumber and qTemplateId.
                template.revisionState = Long.parseLong(rawResult[2].toString());
                template.revisionNumber = Long.parseLong(rawResult[3].toString());
                template.qTemplateId = Long.parseLong(rawResult[4].toString());

                templateMap.put(template.uniqueTemplateId, template);
            } else {
                IOUtils.closeQuietly(rawResults);
                throw new IllegalStateException("cannot get Templates data");
            }
        }

        return templateMap;
    }

    /**
     * The column order must match the dataTypes array in getAllTemplatesModifiedDateTime: string,
     * date stored as long, then three longs. Only full rows are included.
     */
    private String getAllTemplatesModifiedDateTimeQuery() {
        return "SELECT UniqueTemplateID, ModifiedDateTime, RevisionState, RevisionNumber, QTemplateID FROM QTemplate WHERE IsFull = 1";
    }

    /**
     * Removes every row whose IsFull is false, the same rows that the full-only queries above
     * never return.
     */
    public void deleteNotFullQTemplates() {
        DeleteBuilder<QTemplate, Long> preparedDeleteBuilder;
        preparedDeleteBuilder = deleteBuilder();
        try {
            preparedDeleteBuilder.where().eq("IsFull", false);
            delete(preparedDeleteBuilder.prepare());
        } catch (SQLException ex) {
            throw new IllegalStateException("cannot delete not full QTemplate entries", ex);
        }
    }

    /**
     * Compares against codes 3, 4 and 11. The argument is unboxed for the == against each int
     * code, so it must not be null.
     */
    public boolean isRestrictionsByGroup(Long qTemplateTypeCode) {
        return (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUP_ALL_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUP_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUP_SELECT_AUDITEE_TYPES_SELECT_AUDITEE.getCode());
    }

    /**
     * Compares against codes 13, 14, 15, 16, 17 and 18. The argument is unboxed, so it must not be
     * null.
     */
    public boolean isRestrictionsByGroups(Long qTemplateTypeCode) {
        return (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUPS_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUPS_ALL_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_ROLES_SELECT_GROUPS_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUPS_SELECT_AUDITEE_TYPES_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUPS_SELECT_AUDITEE_TYPES_SELECT_AUDITEES_SELECT_USERS
                .getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_ROLES_SELECT_GROUPS_ALL_AUDITEES.getCode());
    }

    /**
     * Compares against codes 8, 9, 11, 16 and 17. The argument is unboxed, so it must not be null.
     */
    public boolean isRestrictionsByAuditeeType(Long qTemplateTypeCode) {
        return (qTemplateTypeCode == QTemplateTypeCodes.SELECT_AUDITEE_TYPES_ALL_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_AUDITEE_TYPES_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUP_SELECT_AUDITEE_TYPES_SELECT_AUDITEE.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUPS_SELECT_AUDITEE_TYPES_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUPS_SELECT_AUDITEE_TYPES_SELECT_AUDITEES_SELECT_USERS
                .getCode());
    }

    /**
     * Compares against codes 2, 4, 7, 9, 11, 12, 13, 15, 16 and 17. The argument is unboxed, so it
     * must not be null.
     */
    public boolean isRestrictionsByAuditee(Long qTemplateTypeCode) {
        return (qTemplateTypeCode == QTemplateTypeCodes.ALL_GROUPS_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUP_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.ALL_AUDITEE_TYPES_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_AUDITEE_TYPES_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUP_SELECT_AUDITEE_TYPES_SELECT_AUDITEE.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_USERS_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUPS_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_ROLES_SELECT_GROUPS_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUPS_SELECT_AUDITEE_TYPES_SELECT_AUDITEES.getCode())
                || (qTemplateTypeCode == QTemplateTypeCodes.SELECT_GROUPS_SELECT_AUDITEE_TYPES_SELECT_AUDITEES_SELECT_USERS
                .getCode());
    }

    /**
     * Each constant holds the numeric code the SQL above tests as a literal; getCode returns it
     * for comparison in the isRestrictions* predicates.
     */
    public static enum QTemplateTypeCodes {

        ALL_GROUPS_ALL_AUDITEES(1),
        ALL_GROUPS_SELECT_AUDITEES(2),
        SELECT_GROUP_ALL_AUDITEES(3),
        SELECT_GROUP_SELECT_AUDITEES(4),

        /**
         * No constant uses code 5; the numbering jumps from 4 to 6.
         */
        ALL_AUDITEE_TYPES_ALL_AUDITEES(6),
        ALL_AUDITEE_TYPES_SELECT_AUDITEES(7),
        SELECT_AUDITEE_TYPES_ALL_AUDITEES(8),
        SELECT_AUDITEE_TYPES_SELECT_AUDITEES(9),

        SELECT_USERS_ALL_AUDITEES(10),
        SELECT_GROUP_SELECT_AUDITEE_TYPES_SELECT_AUDITEE(11),
        SELECT_USERS_SELECT_AUDITEES(12),

        SELECT_GROUPS_SELECT_AUDITEES(13),
        SELECT_GROUPS_ALL_AUDITEES(14),
        SELECT_ROLES_SELECT_GROUPS_SELECT_AUDITEES(15),

        SELECT_GROUPS_SELECT_AUDITEE_TYPES_SELECT_AUDITEES(16),
        SELECT_GROUPS_SELECT_AUDITEE_TYPES_SELECT_AUDITEES_SELECT_USERS(17),

        SELECT_ROLES_SELECT_GROUPS_ALL_AUDITEES(18);

        protected int typeCode;

        QTemplateTypeCodes(int typeCode) {
            this.typeCode = typeCode;
        }

        public int getCode() {
            return this.typeCode;
        }
    }
}
