/*
 * Serves ActionStatusFilterItem rows through a single shared ORMLite DAO, built on the first
 * getInstance call. Its one query, visible only inside this package, returns the items whose
 * ActionStatusID is positive.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionStatusFilterItem;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionStatusFilterItemHelper extends CMOBaseDaoImpl<ActionStatusFilterItem, String> {

    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;
    private static final String COLUMN_ACTION_STATUS_ID = "ActionStatusID";

    /**
     * Synchronized lazy construction; a failed attempt leaves instance null so later calls retry,
     * wrapping the SQLException in IllegalStateException.
     */
    public static synchronized ActionStatusFilterItemHelper getInstance() {

        if(instance == null) {
            try {
                instance =  new ActionStatusFilterItemHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionStatusFilterItem.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionStatusFilterItemHelper)instance;
    }

    // private constructor for singleton assignment
    private ActionStatusFilterItemHelper(ConnectionSource connectionSource,
                             Class<ActionStatusFilterItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Keeps only rows with ActionStatusID greater than 0, so IDs of 0 or below are dropped;
     * package-private, so only classes in this package can call it.
     */
    List<ActionStatusFilterItem> getActionStatuses()
    {
        try {
            return queryBuilder().where().gt(COLUMN_ACTION_STATUS_ID, 0).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get statuses", e);
        }
    }
}
