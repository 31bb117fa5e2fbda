/*
 * Lazily builds one shared DAO for QuestionComments rows, reached only through getInstance because
 * the constructor is private. It deletes the comments of a list of questions in one statement and
 * reads the comments of a single question, both keyed on QuestionID. Each SQLException is
 * converted into an unchecked IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QuestionComments;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Database helper class used to manage the QuestionComments table in a database.
 */
public class QuestionCommentsHelper extends CMOBaseDaoImpl<QuestionComments, Integer> {
    /**
     * Null until getInstance first succeeds; a failed construction leaves it null for a retry on
     * the next call.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized QuestionCommentsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionCommentsHelper(HelperFactory.getHelper()
                        .getConnectionSource(), QuestionComments.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QuestionCommentsHelper) instance;
    }

    private QuestionCommentsHelper(ConnectionSource connectionSource, Class<QuestionComments> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public void deleteByQuestionIds(List<Long> qQuestionIds) {
        DeleteBuilder<QuestionComments, Integer> deleteBuilder = deleteBuilder();
        try {
            // IN over the list removes the comments of every listed question at once, so [2, 9]
            // clears the comments of both questions.
            deleteBuilder.where().in("QuestionID", qQuestionIds);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QuestionComments entries", e);
        }
    }

    public List<QuestionComments> getQuestionCommentsForId(long qQuestionId) {
        List<QuestionComments> commentsList;

        try {
            // Returns the matching rows in database order, or an empty list when the question has
            // no comments.
            commentsList = queryBuilder().where().eq("QuestionID", qQuestionId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get QuestionComments", e);
        }

        return commentsList;
    }
}
