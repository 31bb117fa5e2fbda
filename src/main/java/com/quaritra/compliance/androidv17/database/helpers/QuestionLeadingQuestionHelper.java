/*
 * Serves QuestionLeadingQuestion rows through one shared DAO built lazily from HelperFactory's
 * connection source. Rows can be read for every question of a template, by a raw IN subquery over
 * Question, and removed in bulk by question ids. Both operations turn SQLException into
 * IllegalStateException, so a failure is never returned as an empty result.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QuestionLeadingQuestion;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionLeadingQuestionHelper extends CMOBaseDaoImpl<QuestionLeadingQuestion, Integer> {

    private static final String TABLE_NAME = "QuestionLeadingQuestion";
    private static final String COLUMN_QUESTION_ID = "QuestionID";

    /**
     * Null until the first successful getInstance; a construction failure leaves it null so the
     * next call tries again.
     */
    private static CMOBaseDaoImpl instance;

    private QuestionLeadingQuestionHelper(ConnectionSource connectionSource, Class<QuestionLeadingQuestion> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized QuestionLeadingQuestionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionLeadingQuestionHelper(HelperFactory.getHelper().getConnectionSource(), QuestionLeadingQuestion.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (QuestionLeadingQuestionHelper) instance;
    }

    /**
     * The template id is concatenated into the subquery, e.g. 42 gives "... WHERE QuestionID IN
     * (... WHERE QTemplateID = 42)"; each returned row is mapped to an entity by column name
     * through the raw row mapper.
     */
    public List<QuestionLeadingQuestion> get(long qTemplateId) {

        String getLeadingQuestionsForTemplateId = SqlQueryHelper.selectAll(TABLE_NAME)
                + " WHERE " + COLUMN_QUESTION_ID + " IN ("
                + SqlQueryHelper.select("Question", new String[]{"QuestionID"})
                + " WHERE " + "QTemplateID" + " = " + qTemplateId
                + ")";

        try {
            return queryRaw(getLeadingQuestionsForTemplateId, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QuestionLeadingQuestion entries", e);
        }
    }

    /**
     * One DELETE with QuestionID IN the list clears rows for all listed questions at once.
     */
    public void deleteByQuestionIds(List<Long> questionIds) {
        DeleteBuilder<QuestionLeadingQuestion, Integer> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().in(COLUMN_QUESTION_ID, questionIds);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QuestionLeadingQuestion entries", e);
        }
    }

}
