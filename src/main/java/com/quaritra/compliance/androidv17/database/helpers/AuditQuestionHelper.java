/*
 * Central DAO for AuditQuestion rows, which the other helpers also rely on. Its select and
 * extractIds give them an audit's question ids, and queryForAllIds feeds their orphan queries. It
 * reads questions by audit, by audit list or by section, counts answered questions with a raw SQL
 * join against AuditAnswer, and stamps created and modified times on writes. Static methods move a
 * question, or a list of questions, through a DataBundle with the table name as key. The singleton
 * is created lazily, though the public constructor also allows separate instances.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditQuestionHelper extends CMOBaseDaoImpl<AuditQuestion, String> {

    private static CMOBaseDaoImpl instance = null;

    public static synchronized AuditQuestionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AuditQuestionHelper(HelperFactory.getHelper()
                        .getConnectionSource(), AuditQuestion.class);
            } catch (java.sql.SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (AuditQuestionHelper) instance;
    }

    public AuditQuestionHelper(ConnectionSource connectionSource, Class<AuditQuestion> entityClass)
            throws SQLException {
        super(connectionSource, entityClass);
    }

    private static final String COLUMN_AUDIT_QSECTION_ID = "AuditQSectionID";
    public static final String COLUMN_AUDIT_QUESTION_ID = "AuditQuestionID";
    private static final String COLUMN_IS_NOT_APPLICABLE = "IsNotApplicable";

    public static final String TABLE_NAME = "AuditQuestion";

    /**
     * Stores the question in data under TABLE_NAME. getObjectFromBundle reads it back with the
     * same key and casts it.
     */
    public static void putObjectToBundle(DataBundle data, AuditQuestion auditQuestion) {
        data.putObject(TABLE_NAME, auditQuestion);
    }

    public static AuditQuestion getObjectFromBundle(DataBundle data) {
        return (AuditQuestion) data.getObject(TABLE_NAME);
    }

    public static void putListToBundle(DataBundle data, List<AuditQuestion> list) {
        data.putList(TABLE_NAME, list);
    }

    /**
     * Unchecked cast: the element type is not checked here, so a list of the wrong type only fails
     * when an element is used.
     */
    public static List<AuditQuestion> getListFromBundle(DataBundle data) {
        return (List<AuditQuestion>) data.getList(TABLE_NAME);
    }


    public List<AuditQuestion> select(Audit audit) {
        try {
            return queryBuilder().where().eq("AuditID", audit.auditId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Matches every audit's id in one IN query. An empty list returns null without querying, so
     * callers that need a list must guard against that first.
     */
    public List<AuditQuestion> getForAuditList(List<Audit> audits) {
        try {
            if (!audits.isEmpty()) {
                List<String> auditIds = new ArrayList<>();
                for (Audit audit : audits) {
                    auditIds.add(audit.auditId);
                }
                return queryBuilder().where().in("AuditID", auditIds).query();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId auditQuestions", e);
        }
        return null;
    }

    public List<AuditQuestion> getByAudit(String id) {
        try {
            return queryBuilder().where().eq("AuditID", id).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get auditQuestions", e);
        }
    }

    /**
     * Both AuditID and AuditQSectionID must match, so a section id shared by two audits still
     * returns only this audit's questions.
     */
    public List<AuditQuestion> select(AuditQSection auditQSection) {
        try {
            return queryBuilder().where().eq("AuditID", auditQSection.auditId).and().eq("AuditQSectionID", auditQSection.auditQSectionId).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Counts each question at most once, via DISTINCT, when it has at least one answer with a
     * non-empty AnswerValue or is marked IsNotApplicable = 1. The audit id is compared
     * case-insensitively through UPPER. Because of the INNER JOIN, a question needs at least one
     * AuditAnswer row to count at all. Example: A has two filled answers, B is marked not
     * applicable with one empty answer, and C has no answer rows; the result is 2. A query failure
     * prints the trace and returns 0.
     */
    public int getAnsweredQuestionNumber(Audit currentAudit) {
        String sqlCommand = "SELECT COUNT (DISTINCT AQ.AuditQuestionID) " +
                "FROM AuditQuestion AQ INNER JOIN AuditAnswer AA ON AQ.AuditQuestionID = AA.AuditQuestionID " +
                "WHERE UPPER(AQ.AuditID) = UPPER(?) " +
                "AND (AA.AnswerValue IS NOT NULL AND AA.AnswerValue <> '' " +
                "OR AQ.IsNotApplicable = 1)";
        try {
            // queryRawValue returns the single number in the first column of the result, which is
            // then narrowed to int.
            long count = queryRawValue(sqlCommand, currentAudit.auditId);
            return (int) count;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public int update(AuditQuestion auditQuestion) {
        return update(auditQuestion, new java.util.Date());
    }

    /**
     * Only modifiedDateTime changes; createdDateTime is left as it is.
     */
    public int update(AuditQuestion auditQuestion, java.util.Date dateTime) {
        auditQuestion.modifiedDateTime = dateTime;
        return super.update(auditQuestion);
    }

    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(AuditQuestion auditQuestion) {
        return createOrUpdate(auditQuestion, new java.util.Date());
    }

    /**
     * createdDateTime is set only while still null, so a saved question keeps its first creation
     * time. modifiedDateTime moves to dateTime on every call.
     */
    public Dao.CreateOrUpdateStatus createOrUpdate(AuditQuestion auditQuestion, java.util.Date dateTime) {
        if (auditQuestion.createdDateTime == null) auditQuestion.createdDateTime = dateTime;
        auditQuestion.modifiedDateTime = dateTime;
        return super.createOrUpdate(auditQuestion);
    }

    /**
     * Reads every question row into memory to collect the ids. It is package-private and used by
     * the orphan queries of other helpers in this package.
     */
    List<String> queryForAllIds() {
        List<AuditQuestion> questions = queryForAll();
        return extractIds(questions);
    }

    /**
     * Keeps input order and duplicates. A null or empty input gives a new empty list, so callers
     * can always iterate the result.
     */
    public List<String> extractIds(List<AuditQuestion> auditQuestions) {
        if (auditQuestions != null && !auditQuestions.isEmpty()) {
            List<String> ids = new ArrayList<>(auditQuestions.size());
            for (AuditQuestion question : auditQuestions) {
                ids.add(question.auditQuestionId);
            }
            return ids;
        }
        return new ArrayList<>(0);
    }

    /**
     * Deletes all question rows of one audit with a single prepared delete.
     */
    public void deleteForAudit(String auditId) {
        DeleteBuilder deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("AuditID", auditId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AuditQuestion entries", e);
        }
    }
}
