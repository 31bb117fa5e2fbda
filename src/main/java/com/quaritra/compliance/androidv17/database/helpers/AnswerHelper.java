/*
 * Central DAO for Answer rows, keyed by Long, served as a singleton built on first use from
 * HelperFactory's connection source. Most lookups filter on QuestionID, by one id or by a list.
 * getByQTemplateId first asks QuestionHelper for a template's questions and then queries by their
 * ids. Other methods filter by AnswerTypeCode or UniqueID, run raw SQL to find a template's
 * answers of type code 27 or to match AnswerText by substring, and delete the answers of a list of
 * questions. Query failures surface as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AnswerHelper extends CMOBaseDaoImpl<Answer, Long> {
	
	/**
	 * Used to build the raw search SQL, so it must match the table the Answer entity maps to.
	 */
	public static final String TABLE_NAME = "Answer";
	
	/**
	 * Shared by the single-id, list and delete filters.
	 */
	private static final String COLUMN_QUESTION_ID = "QuestionID";
	
	private static CMOBaseDaoImpl instance;
	
	/**
	 * Singleton pattern
	 */
	private AnswerHelper(ConnectionSource connectionSource, Class<Answer> dataClass) throws SQLException {
		super(connectionSource, dataClass);
	}

	public static synchronized AnswerHelper getInstance() {
		if(instance == null) {
			try {
				instance = new AnswerHelper(HelperFactory.getHelper().getConnectionSource(), Answer.class);
			} catch (SQLException exception) {
				throw new IllegalStateException("cannot create DAO", exception);
			}
		}
		return (AnswerHelper)instance;
	}

	public List<Answer> getByQuestion(long question_id) {
		try {
			// Returns an empty list when the question has no answers.
			return queryBuilder().where().eq(COLUMN_QUESTION_ID, question_id).query();
		} catch (SQLException exception) {
			throw new IllegalStateException("can't get answers", exception);
		}
	}

	public List<Answer> getByQTemplateId(long qtemplate_id) {
		// Loads whole Question objects only to collect their ids for the IN list below.
		List<Question> questions = QuestionHelper.getInstance().getForQTemplate(qtemplate_id);
		// Returns a new empty list early when QuestionHelper gives null or no questions, so no IN
		// query is built from an empty id list.
		if(questions == null || questions.isEmpty()) {
			return new ArrayList<Answer>();
		}
		List<Long> questionIds = new ArrayList<Long>();
		for(Question question: questions) {
			questionIds.add(question.questionId);
		}
		try {
			// For example, template 2 with questions 5 and 6 yields every answer whose QuestionID
			// is 5 or 6.
			return queryBuilder().where().in(COLUMN_QUESTION_ID, questionIds).query();
		} catch (SQLException exception) {
			throw new IllegalStateException("cannot get answers by question id list", exception);
		}
	}

	public List<Answer> getByType(int answer_type_code) {
		try {
			// Matches answers of the given type code across all questions and templates.
			return queryBuilder().where().eq("AnswerTypeCode", answer_type_code).query();
		} catch (SQLException exception) {
			throw new IllegalStateException("can't get answers", exception);
		}
	}

	public List<Answer> getByQuestionIds(List<Long> questionIds) {
		try {
			// The same IN filter as getByQTemplateId, for callers that already hold the question
			// ids.
			return queryBuilder().where().in(COLUMN_QUESTION_ID, questionIds).query();
		} catch (SQLException exception) {
			throw new IllegalStateException("can't get answers", exception);
		}
	}

	public void deleteByQuestionIds(List<Long> questionIds) {
		DeleteBuilder<Answer, Long> deleteBuilder = deleteBuilder();

		try {
			Where<Answer, Long> where = deleteBuilder.where();
			where.in(COLUMN_QUESTION_ID, questionIds);

			// All answers of the listed questions go in one DELETE. Rows in other tables keyed by
			// AnswerID are not touched by this method.
			PreparedDelete<Answer> prepareDelete = deleteBuilder.prepare();
			delete(prepareDelete);
		} catch (SQLException exception) {
			throw new IllegalStateException("cannot delete AuditClassCategory entries", exception);
		}
	}

    public Answer getAnswer(String uniqueId) {
        try {
            // Returns the first answer whose UniqueID matches, or null when there is none.
            return queryBuilder().where().eq("UniqueID", uniqueId).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get AuditAnswer by ", e);
        }
    }

    /**
     * Returns the template's answers whose AnswerTypeCode is 27. Only that column is selected, so
     * the mapped objects carry no other field values. A database failure throws
     * IllegalStateException.
     */
    public List<Answer> checkAnswerHaveICWS(long qTemplateId) {
		String sql = "SELECT Answer.AnswerTypeCode FROM Answer " +
					"WHERE QuestionID IN " +
					"( SELECT QuestionID FROM Question WHERE QTemplateID = " + qTemplateId +")" +
					" AND AnswerTypeCode = 27";

		try {
			// getRawRowMapper maps each result row onto an Answer; the list is empty when the
			// template has no such answers.
			return this.queryRaw(sql, this.getRawRowMapper()).getResults();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot check answers of template", e);
		}
	}
    public List<Answer> searchInAnswersWithStr(String searchStr) {

		// search text is bound as a parameter, not concatenated into the SQL
		String sql = "SELECT * FROM "+TABLE_NAME+" WHERE AnswerText LIKE ?";
		try {
			// Wraps the text in % on both sides, so for example "leak" matches any AnswerText that
			// contains it. A null searchStr becomes "%null%" through string concatenation.
			return this.queryRaw(sql, this.getRawRowMapper(), "%" + searchStr + "%").getResults();
		} catch (SQLException e) {
			throw new IllegalStateException("Can't load templates of questions", e);
		}
	}
}
