/*
 * Manages QuestionGroupClassCategory rows linked to questions: a shared lazily built DAO, a lookup
 * of every row belonging to a template's questions, bulk deletion by question ids, and two
 * counting checks for one question. The template lookup and the counts run raw SQL with ids
 * concatenated into the text and map rows back to entities with the DAO's raw row mapper. The
 * template lookup prints failures and yields null, while deletion and the counts throw
 * IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QuestionGroupClassCategory;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QuestionGroupClassCategoryHelper extends CMOBaseDaoImpl<QuestionGroupClassCategory, Integer> {

	private static final String TABLE_NAME = "QuestionGroupClassCategory";
	private static final String COLUMN_QUESTION_ID = "QuestionID";

	/**
	 * This class declares its own static field, so this DAO is distinct from the other helpers'
	 * singletons even though the field type is the shared base class.
	 */
	private static CMOBaseDaoImpl instance;

	private QuestionGroupClassCategoryHelper(ConnectionSource connectionSource, Class<QuestionGroupClassCategory> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

    public static synchronized QuestionGroupClassCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionGroupClassCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QuestionGroupClassCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (QuestionGroupClassCategoryHelper) instance;
    }

    /**
     * Same shape as the other template queries: a qTemplateId of 42 gives "... WHERE QuestionID IN
     * (... WHERE QTemplateID = 42)", so only rows whose question belongs to template 42 come back;
     * a template without questions gives an empty list.
     */
    public List<QuestionGroupClassCategory> getForQTmplateId(long qTemplateId) {
        String getQuestionGroupClassCategoryForTemplateId = SqlQueryHelper.selectAll(TABLE_NAME)
                + " WHERE " + COLUMN_QUESTION_ID + " IN ("
                + SqlQueryHelper.select("Question", new String[]{"QuestionID"})
                + " WHERE " + "QTemplateID" + " = " + qTemplateId
                + ")";

        try {
            return queryRaw(getQuestionGroupClassCategoryForTemplateId, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One DELETE with QuestionID IN the given ids removes every matching row; SQLException is
     * wrapped in IllegalStateException so callers need no checked handling.
     */
    public void deleteByQuestionIds(List<Long> questionIds) {
        DeleteBuilder<QuestionGroupClassCategory, Integer> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().in(COLUMN_QUESTION_ID, questionIds);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QuestionGroupClassCategory entries", e);
        }
    }

    /**
     * Returns a row count, not a flag, so callers compare it with zero. On SQLException an
     * IllegalStateException is thrown, so a failed query is never read as "no rows".
     */
    public int hasQuestionGroupClassCategory(long questionId){
        // A long always concatenates as plain digits, so questionId 15 yields "... WHERE
        // QuestionID = 15"; every matching row is loaded only to be counted.
        String getQuestionGroupClassCategoryForQuestionId = "SELECT * FROM QuestionGroupClassCategory WHERE QuestionID = "+questionId;
        List<QuestionGroupClassCategory> list = new ArrayList<QuestionGroupClassCategory>();
        try {
            list =  queryRaw(getQuestionGroupClassCategoryForQuestionId, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query QuestionGroupClassCategory entries", e);
        }
        return list.size();
    }

    /**
     * Counts rows matching both question and group; throws IllegalStateException on failure. A
     * null groupId is concatenated as "GroupID = null", which SQL never treats as true, so it
     * also gives 0.
     */
    public int checkGroup(long questionID, Long groupId){
        String checkGroup = "SELECT * FROM QuestionGroupClassCategory " +
                "WHERE QuestionID = "+questionID+ " AND GroupID = " + groupId;
        List<QuestionGroupClassCategory> list = new ArrayList<>();
        try {
            list =  queryRaw(checkGroup , getRawRowMapper()).getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot check QuestionGroupClassCategory group", e);
        }

        return list.size();
    }

}
