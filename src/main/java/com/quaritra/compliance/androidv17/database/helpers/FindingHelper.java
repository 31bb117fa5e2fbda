/*
 * Reads and writes Finding rows and, for filtered finding lists, attaches simple, residual and
 * target risk scores and colours computed in SQL. A lazily created singleton from getInstance
 * serves the queries, and static helpers store findings, finding lists and id lists in a
 * DataBundle under fixed keys. Lookups by audit go through AuditQuestionHelper to question ids and
 * then to findings, and attachment counts add the totals from FindingAttachmentHelper and
 * FindingHyperlinkHelper. getFindings reads the logged-in user's roles to restrict categories, so
 * it needs a user set in CmoApplication. Most methods wrap SQLException in IllegalStateException,
 * but select(AuditQuestion), count and getFindingByNCId print the error and return null or 0.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingCategoryRoleRestriction;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.misc.IOUtils;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FindingHelper extends CMOBaseDaoImpl<Finding, String> {

    /**
     * Column linking a finding to its AuditQuestion row.
     */
    public static final String COLUMN_AUDIT_QUESTION_ID = "AuditQuestionID";
    public static final String COLUMN_AUDIT_QUESTION_NC_ID = "FindingId";

    private static CMOBaseDaoImpl instance;

    public FindingHelper(ConnectionSource connectionSource, Class<Finding> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Lazy, synchronized singleton on HelperFactory's connection source. A creation failure throws
     * before instance is assigned, so a later call tries again.
     */
    public static synchronized FindingHelper getInstance() {
        if (instance == null) {
            try {
                instance = new FindingHelper(HelperFactory.getHelper().getConnectionSource(),
                                             Finding.class);
            } catch (SQLException e) {
                String msg = "cannot create helper instance";
                throw new IllegalStateException(msg, e);
            }
        }
        return (FindingHelper) instance;
    }

    public static void putObjectToBundle(DataBundle bundle, Finding object) {
        bundle.putObject("Findings", object);
    }

    public static Finding getObjectFromBundle(DataBundle bundle) {
        return (Finding) bundle.getObject("Findings");
    }

    public static List<Finding> getListFromBundle(DataBundle bundle) {
        // This is an unchecked cast. A list stored under this key with another element type fails
        // only when its elements are read as Finding.
        return (List<Finding>) bundle.getList("Findings");
    }

    /**
     * Id lists use the key from getIdListKeyForBundle rather than "Findings", so an id list and a
     * finding list can sit in the same bundle under different keys.
     */
    public static List<String> getIdListFromBundle(DataBundle bundle) {
        return (List<String>) bundle.getList(getIdListKeyForBundle());
    }

    public static void putListToBundle(DataBundle bundle, List<Finding> object) {
        bundle.putList("Findings", object);
    }

    public static void putIdListToBundle(DataBundle bundle, List<String> list) {
        bundle.putList(getIdListKeyForBundle(), list);
    }

    private static String getIdListKeyForBundle() {
        return "Findings:FindingID";
    }

    /**
     * Returns only non-deleted findings of the question. On SQL failure it prints the stack trace
     * and returns null instead of throwing, so callers must check for null.
     */
    public List<Finding> select(AuditQuestion question) {
        try {
            final List<Finding> entries = queryBuilder()
                    .where()
                    .eq(COLUMN_AUDIT_QUESTION_ID, question.auditQuestionId)
                    .and()
                    .eq("IsDeleted", false)
                    .query();

            return entries;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Null or empty input yields an empty list without touching the database.
     */
    public List<Finding> select(List<Audit> audits) {
        if (audits == null || audits.isEmpty()) {
            return new ArrayList<>();
        }

        final List<AuditQuestion> auditQuestions = AuditQuestionHelper.getInstance().getForAuditList(
                audits);

        return selectByQuestionList(auditQuestions);
    }

    /**
     * Unlike select(AuditQuestion), this does not filter on IsDeleted, so deleted findings are
     * included.
     */
    public List<Finding> selectByQuestionList(List<AuditQuestion> questions) {
        final List<String> ids = new ArrayList<>();

        for (AuditQuestion item : questions) {
            ids.add(item.auditQuestionId);
        }

        try {
            final List<Finding> entries = queryBuilder().where().in(COLUMN_AUDIT_QUESTION_ID,
                                                                        ids).query();

            return entries;
        } catch (SQLException e) {
            String msg = "cannot getByAuditQuestionId AuditQuestionNC entries by AuditQuestion ids";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Returns findings whose AuditQuestionID is not among the ids of any stored AuditQuestion.
     */
    public List<Finding> selectOrphans() {
        final List<String> all = AuditQuestionHelper.getInstance()
                                                   .queryForAllIds();

        try {
            return queryBuilder().where().notIn(COLUMN_AUDIT_QUESTION_ID, all).query();
        } catch (SQLException e) {
            String msg = "cannot getByAuditQuestionId AuditQuestionNC orphans";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Counts the question's non-deleted findings. A SQL failure returns 0, which looks the same as
     * having no findings.
     */
    public long count(AuditQuestion auditQuestion) {
        try {
            final long count = queryBuilder()
                    .where()
                    .eq(COLUMN_AUDIT_QUESTION_ID, auditQuestion.auditQuestionId)
                    .and()
                    .eq("IsDeleted", false)
                    .countOf();

            return count;
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public List<String> queryForAllIds() {
        final List<String> list = new ArrayList<>();
        final List<Finding> findings = queryForAll();

        for (Finding f : findings) {
            list.add(f.findingId);
        }

        return list;
    }

    /**
     * Builds a distinct list of findings ordered by NonComplianceText ascending, then fills each
     * one's simple, residual and target risk score and colour from three raw queries. Any
     * exception on the way, including NumberFormatException from parsing, surfaces as
     * IllegalStateException with the message "cannot get findings".
     */
    public List<Finding> getFindings(BushTree tree, long nodeId, String auditeeId,
                                     long auditeeTypeId, Date startDate, Date endDate,
                                     List<String> excludedFindings) {
        try {
            String quotedFindingIds;

            Where<Finding, String> where = queryBuilder()
                    .distinct()
                    .orderBy("NonComplianceText", true)
                    .where();

            // Allowed categories come from the restrictions attached to the logged-in user's
            // roles.
            List<Long> specificRoles = getSpecificRoles();
            List<Long> findingCategories = getFindingCategoryRoleRestricitions(specificRoles);

            // Filter out deleted findings
            where.and(where.eq("IsDeleted", false),
                    // Only categories allowed by the user's roles, or no category
                    where.or(where.in("NonComplianceCategoryID", findingCategories),
                            where.isNull("NonComplianceCategoryID")),

                    // Filter for start and end dates
                    where.between("NonComplianceDate", startDate, endDate));

            // Any nodeId other than -2 restricts GroupID to the values
            // Commons.getListFromBushTreeNode returns for that node of the tree.
            if (nodeId != -2) {
                List<Object> groups = Commons.getListFromBushTreeNode(tree, nodeId);

                where.and().in("GroupID", groups);
            }

            // Any auditeeId other than this fixed id adds an exact AuditeeID match. The
            // auditee-type filter below can also apply, and then both conditions must hold.
            if (!"7743cf90-dd11-4be9-b915-41cc047bc062".equals(auditeeId)) {
                where.and().eq("AuditeeID", auditeeId);
            }

            // Any type id other than -1 limits AuditeeID to the auditees linked to that type
            // through AuditeeAuditeeType.
            if (auditeeTypeId != -1L) {
                List<String> types = getPossibleAuditeesIds(auditeeTypeId);

                where.and().in("AuditeeID", types);
            }

            // A null or empty exclusion list adds no condition.
            if (excludedFindings != null && !excludedFindings.isEmpty()) {
                where.and().notIn("FindingID", excludedFindings);
            }

            List<Finding> list = where.query();

            // Returning here means the raw queries below never run with an empty FindingId IN ()
            // list.
            if (list.isEmpty()) {
                return list;
            }

            // Keys findings by findingId so each risk row can be matched back to its object
            // through the id in its first column.
            Map<String, Finding> map = new HashMap<>();

            for (Finding f : list) {
                map.put(f.findingId, f);
            }

            // Builds the quoted, comma-separated id list for the raw IN clause, in key-set order.
            // For example, ids x and y become 'x', 'y'.
            StringBuilder sb = new StringBuilder();
            Set<String> set = map.keySet();

            for (String id : set) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }

                sb.append('\'').append(id).append('\'');
            }

            quotedFindingIds = sb.toString();

            StringBuilder from = new StringBuilder();

            // Each tail starts with ")))" to close the three brackets opened by "(SELECT", "WHERE
            // (" and "in (" in the raw queries. The joins map the likelihood and consequence codes
            // to their ids, then to the RiskScore row for that pair, then to the RiskLevel whose
            // LowValue..HighValue range holds the score.
            from.append(")))\n");
            from.append("LEFT OUTER JOIN Likelihood L ON LikelihoodCode = L.Code\n");
            from.append("LEFT OUTER JOIN Consequence C ON ConsequenceCode = C.Code\n");
            from.append("LEFT OUTER JOIN RiskScore RC ON C.ConsequenceID = RC.ConsequenceID\n");
            from.append("AND L.LikelihoodID = RC.LikelihoodID\n");
            from.append("LEFT OUTER JOIN RiskLevel RL ON RC.Score >= RL.LowValue\n");
            from.append("AND RC.Score <= RL.HighValue");

            String simple = from.toString();

            // Residual variant: the same joins, applied to the RR-prefixed codes.
            from.setLength(0);
            from.append(")))\n");
            from.append("LEFT OUTER JOIN Likelihood L ON RRLikelihoodCode = L.Code\n");
            from.append("LEFT OUTER JOIN Consequence C ON RRConsequenceCode = C.Code\n");
            from.append("LEFT OUTER JOIN RiskScore RC ON C.ConsequenceID = RC.ConsequenceID\n");
            from.append("AND L.LikelihoodID = RC.LikelihoodID\n");
            from.append("LEFT OUTER JOIN RiskLevel RL ON RC.Score >= RL.LowValue\n");
            from.append("AND RC.Score <= RL.HighValue");

            String residual = from.toString();

            // Target variant: the same joins, applied to the Target-prefixed codes.
            from.setLength(0);
            from.append(")))\n");
            from.append("LEFT OUTER JOIN Likelihood L ON TargetLikelihoodCode = L.Code\n");
            from.append("LEFT OUTER JOIN Consequence C ON TargetConsequenceCode = C.Code\n");
            from.append("LEFT OUTER JOIN RiskScore RC ON C.ConsequenceID = RC.ConsequenceID\n");
            from.append("AND L.LikelihoodID = RC.LikelihoodID\n");
            from.append("LEFT OUTER JOIN RiskLevel RL ON RC.Score >= RL.LowValue\n");
            from.append("AND RC.Score <= RL.HighValue");

            String target = from.toString();

            GenericRawResults<String[]> simpleResults;
            GenericRawResults<String[]> residualResults;
            GenericRawResults<String[]> targetResults;

            try {
                // Each raw query returns rows of FindingId, Score and RiskLevelColor as strings.
                // The LEFT OUTER JOINs keep findings that have no matching code, score or level,
                // with null in those columns.
                simpleResults = queryRaw("SELECT FindingId,\n" +
                                "       Score,\n" +
                                "       RiskLevelColor\n" +
                                "FROM\n" +
                                "  (SELECT FindingId,\n" +
                                "          ConsequenceCode,\n" +
                                "          LikelihoodCode\n" +
                                "   FROM Findings AQNC\n" +
                                "   WHERE (FindingId in (" +
                                quotedFindingIds + simple);
                residualResults = queryRaw("SELECT FindingId,\n" +
                                "       Score,\n" +
                                "       RiskLevelColor\n" +
                                "FROM\n" +
                                "  (SELECT FindingId,\n" +
                                "          RRConsequenceCode,\n" +
                                "          RRLikelihoodCode\n" +
                                "   FROM Findings AQNC\n" +
                                "   WHERE (FindingId in (" + quotedFindingIds + residual);
                targetResults = queryRaw("SELECT FindingId,\n" +
                                "       Score,\n" +
                                "       RiskLevelColor\n" +
                                "FROM\n" +
                                "  (SELECT FindingId,\n" +
                                "          TargetConsequenceCode,\n" +
                                "          TargetLikelihoodCode\n" +
                                "   FROM Findings AQNC\n" +
                                "   WHERE (FindingId in (" +
                                quotedFindingIds + target);
            } catch (SQLException e) {
                String msg = "";
                throw new IllegalStateException(msg, e);
            }

            List<String[]> simpleRiskList;
            List<String[]> residualRiskList;
            List<String[]> targetRiskList;
            try {
                // getResults reads every row of each query into memory.
                simpleRiskList = simpleResults.getResults();
                residualRiskList = residualResults.getResults();
                targetRiskList = targetResults.getResults();
            } catch (SQLException e) {
                String msg = "cannot get risks lists";
                throw new IllegalStateException(msg, e);
            }

            // Walks list.size() rows of each risk list at the same index, so each list must hold
            // at least that many rows or IndexOutOfBoundsException follows. Each row updates the
            // finding named by its own id, so the three lists need not share an order.
            for (int i = 0; i < list.size(); i++) {
                Finding f = map.get(simpleRiskList.get(i)[0]);

                // A null column leaves the field null; otherwise the text is parsed, so "12"
                // becomes 12.
                f.simpleRiskScore = simpleRiskList.get(i)[1] == null ? null
                        : Integer.valueOf(Integer.parseInt(simpleRiskList.get(i)[1]));
                f.simpleRiskColor = simpleRiskList.get(i)[2] == null ? null
                        : Integer.valueOf(Integer.parseInt(simpleRiskList.get(i)[2]));

                Finding r = map.get(residualRiskList.get(i)[0]);
                r.rrRiskScore = residualRiskList.get(i)[1] == null ? null
                        : Integer.valueOf(Integer.parseInt(residualRiskList.get(i)[1]));
                r.rrRiskColor = residualRiskList.get(i)[2] == null ? null
                        : Integer.valueOf(Integer.parseInt(residualRiskList.get(i)[2]));

                Finding t = map.get(targetRiskList.get(i)[0]);
                t.targetRiskScore = targetRiskList.get(i)[1] == null ? null
                        : Integer.valueOf(Integer.parseInt(targetRiskList.get(i)[1]));
                t.targetRiskColor = targetRiskList.get(i)[2] == null ? null
                        : Integer.valueOf(Integer.parseInt(targetRiskList.get(i)[2]));
            }

            return list;
        } catch (Exception e) {
            String msg = "cannot get findings";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Role ids of the user returned by CmoApplication.getLoggedInUser().
     */
    private List<Long> getSpecificRoles() {
        List<SpecificRole> roles = SpecificRoleHelper.getInstance()
                .getRolesForUser(CmoApplication.getInstance().getLoggedInUser().userId);
        List<Long> roleList = new ArrayList<>();
        for (SpecificRole role : roles) {
            roleList.add(role.specificRoleId);
        }
        return roleList;
    }

    /**
     * Collects the category id of every restriction tied to those roles, duplicates included. The
     * result feeds the NonComplianceCategoryID IN filter in getFindings.
     */
    private List<Long> getFindingCategoryRoleRestricitions(List<Long> specificRoles) {
        List<FindingCategoryRoleRestriction> restricitons = FindingCategoryRoleRestrictionHelper
                .getInstance().getBySpecificRoleID(specificRoles);
        List<Long> categories = new ArrayList<>();
        for (FindingCategoryRoleRestriction restriction : restricitons) {
            categories.add(restriction.findingCategoryID);
        }
        return categories;
    }

    /**
     * Returns the auditee ids linked to the given type through AuditeeAuditeeType rows.
     */
    private List<String> getPossibleAuditeesIds(long auditeeType) {
        List<String> auditees = new ArrayList<>();

        List<AuditeeAuditeeType> list = AuditeeAuditeeTypeHelper.getInstance()
                                                                 .getForAuditeeType(auditeeType);

        for (AuditeeAuditeeType item : list) {
            auditees.add(item.auditeeId);
        }

        return auditees;
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(Finding data) {
        // -2 and -1 are placeholder category ids, stored as no category
        if (data.findingCategoryId != null &&
                (data.findingCategoryId == -2L ||
                        data.findingCategoryId == -1L)) {
            data.findingCategoryId = null;
        }
        // The caller's object is changed as well, so it still holds the null after this call.
        return super.createOrUpdate(data);
    }

    /**
     * Keeps only rows modified strictly later than dateTime; a row modified at exactly that
     * instant is left out.
     */
    public List<Finding> getModifiedAfter(Date dateTime) {
        try {
            return queryBuilder().where().gt("ModifiedDateTime", dateTime).query();
        } catch (SQLException e) {
            String msg = "cannot get findings after specified date";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Maps FindingID to ModifiedDateTime for rows with IsNew = 0, and DATE_LONG reads the date
     * column as a millisecond long turned into a Date. A single row with a null id or date closes
     * the results and fails the whole call rather than being skipped.
     */
    public Map<String, Date> getAllFindingsModifiedDateTime() {
        final String query = getAllFindingsModifiedDateTimeQuery();

        final GenericRawResults<Object[]> rawResults;
        final DataType[] dataTypes = {DataType.STRING, DataType.DATE_LONG};

        try {
            rawResults = queryRaw(query, dataTypes);
        } catch (SQLException e) {
            String msg = "cannot get Findings modified date/time";
            throw new IllegalStateException(msg, e);
        }

        Map<String, Date> response = new HashMap<>();

        if (rawResults == null) return response;

        for (Object[] objects : rawResults) {
            if (objects[0] != null && objects[1] != null) {
                response.put(objects[0].toString(), (Date) objects[1]);
            } else {
                String msg = "cannot get Findings modified date/time";
                IOUtils.closeQuietly(rawResults);
                throw new IllegalStateException(msg);
            }
        }

        return response;
    }

    private String getAllFindingsModifiedDateTimeQuery() {
        return "SELECT FindingID, ModifiedDateTime FROM Findings WHERE IsNew = 0";
    }

    /**
     * Returns the sum of the finding's attachments and its non-deleted hyperlinks, so 2
     * attachments and 1 hyperlink give 3.
     */
    public int countAttachments(Finding finding) {
        int count;

        try {
            count = countFindingAttachments(finding);

            count += countFindingHyperlink(finding);
        } catch (SQLException e) {
            String msg = "cannot count Attachments for finding";
            throw new IllegalStateException(msg, e);
        }

        return count;
    }

    private int countFindingAttachments(Finding finding) throws SQLException {
        return FindingAttachmentHelper.getInstance()
                                      .countByFindingId(finding.findingId);
    }

    private int countFindingHyperlink(Finding finding) throws SQLException {
        return FindingHyperlinkHelper.getInstance()
                                     .countByFindingId(finding.findingId);
    }

    /**
     * Matches the NonComplianceID column, not findingId, and returns null on SQL failure.
     */
    public List<Finding> getFindingByNCId(Long nonComplianceId) {
        try {
            final List<Finding> rawResults;
            rawResults = queryBuilder()
                    .where()
                    .eq("NonComplianceID", nonComplianceId)
                    .query();
            return rawResults;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The title is bound inside %...% so it matches anywhere in NonComplianceText, and any % or _
     * in it still act as LIKE wildcards. Only findings under questions of the given audit are
     * returned.
     */
    public List<Finding> searchInFindingWithStr(String findingTitle, String auditID) {

        final String query;

        query = "SELECT * FROM Findings WHERE " +
                "NonComplianceText LIKE ?" + " AND " +
                COLUMN_AUDIT_QUESTION_ID + " IN (SELECT " + COLUMN_AUDIT_QUESTION_ID +
                " FROM AuditQuestion WHERE " +
                "AuditID = ?)";

        try {
            final GenericRawResults<Finding> rawResults;
            rawResults = queryRaw(query, getRawRowMapper(), "%" + findingTitle + "%", auditID);
            return rawResults.getResults();
        } catch (SQLException e) {
            String msg = "Can't load templates of questions";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Returns auto-raised findings of the question whose NonComplianceID is a default finding of
     * this answer. answerId is a long, so concatenating it adds only digits and a sign.
     */
    public List<Finding> getDefaultAutoRaisedFindingsForAnswer(long answerId, String auditQuestionId) {
        final String query;

        query = "SELECT * FROM Findings" +
                " WHERE " + COLUMN_AUDIT_QUESTION_ID + " = ?" +
                " AND IsAutoRaised = 1" +
                " AND NonComplianceID IN (SELECT DefaultFindingID" +
                " FROM AnswerDefaultFinding" +
                " WHERE AnswerID = " + answerId + ")";

        try {
            final GenericRawResults<Finding> rawResults;
            rawResults = queryRaw(query, getRawRowMapper(), auditQuestionId);
            return rawResults.getResults();
        } catch (SQLException e) {
            String msg = "Can't query AutoRaised Findings based on answer";
            throw new IllegalStateException(msg, e);
        }
    }

    /**
     * Returns the opposite set: auto-raised findings of the question whose NonComplianceID is the
     * default of no answer to that question.
     */
    public List<Finding> getAutoRaisedFindingsForQuestion(String auditQuestionId, long questionId) {
        final String query;

        query = "SELECT * FROM Findings" +
                " WHERE " + COLUMN_AUDIT_QUESTION_ID + " = ?" +
                " AND IsAutoRaised = 1" +
                " AND NonComplianceID NOT IN (SELECT DefaultFindingID" +
                " FROM AnswerDefaultFinding" +
                " WHERE AnswerID IN (SELECT " +
                "AnswerID FROM Answer" +
                " WHERE QuestionID = " + questionId + "))";

        try {
            final GenericRawResults<Finding> rawResults;
            rawResults = queryRaw(query, getRawRowMapper(), auditQuestionId);
            return rawResults.getResults();
        } catch (SQLException e) {
            String msg = "Can't query AutoRaised Findings based on question";
            throw new IllegalStateException(msg, e);
        }
    }
}
