/*
 * Lazily builds one shared, Long-keyed DAO for QuestionActionCategory rows, reached only through
 * getInstance because the constructor is private. It deletes the rows of many questions at once
 * with an IN filter on QuestionID, and lists the rows of one question with an equality filter.
 * Each SQLException is wrapped in an unchecked IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QuestionActionCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Database helper class used to manage the QuestionActionCategory table in a database.
 *
 */
public class QuestionActionCategoryHelper extends CMOBaseDaoImpl<QuestionActionCategory, Long> {
    /**
     * Cached DAO, null until construction succeeds; a failed attempt is retried by the next
     * getInstance.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized QuestionActionCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionActionCategoryHelper(HelperFactory.getHelper()
                        .getConnectionSource(), QuestionActionCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QuestionActionCategoryHelper) instance;
    }

    private QuestionActionCategoryHelper(ConnectionSource connectionSource,
                                   Class<QuestionActionCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void deleteByQuestionIds(List<Long> qQuestionIds) {
        DeleteBuilder<QuestionActionCategory, Long> deleteBuilder = deleteBuilder();
        try {
            // IN over the given IDs removes the rows of all listed questions in one statement, so
            // [4, 8] deletes the rows whose QuestionID is 4 or 8.
            deleteBuilder.where().in("QuestionID", qQuestionIds);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QuestionActionCategory entries", e);
        }
    }

    public List<QuestionActionCategory> selectForQID(long qQuestionId) {
        List<QuestionActionCategory> resultList;
        QueryBuilder<QuestionActionCategory, Long> queryBuilder = queryBuilder();

        try {
            // The filter is set on the builder's where before query runs, so the query uses
            // QuestionID = ? and returns an empty list when the question has no rows.
            queryBuilder.where().eq("QuestionID", qQuestionId);
            resultList = queryBuilder.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QTemplateActionCategory entries", e);
        }

        return resultList;
    }
}
