/*
 * Holds the shared DAO for QuestionQCategory rows, created lazily under the class lock from
 * HelperFactory's connection source. It reads the rows of all questions in a template with a raw
 * IN subquery over Question and deletes rows in bulk by question ids. The read prints failures and
 * returns null, while the delete throws IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.QuestionQCategory;
import com.quaritra.compliance.androidv17.sql.SqlQueryHelper;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class QuestionQCategoryHelper extends CMOBaseDaoImpl<QuestionQCategory, Integer> {

    private static CMOBaseDaoImpl instance;

    private QuestionQCategoryHelper(ConnectionSource connectionSource, Class<QuestionQCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized QuestionQCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionQCategoryHelper(HelperFactory.getHelper().getConnectionSource(), QuestionQCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (QuestionQCategoryHelper) instance;
    }

    /**
     * Reads qTemplateId from the template, so the argument must be non-null; a template id of 42
     * gives "... WHERE QuestionID IN (... WHERE QTemplateID = 42)", and callers must check for the
     * null returned after an SQLException.
     */
    public List<QuestionQCategory> get(QTemplate template) {
        String getQuestionQCategoryForTemplateId = SqlQueryHelper.selectAll("QuestionQCategory")
                + " WHERE " + "QuestionID" + " IN ("
                + SqlQueryHelper.select("Question", new String[]{"QuestionID"})
                + " WHERE " + "QTemplateID" + " = " + template.qTemplateId
                + ")";
        try {
            return queryRaw(getQuestionQCategoryForTemplateId, getRawRowMapper()).getResults();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One statement removes all rows for the listed questions; the deleted-row count is discarded.
     */
    public void deleteByQuestionIds(List<Long> questionIds) {
        DeleteBuilder<QuestionQCategory, Integer> deleteBuilder = deleteBuilder();
        try {
            deleteBuilder.where().in("QuestionID", questionIds);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QuestionQCategory entries", e);
        }
    }

}
