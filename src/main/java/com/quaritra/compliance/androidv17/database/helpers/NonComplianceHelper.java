/*
 * Serves as the shared ORMLite DAO for NonCompliance templates keyed by Long and answers the
 * lookups the audit flow needs: templates for a question template, templates for a question
 * filtered by category, templates with no question, and auto-raised templates tied to questions
 * and answers. Some lookups use the query builder, others raw SQL mapped back to entities through
 * the DAO's raw row mapper. Most failures are rethrown as IllegalStateException, while
 * get(QTemplate) returns null instead.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.NonCompliance;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class NonComplianceHelper extends CMOBaseDaoImpl<NonCompliance, Long> {

	/**
	 * Used both as the table name in raw SQL and as the DataBundle key for lists.
	 */
	private static final String TABLE_NAME = "NonCompliance";
	private static final String COLUMN_QUESTION_ID = "QuestionID";
	private static final String COLUMN_NON_COMPLIANCE_TEXT = "NonComplianceText";
	private static final String COLUMN_CATEGORY_ID = "CategoryID";

	private static CMOBaseDaoImpl instance = null;

	private NonComplianceHelper(ConnectionSource connectionSource, Class<NonCompliance> dataclass) throws SQLException {
		super(connectionSource, dataclass);
	}

	/**
	 * Synchronized lazy singleton; SQLException during creation becomes IllegalStateException.
	 */
	public static synchronized NonComplianceHelper getInstance() {
		try {
			if (instance == null) {
				instance = new NonComplianceHelper(HelperFactory.getHelper().getConnectionSource(), NonCompliance.class);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get dao", e);
		}
		return (NonComplianceHelper) instance;
	}
	
	public static void putListToBundle(final DataBundle bundle, final List<NonCompliance> nonComplianceList) {
		bundle.putList(TABLE_NAME, nonComplianceList);
	}
	
	public static List<NonCompliance> getListFromBundle(final DataBundle bundle) {
		return (List<NonCompliance>) bundle.getList(TABLE_NAME);
	}
	
	public List<NonCompliance> get(QTemplate qTemplate) {
		String columnQTemplateId = "QTemplateID";
		// Selects NonCompliance rows whose QuestionID is among the QuestionIDs of Question rows
		// with this template's QTemplateID; the id is concatenated straight into the text.
		String SQL = SqlQueryHelper.selectAll(TABLE_NAME) + " WHERE QuestionID IN (" +
				SqlQueryHelper.select("Question", new String[]{"QuestionID"}) + " WHERE " +
				columnQTemplateId + " = " + qTemplate.qTemplateId + ")";
		try {
			// The raw row mapper turns each result row into a NonCompliance entity.
			return queryRaw(SQL, getRawRowMapper()).getResults();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Reached only after a SQLException, so null here means failure, not an empty result.
		return null;
	}

	/**
	 * Results are sorted by NonComplianceText ascending; e.g. questionId 12 with categoryId 0
	 * returns all of question 12's templates, while categoryId 5 returns only those in category 5.
	 */
	public List<NonCompliance> getByQuestionIdAndCategory(long questionId, long categoryId) {
		try {
			QueryBuilder<NonCompliance, Long> queryBuilder = queryBuilder().orderBy(COLUMN_NON_COMPLIANCE_TEXT, true);
			Where<NonCompliance, Long> where = queryBuilder.where();
			where.eq(COLUMN_QUESTION_ID, questionId);
			// 0 and -2 mean no category filter
			if (categoryId != 0L && categoryId != -2L) {
				where.and().eq(COLUMN_CATEGORY_ID, categoryId);
			}

			return where.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot getByAuditQuestionId noncompliance", e);
		}
	}

	/**
	 * Returns the question's non-compliance templates, filtered by the finding's
	 * category unless the finding has no category or the "none" category.
	 */
	public List<NonCompliance> select(AuditQuestion question, Finding finding) {
		// A null finding, a null category id or the fixed category id skips the category filter;
		// e.g. for question 9 and a finding in category "abc" only category "abc" templates come
		// back, while a finding without a category gets all of question 9's templates.
		QueryBuilder<NonCompliance, Long> queryBuilder = queryBuilder();
		Where<NonCompliance, Long> where = queryBuilder.where();
		try {
			where.eq(COLUMN_QUESTION_ID, question.questionId).query();
			if (finding != null && finding.findingCategoryId != null && !"7743cf90-dd11-4be9-b915-41cc047bc062".equals(finding.findingCategoryId)) {
				where.and().eq(COLUMN_CATEGORY_ID, finding.findingCategoryId);
			}
			// Ordering is set on the builder after the where clause but still applies, because
			// where.query() runs through that same builder.
			queryBuilder.orderBy(COLUMN_NON_COMPLIANCE_TEXT, true);
			return where.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot getByAuditQuestionId noncompliance", e);
		}
	}

	/**
	 * Matches rows whose QuestionID is null, using the same category rule as select but with no
	 * ordering.
	 */
	public List<NonCompliance> getTemplatesWithoutQuestion(Finding finding) {
		QueryBuilder<NonCompliance, Long> queryBuilder = queryBuilder();
		Where<NonCompliance, Long> where = queryBuilder.where();
		try {
			where.isNull(COLUMN_QUESTION_ID);
			if (finding != null && finding.findingCategoryId != null && !"7743cf90-dd11-4be9-b915-41cc047bc062".equals(finding.findingCategoryId)) {
				where.and().eq(COLUMN_CATEGORY_ID, finding.findingCategoryId);
			}
			return where.query();
		} catch (SQLException e) {
			throw new IllegalStateException("cannot get finding templates", e);
		}
	}

	/**
	 * Deletes every row whose QuestionID is in the given list in one statement.
	 */
	public void deleteByQuestionIds(List<Long> questionIds) {
		DeleteBuilder<NonCompliance, Long> deleteBuilder = deleteBuilder();
		try {
			deleteBuilder.where().in(COLUMN_QUESTION_ID, questionIds);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			throw new IllegalStateException("cannot delete NonCompliance entries", e);
		}
	}

	public List<NonCompliance> getAllAutoRaisedForQuestionWithID(long questionID) {
		// Returns question rows with AutoRaise = 1, leaving out any listed as a DefaultFindingID
		// for an answer of that question, ordered by NonComplianceID; e.g. if question 7's answer
		// 71 has default finding 300, auto-raised templates 300 and 301 yield only 301.
		String SQL = "SELECT * FROM NonCompliance WHERE QuestionID = " + questionID + " AND AutoRaise = 1 AND NonComplianceID NOT IN (SELECT DefaultFindingID FROM AnswerDefaultFinding WHERE AnswerID IN (SELECT AnswerID FROM Answer WHERE QuestionID = " + questionID + ")) ORDER BY NonComplianceID";
		try {
			return queryRaw(SQL, getRawRowMapper()).getResults();
		} catch (SQLException e) {
			throw new IllegalStateException("Can't query AutoRaised NonCompliance based on questionId", e);
		}
	}

	public List<NonCompliance> getDefaultAutoRaisedForAnswerWithID(long answerID) {
		// Returns templates of the answer's question that AnswerDefaultFinding lists for that
		// answer, without checking AutoRaise; e.g. answer 71 with default finding 300 yields
		// template 300.
		String SQL = "SELECT * FROM NonCompliance WHERE QuestionID = (SELECT QuestionID FROM Answer WHERE AnswerID = " + answerID + ") AND NonComplianceID IN (SELECT DefaultFindingID FROM AnswerDefaultFinding Where AnswerID = " + answerID + ")";
		try {
			return queryRaw(SQL, getRawRowMapper()).getResults();
		} catch (SQLException e) {
			throw new IllegalStateException("Can't query AutoRaised NonCompliance based on answerId", e);
		}
	}
}
