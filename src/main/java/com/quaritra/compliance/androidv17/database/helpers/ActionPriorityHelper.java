/*
 * Looks up ActionPriority rows by their ActionPriorityID through one shared ORMLite DAO, created
 * lazily by getInstance from HelperFactory's connection source. getByID returns the first matching
 * row or null.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionPriority;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ActionPriorityHelper extends CMOBaseDaoImpl<ActionPriority, String> {

    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;
    private static final String COLUMN_SEQ = "Seq";
    private static final String COLUMN_ACTION_PRIORITY_ID = "ActionPriorityID";

    /**
     * Synchronized lazy creation; a failed construction leaves instance null, so the next call
     * retries, and the SQLException surfaces as IllegalStateException.
     */
    public static synchronized ActionPriorityHelper getInstance() {

        if(instance == null) {
            try {
                instance =  new ActionPriorityHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionPriority.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionPriorityHelper)instance;
    }

    // private constructor for singleton assignment
    private ActionPriorityHelper(ConnectionSource connectionSource,
                             Class<ActionPriority> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Returns null both when no row matches and when the query throws, because the exception is
     * only printed, so a caller cannot tell the two cases apart.
     */
    public ActionPriority getByID(String actionPriorityID)
    {
        ActionPriority result = null;

        try {
            result = queryBuilder().where().eq(COLUMN_ACTION_PRIORITY_ID, actionPriorityID).queryForFirst();
        } catch (SQLException ignored) {
            ignored.printStackTrace();
        }

        return result;
    }
}
