/*
 * Provides the shared DAO for QuestionFindingCategory rows and three ways to reach them by
 * question: all rows of a template's questions through a raw SQL subquery, rows for one question
 * through the query builder, and bulk deletion by question ids. The instance is built once under
 * the class lock from HelperFactory's connection source and reused. Failures are printed and
 * answered with null in the template lookup but rethrown as IllegalStateException elsewhere.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.QuestionFindingCategory;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionFindingCategoryHelper extends CMOBaseDaoImpl<QuestionFindingCategory, Integer> {

	private static final String TABLE_NAME = "QuestionFindingCategory";
	private static final String COLUMN_QUESTION_ID = "QuestionID";

	private static CMOBaseDaoImpl instance;

	private QuestionFindingCategoryHelper(ConnectionSource connectionSource, Class<QuestionFindingCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
	}

    public static synchronized QuestionFindingCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionFindingCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QuestionFindingCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (QuestionFindingCategoryHelper) instance;
    }

    /**
     * The template id is concatenated into an IN subquery over Question, e.g. qTemplateId 42 gives
     * "... WHERE QuestionID IN (... WHERE QTemplateID = 42)"; the raw row mapper turns each row
     * into an entity by column name. Callers must handle null, returned when the query throws.
     */
    public List<QuestionFindingCategory> get(QTemplate qTemplate) {
        String getQuestionFindingCategoryForTemplateId = SqlQueryHelper.selectAll(TABLE_NAME)
                + " WHERE " + COLUMN_QUESTION_ID + " IN ("
                + SqlQueryHelper.select("Question", new String[]{"QuestionID"})
                + " WHERE " + "QTemplateID" + " = " + qTemplate.qTemplateId
                + ")";
        try {
            return queryRaw(getQuestionFindingCategoryForTemplateId, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Visible only inside this package; returns an empty list when the question has no rows and
     * wraps SQLException in IllegalStateException.
     */
    List<QuestionFindingCategory> getByQuestionId(long questionId) {
        try {
            return queryBuilder().where().eq(COLUMN_QUESTION_ID, questionId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QuestionFindingCategory entries by question id", e);
        }
    }

    public void deleteByQuestionIds(List<Long> questionIds) {
        DeleteBuilder<QuestionFindingCategory, Integer> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().in(COLUMN_QUESTION_ID, questionIds);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QuestionFindingCategory entries", e);
        }
    }

}
