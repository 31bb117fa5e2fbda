/*
 * Reads and bulk-deletes answer class category rows, keyed by Long, through a singleton DAO
 * created on first use from HelperFactory's connection source. getByAnswer lists the rows for one
 * answer id. deleteByAnswerIds removes every row whose AnswerID is in a given list, using one
 * prepared DELETE. Both convert SQLException into IllegalStateException, so callers see only
 * unchecked failures.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.AnswerClassCategory;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AnswerClassCategoryHelper extends CMOBaseDaoImpl<AnswerClassCategory, Long> {
    /**
     * Held as the raw base type; only getInstance writes it, and only under the class lock.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Singleton pattern
     */
    private AnswerClassCategoryHelper(ConnectionSource connectionSource, Class<AnswerClassCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized AnswerClassCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AnswerClassCategoryHelper(HelperFactory.getHelper().getConnectionSource(), AnswerClassCategory.class);
            } catch (SQLException exception) {
                throw new IllegalStateException("cannot create DAO", exception);
            }
        }
        return (AnswerClassCategoryHelper)instance;
    }

    public List<AnswerClassCategory> getByAnswer(long answerID) {
        try {
            // Returns an empty list, not null, when the answer has no category rows.
            return queryBuilder().where().eq("AnswerID", answerID).query();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot get AnswerClassCategory entries by answer", exception);
        }
    }

    public void deleteByAnswerIds(List<Long> answerIds) {
        DeleteBuilder<AnswerClassCategory, Long> deleteBuilder = deleteBuilder();
        try {
            Where<AnswerClassCategory, Long> where = deleteBuilder.where();
            where.in("AnswerID", answerIds);

            // The where clause is prepared into one statement and run once, so all listed answers
            // are cleared in a single DELETE rather than row by row.
            PreparedDelete<AnswerClassCategory> prepareDelete = deleteBuilder.prepare();
            delete(prepareDelete);
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot delete AnswerClassCategory entries", exception);
        }
    }
}
