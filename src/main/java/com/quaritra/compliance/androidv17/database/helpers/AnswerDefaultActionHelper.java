/*
 * Accesses the default actions attached to answers through a lazily created singleton DAO keyed by
 * Integer. There are two reads: all default actions of an answer, and only the first one for an
 * answer id. Both reads catch SQLException, print the stack trace and return null, so callers must
 * check for null as well as for an empty list. deleteByAnswerIds removes the rows for a list of
 * answer ids in one statement and throws IllegalStateException if it fails.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.AnswerDefaultAction;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AnswerDefaultActionHelper extends CMOBaseDaoImpl<AnswerDefaultAction, Integer> {
    private static CMOBaseDaoImpl instance;

    /**
     * Singleton pattern
     */
    private AnswerDefaultActionHelper(ConnectionSource connectionSource, Class<AnswerDefaultAction> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AnswerDefaultActionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AnswerDefaultActionHelper(HelperFactory.getHelper().getConnectionSource(), AnswerDefaultAction.class);
            } catch (SQLException exception) {
                throw new IllegalStateException("cannot create DAO", exception);
            }
        }
        return (AnswerDefaultActionHelper)instance;
    }

    public List<AnswerDefaultAction> getByAnswer(Answer answer) {
        try {
            // Uses the answerId field of the given Answer, so a null answer throws
            // NullPointerException before any query runs.
            return queryBuilder().where().eq("AnswerID", answer.answerId).query();
        } catch (SQLException exception) {
            exception.printStackTrace();
            // Here null means the query failed, while an empty list means the answer has no
            // default actions.
            return null;
        }
    }

    public void deleteByAnswerIds(List<Long> answerIds) {
        DeleteBuilder<AnswerDefaultAction, Integer> deleteBuilder = deleteBuilder();

        try {
            Where<AnswerDefaultAction, Integer> where = deleteBuilder.where();
            where.in("AnswerID", answerIds);

            PreparedDelete<AnswerDefaultAction> prepareDelete = deleteBuilder.prepare();
            // One prepared DELETE covers all listed ids; for example, [12, 15] removes the default
            // actions of both answers.
            delete(prepareDelete);
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot delete AnswerDefaultAction entries", exception);
        }
    }

    public AnswerDefaultAction getDefaultActionByAnswerId(long answerID) {
        try {
            // When an answer has several default actions, only the first row returned comes back;
            // when it has none, the result is null.
            return queryBuilder().where().eq("AnswerID", answerID).queryForFirst();
        } catch (SQLException exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
