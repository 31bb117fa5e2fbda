/*
 * Provides data access for AnswerLeadingAnswer rows through a single lazily built instance that
 * extends the shared CMOBaseDaoImpl. getByTemplate finds rows with a subquery on the Question
 * table, which it gets from QuestionHelper's own singleton. deleteByAnswerIds removes rows by
 * answer id. Every database failure is rethrown as an unchecked IllegalStateException, so callers
 * never handle SQLException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AnswerLeadingAnswer;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AnswerLeadingAnswerHelper extends CMOBaseDaoImpl<AnswerLeadingAnswer, Integer> {
    /**
     * Held as the base type and cast back in getInstance; it stays null until a construction
     * succeeds.
     */
    private static CMOBaseDaoImpl instance = null;
    private AnswerLeadingAnswerHelper(ConnectionSource connectionSource, Class<AnswerLeadingAnswer> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronizes on the class so that concurrent first calls build only one DAO from the
     * HelperFactory connection source; if construction throws, the field stays null and the next
     * call tries again.
     */
    public static AnswerLeadingAnswerHelper getInstance() {
        synchronized (AnswerLeadingAnswerHelper.class) {
            if (instance == null) {
                try {
                    instance = new AnswerLeadingAnswerHelper(HelperFactory.getHelper().getConnectionSource(), AnswerLeadingAnswer.class);
                } catch (SQLException e) {
                    throw new IllegalStateException("cannot create DAO", e);
                }
            }
        }

        return (AnswerLeadingAnswerHelper) instance;
    }

    public List<AnswerLeadingAnswer> getByTemplate(long templateId) {
        // The inner query selects only QuestionID because ORMLite's in() with a subquery needs
        // exactly one selected column; for templateId 7 the outer query reads rows whose
        // QuestionID is in (SELECT QuestionID FROM Question WHERE QTemplateID = 7).
        QueryBuilder<Question,Long> qb = QuestionHelper.getInstance().queryBuilder();
        qb.selectColumns("QuestionID");
        try {
            qb.where().eq("QTemplateID",templateId);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId questions of template", e);
        }

        try {
            return queryBuilder().where().in("QuestionID", qb).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot getByAuditQuestionId AnswerLeadingAnswer entries by question ids",e);
        }
    }

    /**
     * Builds one DELETE ... WHERE AnswerID IN (...) statement over all the given ids.
     */
    public void deleteByAnswerIds(List<Long> answerIds) {
        DeleteBuilder<AnswerLeadingAnswer, Integer> db = deleteBuilder();

        try {
            db.where().in("AnswerID", answerIds);
            delete(db.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete AnswerLeadingAnswer entries", e);
        }
    }
}
