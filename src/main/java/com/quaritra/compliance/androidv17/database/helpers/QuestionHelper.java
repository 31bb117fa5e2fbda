/*
 * Central DAO for Question rows: looks questions up by template, section or id, counts them,
 * searches their text, finds question ids that actions or findings reference but the Question
 * table lacks, and deletes a template's questions. It also passes a question or question list
 * through a DataBundle under the "Question" key. The instance is created lazily under the class
 * lock, though the public constructor also lets callers build their own. Error handling varies per
 * method: some throw IllegalStateException, others print the trace and fall back to null, 0 or
 * false.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class QuestionHelper extends CMOBaseDaoImpl<Question, Long> {

    private static CMOBaseDaoImpl instance;

    public QuestionHelper(ConnectionSource connectionSource, Class<Question> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized QuestionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionHelper(HelperFactory.getHelper().getConnectionSource(), Question.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (QuestionHelper) instance;
    }

    /**
     * The object and the list both use the key "Question", each through DataBundle's own object or
     * list methods; getListFromBundle casts unchecked, so the list must have been stored as
     * questions.
     */
    public static void putObjectToBundle(DataBundle dataBundle, Question question) {
        dataBundle.putObject("Question", question);
    }

    public static Question getObjectFromBundle(DataBundle dataBundle) {
        return (Question) dataBundle.getObject("Question");
    }

    public static void putListToBundle(DataBundle dataBundle, List<Question> list) {
        dataBundle.putList("Question", list);
    }

    public static List<Question> getListFromBundle(DataBundle dataBundle) {
        return (List<Question>) dataBundle.getList("Question");
    }

    public List<Question> getForQTemplate(long qTemplateId) {
        try {
            return queryBuilder().where().eq("QTemplateID", qTemplateId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }
    }

    /**
     * Filters on both template and section; on SQLException it returns null rather than an empty
     * list.
     */
    public List<Question> getForQTemplateAndQSection(long qTemplateID, long qSectionID) {
        try {
            return  queryBuilder().where().eq("QTemplateID", qTemplateID).and().eq("QSectionID",qSectionID).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts the template's questions in SQL without loading them; a failed query also gives 0,
     * indistinguishable from an empty template.
     */
    public long getQuestionNumber(long qTemplateId){
        try {
            return queryBuilder().where().eq("QTemplateID", qTemplateId).countOf();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public List<Question> getQuestions (long qSectionID) {
        try {
            return queryBuilder().where().eq("QSectionID", qSectionID).query();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }
    }

    /**
     * Uses a count rather than a list, so no rows are loaded; false also results from a failed
     * query.
     */
    public boolean isContainsQuestion(long qSectionID) {
        try {
            return queryBuilder().where().eq("QSectionID", qSectionID).countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Question ids referenced by actions or findings that are missing from the Question table
    public List<Long> getMissingQuestionsId() {
        // Declaring the single column as LONG makes each result array hold a Long, which is what
        // lets the cast in the loop succeed.
        DataType[] resultColumnTypes = {DataType.LONG};
        GenericRawResults<Object[]> rawResults;
        try {
            rawResults = queryRaw(getQueryForMissingQuestions(), resultColumnTypes);
        } catch (SQLException e) {
            throw new IllegalStateException("cannot query missing questions id", e);
        }
        List<Long> result = new ArrayList<>();
        if (rawResults == null) {
            return result;
        }
        for (Object[] resultArray : rawResults) {
            result.add((Long) resultArray[0]);
        }
        return result;
    }

    /**
     * Removes only Question rows of the template; the link tables keyed by QuestionID are not
     * touched here.
     */
    public void deleteByTemplate(long qTemplateId) {
        DeleteBuilder<Question, Long> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().eq("QTemplateID", qTemplateId);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete Question entries", e);
        }
    }

    private String getQueryForMissingQuestions() {
        StringBuilder result = new StringBuilder();
        // UNION merges the two selects and drops duplicates, so an id missing from Question but
        // referenced by both an action and a finding appears once; rows with no QuestionID are
        // excluded from both sides.
        result.append("SELECT DISTINCT(QuestionID) FROM Actions\n")
                .append("WHERE QuestionID IS NOT NULL AND QuestionID NOT IN (\n")
                .append("   \tSELECT QuestionID FROM Question)\n")
                .append("UNION\n")
                .append("SELECT QuestionID FROM Findings\n")
                .append("WHERE QuestionID IS NOT NULL AND QuestionID NOT IN (\n")
                .append("   \tSELECT QuestionID FROM Question)\n");
        return result.toString();
    }

    public List<Question> searchInQuestionsWithStr(String searchStr) {
        StringBuilder result = new StringBuilder();
        // The term is bound as a parameter and wrapped in %, so "fire" becomes "%fire%" and
        // matches anywhere in QuestionText; a % or _ typed by the user still acts as a LIKE
        // wildcard.
        result.append("SELECT * FROM Question WHERE QuestionText LIKE ?");
        try {
            return queryRaw(result.toString(), getRawRowMapper(), "%" + searchStr + "%").getResults();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }
    }

    /**
     * Requires an existing question: queryForFirst returns null when no row matches, and reading
     * qTemplateId then throws NullPointerException, which is not wrapped.
     */
    public long getQTemplateByQuestionID (long questionID) {
        try {
            return queryBuilder().where().eq("QuestionID", questionID).queryForFirst().qTemplateId;
        } catch (SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }
    }

    /**
     * Same precondition as getQTemplateByQuestionID: an unknown id ends in NullPointerException.
     */
    public String getQuestionByQuestionID (long questionID) {
        try {
            return queryBuilder().where().eq("QuestionID", questionID).queryForFirst().questionText;
        } catch (SQLException e) {
            throw new IllegalStateException("Can't load templates of questions", e);
        }
    }

}
