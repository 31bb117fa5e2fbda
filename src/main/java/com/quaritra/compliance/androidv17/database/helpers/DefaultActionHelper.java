/*
 * Queries and deletes DefaultAction rows, which are tied to questions by QuestionID and optionally
 * to an action category. Some lookups use ORMLite builders. The others are raw SQL strings built
 * by concatenating numeric ids and mapped back to entities through getRawRowMapper. The raw
 * queries cross-reference the Question, Answer and AnswerDefaultAction tables to find default
 * actions for a template, those linked to an answer, and auto-raised ones not yet linked.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.AnswerDefaultAction;
import com.quaritra.compliance.androidv17.database.entities.DefaultAction;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class DefaultActionHelper extends CMOBaseDaoImpl<DefaultAction, Long> {
    /**
     * Column and table names used when assembling raw SQL in get.
     */
    private static final String COLUMN_QUESTION_ID = "QuestionID";
    private static final String TABLE_NAME = "DefaultAction";

	private static CMOBaseDaoImpl instance;

    public static synchronized DefaultActionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new DefaultActionHelper(
                        HelperFactory.getHelper().getConnectionSource(),
                        DefaultAction.class);
            } catch (SQLException e) {
                throw new IllegalStateException(
                        "cannot create helper instance", e);
            }
        }

        return (DefaultActionHelper) instance;
    }

    private DefaultActionHelper(ConnectionSource connectionSource,
            Class<DefaultAction> type) throws SQLException {
        super(connectionSource, type);
    }

    /**
     * Selects default actions whose QuestionID appears in a subquery over Question rows with the
     * template's QTemplateID. On SQL failure it prints the stack trace and returns null instead of
     * throwing, so callers must handle a null list.
     */
    public List<DefaultAction> get(QTemplate qTemplate) {

        String query = SqlQueryHelper.selectAll(TABLE_NAME) + " WHERE "
                + COLUMN_QUESTION_ID + " IN "
                + "(" + SqlQueryHelper.select("Question", new String[]{COLUMN_QUESTION_ID})
                + " WHERE " + "QTemplateID" + " = " + qTemplate.qTemplateId + ")";

        try {
            return queryRaw(query, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

	/**
	 * Always filters by the action's questionId. ActionCategoryID is added only when the category
	 * is non-null and not -2, so with a null or -2 category every default action for the question
	 * is returned.
	 */
	public List<DefaultAction> getByQuestionIdAndActionCategoryId(Action action) {
		try {
			Where<DefaultAction, Long> where = this.queryBuilder().where()
					.eq(COLUMN_QUESTION_ID, action.questionId);
			if (action.actionCategoryId != null && action.actionCategoryId.longValue() != -2L)
				where.and().eq("ActionCategoryID", action.actionCategoryId);
			return where.query();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Deletes every DefaultAction whose QuestionID is in the given list.
	 */
	public void deleteByQuestionIds(List<Long> questionIDs) {
		DeleteBuilder<DefaultAction, Long> deleteBuilder = deleteBuilder();
		try {
			Where<DefaultAction, Long> where = deleteBuilder.where();
			where.in(COLUMN_QUESTION_ID, questionIDs);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			throw new IllegalStateException(
				"cannot delete DefaultAction entries", e);
		}
	}

	/**
	 * Returns the first row with the link's defaultActionId, or null when none exists.
	 */
	public DefaultAction getDefaultActionById(AnswerDefaultAction answerDefaultAction) {
		try {
			return queryBuilder().where().eq("DefaultActionID", answerDefaultAction.defaultActionId).queryForFirst();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get default action", e);
		}
	}

	/**
	 * Returns the question's non-deleted AutoRaise = 1 actions that are not yet linked to any
	 * answer of the same question, ordered by DefaultActionID. For example, if question 7 has
	 * auto-raise actions 1, 2 and 3 and one of its answers links action 2, the result is 1 and 3.
	 */
	public List<DefaultAction> getAllAutoRaisedForQuestionWithID(long questionID) {
		try {
			String query = "SELECT * FROM DefaultAction WHERE QuestionID = " + questionID + " AND IsDeleted = 0 AND AutoRaise = 1 "
					+ "AND DefaultActionID NOT IN "
					+	"(SELECT DefaultActionID FROM AnswerDefaultAction WHERE AnswerID IN "
					+		"(SELECT AnswerID FROM Answer WHERE QuestionID = " + questionID + ")) "
					+ "ORDER BY DefaultActionID";
			return queryRaw(query, getRawRowMapper()).getResults();
		} catch (SQLException e) {
			throw new IllegalStateException("Can't query AutoRaised DefaultAction based on questionId", e);
		}
	}

	/**
	 * Finds the answer's question by subquery and returns its non-deleted default actions that are
	 * linked to this answer; the AutoRaise column is not checked here.
	 */
	public List<DefaultAction> getDefaultAutoRaisedForAnswerWithID(long answerId) {
		String query = "SELECT * FROM DefaultAction WHERE IsDeleted = 0 AND QuestionID = (SELECT QuestionID FROM Answer WHERE AnswerID = " + answerId + ") "
						+ "AND DefaultActionID IN (SELECT DefaultActionID FROM AnswerDefaultAction Where AnswerID = " + answerId + ")";
		try {
			return queryRaw(query, getRawRowMapper()).getResults();
		} catch (SQLException e) {
			throw new IllegalStateException("Can't query AutoRaised DefaultAction based on answerId", e);
		}
	}
}
