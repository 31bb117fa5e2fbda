/*
 * Handles AuditAnswer rows keyed by String, with lookups by audit, answer id, audit question id
 * and answer type, plus deletion by audit and a text search over answer values. Its public
 * column-name constants let AuditAnswersHelper filter its own table with the same names. update
 * and createOrUpdate are overridden to stamp the modification time, and the creation time on a
 * first save, before they delegate to the base class. Most queries wrap SQLException in
 * IllegalStateException. getByAnswerType instead prints the stack trace and returns null.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AuditAnswerHelper extends CMOBaseDaoImpl<AuditAnswer, String> {
    public static final String TAG = AuditAnswerHelper.class.getSimpleName();
    private static final String COLUMN_AUDIT_ANSWER_ID = "AuditAnswerID";
    public static final String COLUMN_ANSWER_VALUE = "AnswerValue";
    public static final String COLUMN_ANSWER_ID = "AnswerID";
    public static final String COLUMN_AUDIT_ID = "AuditID";
    public static final String COLUMN_AUDIT_QUESTION_ID = "AuditQuestionID";
    private static final String COLUMN_ANSWER_TYPE_CODE = "AnswerTypeCode";
    private static CMOBaseDaoImpl instance = null;

    public AuditAnswerHelper(ConnectionSource connectionSource, Class<AuditAnswer> dataClass) throws java.sql.SQLException {
        super(connectionSource, dataClass);
    }

    public static AuditAnswerHelper getInstance() {
        synchronized (AuditAnswerHelper.class) {
            if (instance == null) {
                try {
                    instance = new AuditAnswerHelper(HelperFactory.getHelper().getConnectionSource(), AuditAnswer.class);
                } catch (java.sql.SQLException e) {
                    throw new IllegalStateException("cannot create DAO", e);
                }
            }
        }

        return (AuditAnswerHelper) instance;
    }

    /**
     * Returns every answer with the given type code across all audits; on a database error the
     * caller receives null rather than an exception, so callers need a null check.
     */
    public List<AuditAnswer> getByAnswerType(int answerTypeCode) {
        try {
            return queryBuilder().where().eq(COLUMN_ANSWER_TYPE_CODE, answerTypeCode).query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delegates to the String overload with the audit's auditId.
     */
    public List<AuditAnswer> getByAudit(Audit audit) {
        return getByAudit(audit.auditId);
    }

    public List<AuditAnswer> getByAudit(String auditId) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_ID, auditId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get answers by audit", e);
        }
    }

    /**
     * An empty audit list skips the query and yields an empty list; otherwise the audits' ids feed
     * one IN query, so three audits a, b and c give AuditID IN (a, b, c).
     */
    public List<AuditAnswer> getForAuditList(List<Audit> audits) {
        List<AuditAnswer> auditAnswers = new ArrayList<>();
        try {
            if (!(audits.isEmpty())) {
                List<String> ids = new ArrayList<>();

                for (Audit audit : audits) {
                    ids.add(audit.auditId);
                }
                auditAnswers = queryBuilder().where().in(COLUMN_AUDIT_ID, ids).query();
            }
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot get audit answers by audit list", e);
        }
        return auditAnswers;
    }

    /**
     * queryForFirst returns null when no row matches.
     */
    public AuditAnswer getByAuditAnswerID(String auditAnswerId) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_ANSWER_ID, auditAnswerId).queryForFirst();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot get answers by audit", e);
        }
    }

    /**
     * Both conditions must hold; if several rows match, only the first one is returned.
     */
    public AuditAnswer getByAnswerIDAndAuditQuestionID(String answerId, String auditQuestionId) {
        try {
            return queryBuilder().where().eq(COLUMN_ANSWER_ID, answerId).and()
                    .eq(COLUMN_AUDIT_QUESTION_ID, auditQuestionId).queryForFirst();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot get answers by audit", e);
        }
    }

    public List<AuditAnswer> getByAuditAndAnswerType(Audit audit, int answerType) {
        try {
            return queryBuilder().where().eq(COLUMN_AUDIT_ID, audit.auditId).and()
                    .eq(COLUMN_ANSWER_TYPE_CODE, answerType).query();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId audit answers by audit id and type code", e);
        }
    }

    /**
     * The no-argument form stamps the current time; callers saving a batch can pass one shared
     * Date to the two-argument form so that every row gets the same timestamp.
     */
    @Override
    public int update(AuditAnswer data) {
        return update(data, new Date());
    }

    public int update(AuditAnswer data, Date now) {
        // Set before super.update so that the new modification time is written in the same
        // statement.
        data.modifiedDateTime = now;
        return super.update(data);
    }

    /**
     * createdDateTime is set only while it is still null, so re-saving an existing answer keeps
     * its first creation time; on a first save both times equal now.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(AuditAnswer data) {
        return createOrUpdate(data, new Date());
    }

    public Dao.CreateOrUpdateStatus createOrUpdate(AuditAnswer data, Date now) {
        if (data.createdDateTime == null) {
            data.createdDateTime = now;
        }

        data.modifiedDateTime = now;

        return super.createOrUpdate(data);
    }

    /**
     * Deletes every answer of the audit in one statement.
     */
    public void deleteByAudit(String auditId) {
        DeleteBuilder<AuditAnswer, String> db = deleteBuilder();
        try {
            db.where().eq(COLUMN_AUDIT_ID, auditId);
            delete(db.prepare());
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot delete AuditAnswer entries", e);
        }
    }

    /**
     * Matches the argument against the AnswerValue column and returns the first hit, or null.
     */
    public AuditAnswer getAuditAnswerByAuditId(String questionID) {
        try {
            return queryBuilder().where().eq(COLUMN_ANSWER_VALUE, questionID).queryForFirst();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("cannot get AuditAnswer by auditId", e);
        }
    }

    /**
     * answerId is compared as a long with the AnswerID column, and AuditID must match as well;
     * returns the first hit or null.
     */
    public AuditAnswer getSpecificAuditAnswer(long answerId, String auditId) {
        try {
            return queryBuilder().where().eq(COLUMN_ANSWER_ID, answerId).and()
                    .eq(COLUMN_AUDIT_ID, auditId).queryForFirst();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(
                    "cannot get AuditAnswer by answerId and auditId", e);
        }
    }

    /**
     * Wraps the search text in % on both sides, so "leak" matches any answer value that contains
     * it. The text is passed as a bound parameter, but any % or _ inside it still acts as a LIKE
     * wildcard. Rows are mapped back to entities through the DAO's raw row mapper.
     */
    public List<AuditAnswer> searchInAuditAnswersWithStr(String searchStr) {
        // exclude some specific answer types
        final String qeury = "SELECT * FROM AuditAnswer WHERE " + COLUMN_ANSWER_VALUE + " LIKE ? AND " + COLUMN_ANSWER_TYPE_CODE + " NOT IN (1, 2, 8, 22, 19, 9, 29, 23, 28, 7, 21, 11, 43, 27, 41, 14, 48, 26, 63, 52, 31, 51, 54, 24, 15)";
        try {
            return this.queryRaw(qeury, getRawRowMapper(), "%" + searchStr + "%").getResults();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }
    }
}
