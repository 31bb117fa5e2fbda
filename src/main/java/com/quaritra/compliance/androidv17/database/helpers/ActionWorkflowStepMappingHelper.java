/*
 * Looks up the step mapping for a status id and a workflow id through a singleton DAO keyed by
 * Integer. The DAO is created lazily under the class lock, with its ORMLite object cache turned
 * off. getMapping requires both columns to match and returns the first row found, or null when
 * there is none; a database error becomes an IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStepMapping;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ActionWorkflowStepMappingHelper extends CMOBaseDaoImpl<ActionWorkflowStepMapping, Integer> {
    private static CMOBaseDaoImpl instance;

    /**
     * Singleton pattern
     */
    private ActionWorkflowStepMappingHelper(ConnectionSource connectionSource, Class<ActionWorkflowStepMapping> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized ActionWorkflowStepMappingHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ActionWorkflowStepMappingHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowStepMapping.class);
                // Turned off before getInstance returns, while still inside the synchronized
                // method.
                instance.setObjectCache(false);
            } catch (SQLException exception) {
                throw new IllegalStateException("cannot create DAO", exception);
            }
        }
        return (ActionWorkflowStepMappingHelper)instance;
    }

    public ActionWorkflowStepMapping getMapping(long actionStatusID, String actionWorkflowID) {
        // The same Where object supplies both clauses and their conjunction.
        Where<ActionWorkflowStepMapping, Integer> where = queryBuilder().where();
        try {
            // Both conditions must hold. For example, status 5 with workflow "W1" matches only
            // rows that hold 5 and "W1" together; if several match, the first is returned.
            return where.and(
                   where.eq("ActionStatusID", actionStatusID),
                   where.eq("ActionWorkflowID", actionWorkflowID)
            ).queryForFirst();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot get ActionWorkflowStepMapping entries");
        }
    }
}
