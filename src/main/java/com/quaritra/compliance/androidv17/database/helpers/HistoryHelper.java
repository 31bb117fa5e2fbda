/*
 * Gives shared, lazily built access to history rows keyed by string, and finds the history entries
 * of one action. Callers start at getInstance. getHistoryByActionId then returns the rows whose
 * ObjectGuidID equals the action's actionId and turns a query failure into IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.History;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class HistoryHelper extends CMOBaseDaoImpl<History, String> {
    /**
     * Null until getInstance first succeeds, then cast back to HistoryHelper on each return.
     */
    private static CMOBaseDaoImpl instance = null;

    private HistoryHelper(ConnectionSource connectionSource, Class<History> modelClass) throws SQLException {
        super(connectionSource, modelClass);
    }

    public static synchronized HistoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new HistoryHelper(HelperFactory.getHelper().getConnectionSource(), History.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return ((HistoryHelper) instance);
    }


    /**
     * The action must not be null, since its actionId is read. An action with no history yields an
     * empty list. Only eq and query sit inside the try, as those are the calls here that declare
     * SQLException.
     */
    public List<History> getHistoryByActionId(Action action) {
        Where<History, String> where = queryBuilder().where();
        try {
            where.eq("ObjectGuidID", action.actionId);
            return where.query();
        } catch (SQLException e) {
            throw new IllegalStateException("Cant query standalone attachment", e);
        }
    }
}
