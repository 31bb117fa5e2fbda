/*
 * Lazily builds one shared DAO for QuestionAuditeeType rows, reached only through getInstance
 * because the constructor is private. It lists the rows of one question and deletes the rows of a
 * list of questions, both filtered on the QuestionID column. Any SQLException becomes an unchecked
 * IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.QuestionAuditeeType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Database helper class used to manage the QuestionAuditeeType table in a database.
 *
 */
public class QuestionAuditeeTypeHelper extends CMOBaseDaoImpl<QuestionAuditeeType, Integer> {
    /**
     * Cached DAO, null until the first successful getInstance; if construction throws it stays
     * null, and the next call retries.
     */
    private static CMOBaseDaoImpl instance = null;

    public static synchronized QuestionAuditeeTypeHelper getInstance() {
        if (instance == null) {
            try {
                instance = new QuestionAuditeeTypeHelper(HelperFactory.getHelper()
                        .getConnectionSource(), QuestionAuditeeType.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }

        return (QuestionAuditeeTypeHelper) instance;
    }

    private QuestionAuditeeTypeHelper(ConnectionSource connectionSource,
                                Class<QuestionAuditeeType> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Retrieves a list of auditee types for question id.
     *
     * @param questionId - the question id
     *
     * @return List<QuestionAuditeeType> - a list of auditee types
     */
    public List<QuestionAuditeeType> getForQuestion(long questionId) {
        try {
            // Equality on QuestionID, so a question with no auditee types gives an empty list
            // rather than null.
            return queryBuilder().where().eq("QuestionID", questionId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get question auditee type by question id", e);
        }
    }

    public void deleteByQuestionIds(List<Long> qQuestionIds) {
        DeleteBuilder<QuestionAuditeeType, Integer> deleteBuilder = deleteBuilder();
        try {
            // One DELETE with QuestionID IN (...) covers every listed question, so [5, 6] removes
            // the rows of both; the returned row count is dropped.
            deleteBuilder.where().in("QuestionID", qQuestionIds);
            delete(deleteBuilder.prepare());
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete QuestionAuditeeType entries", e);
        }
    }
}
