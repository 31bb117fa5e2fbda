/*
 * Provides the ActionStatusFilter DAO as a lazily built singleton and moves a single filter in and
 * out of a DataBundle under one fixed key. getStatusFilters reads the table, while the two static
 * bundle methods touch no database and work as a pair: whatever putObjectToBundle stores,
 * getObjectFromBundle reads back.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionStatusFilter;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionStatusFilterHelper extends CMOBaseDaoImpl<ActionStatusFilter, String> {

    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;
    private static final String COLUMN_ACTION_STATUS_FILTER_ID = "ActionStatusFilterID";

    /**
     * Synchronized so only one DAO is built; on SQLException the field stays null and the error is
     * rethrown unchecked.
     */
    public static synchronized ActionStatusFilterHelper getInstance() {

        if(instance == null) {
            try {
                instance =  new ActionStatusFilterHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionStatusFilter.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionStatusFilterHelper)instance;
    }

    // private constructor for singleton assignment
    private ActionStatusFilterHelper(ConnectionSource connectionSource,
                             Class<ActionStatusFilter> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    public List<ActionStatusFilter> getStatusFilters()
    {
        try {
            // Returns every row except those whose ActionStatusFilterID equals the empty string;
            // under SQL comparison rules a NULL ID also fails the NOT condition and is left out.
            return queryBuilder().where().not().eq(COLUMN_ACTION_STATUS_FILTER_ID, "").query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get status filter", e);
        }
    }

    // static method to store ActionStatusFilter in DataBundle
    // with key "ActionStatusFilter"
    public static void putObjectToBundle(DataBundle bundle, ActionStatusFilter filter) {
        bundle.putObject("ActionStatusFilter", filter);
    }

    // static method to retrieve ActionStatusFilter from DataBundle
    // with key "ActionStatusFilter"
    public static ActionStatusFilter getObjectFromBundle(DataBundle bundle) {
        // A null result passes the cast unchanged; an object of another type stored under the same
        // key would throw ClassCastException here.
        return (ActionStatusFilter) bundle.getObject("ActionStatusFilter");
    }
}
