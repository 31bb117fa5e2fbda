/*
 * Picks the default actions offered for an action, filtered by the action's category when one is
 * set. getInstance provides the shared DAO, and select chooses between a filtered query, the whole
 * table, or null, depending on the action passed in.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.StandaloneDefaultAction;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class StandaloneDefaultActionHelper extends CMOBaseDaoImpl<StandaloneDefaultAction, Long> {

    private static CMOBaseDaoImpl instance;

    /**
     * Dao singleton
     */
    public static synchronized StandaloneDefaultActionHelper getInstance() {
        if (instance == null) {
            try {
                instance = new StandaloneDefaultActionHelper(HelperFactory.getHelper().getConnectionSource(),
                        StandaloneDefaultAction.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (StandaloneDefaultActionHelper) instance;
    }

    /**
     * Constructor
     *
     * @param connectionSource database connection source
     * @param dataClass        entity class
     * @throws SQLException if the DAO cannot be created
     */
    private StandaloneDefaultActionHelper(ConnectionSource connectionSource, Class<StandaloneDefaultAction> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Selects standalone action by comparing action category identifier
     * @param action action
     * @return selected list
     */
    public List<StandaloneDefaultAction> select(Action action) {
        // Only null and -2 fall back to the full table. Any other category, -1 included, is
        // queried as CategoryID equal to it; for example, 7 returns rows with CategoryID 7. The
        // column here is CategoryID, not ActionCategoryID.
        if (action != null && action.actionCategoryId != null && action.actionCategoryId != -2) {
            try {
                return queryBuilder().where().eq("CategoryID", action.actionCategoryId).query();
            } catch (SQLException sqle) {
                throw new IllegalStateException(sqle);
            }
        } else if (action != null){
            return queryForAll();
        }
        // A null action yields null rather than an empty list, so callers must check the result
        // before iterating.
        return null;
    }
}
