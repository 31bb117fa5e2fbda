/*
 * Handles the default findings linked to answers through a singleton DAO keyed by Integer, created
 * lazily under the class lock. getDefaultFindingByAnswerId returns all findings for one answer id;
 * if the query fails, it prints the stack trace and returns null. deleteByAnswerIds removes the
 * findings of several answers with one DELETE and throws IllegalStateException on error. The read
 * and the delete filter on the same COLUMN_ANSWER_ID constant.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AnswerDefaultFinding;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AnswerDefaultFindingHelper extends CMOBaseDaoImpl<AnswerDefaultFinding, Integer> {
    private static CMOBaseDaoImpl instance;

    /**
     * The single column name used by both the read and the delete, so a change here affects both.
     */
    private static final String COLUMN_ANSWER_ID = "AnswerID";

    /**
     * Singleton pattern
     */
    private AnswerDefaultFindingHelper(ConnectionSource connectionSource, Class<AnswerDefaultFinding> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AnswerDefaultFindingHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AnswerDefaultFindingHelper(HelperFactory.getHelper().getConnectionSource(), AnswerDefaultFinding.class);
            } catch (SQLException exception) {
                throw new IllegalStateException("cannot create DAO", exception);
            }
        }
        return (AnswerDefaultFindingHelper)instance;
    }

    public List<AnswerDefaultFinding> getDefaultFindingByAnswerId(long answerID) {
        try {
            // Returns every matching row as a list: empty when there are none, and null only after
            // a failed query.
            return queryBuilder().where().eq(COLUMN_ANSWER_ID, answerID).query();
        } catch (SQLException exception) {
            exception.printStackTrace();
            return null;
        }
    }

    public void deleteByAnswerIds(List<Long> answerIds) {
        DeleteBuilder<AnswerDefaultFinding, Integer> deleteBuilder = deleteBuilder();

        try {
            Where<AnswerDefaultFinding, Integer> where = deleteBuilder.where();
            where.in(COLUMN_ANSWER_ID, answerIds);

            PreparedDelete<AnswerDefaultFinding> prepareDelete = deleteBuilder.prepare();
            // The prepared delete runs as one statement for all the ids.
            delete(prepareDelete);
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot delete AnswerDefaultFinding entries", exception);
        }
    }
}
