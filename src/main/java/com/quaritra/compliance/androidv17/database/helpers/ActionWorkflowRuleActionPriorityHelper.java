/*
 * Fetches the ActionWorkflowRuleActionPriority rows linked to one workflow rule through a single
 * Integer-keyed DAO. getInstance builds the DAO from HelperFactory's connection source on the
 * first call and returns the same object afterwards, and the query filters by the
 * ActionWorkflowRuleID column.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleActionPriority;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowRuleActionPriorityHelper extends CMOBaseDaoImpl<ActionWorkflowRuleActionPriority, Integer> {
    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized check-then-create; when the constructor throws, the field stays null and the
     * next call retries.
     */
    public static synchronized ActionWorkflowRuleActionPriorityHelper getInstance() {

        if(instance == null) {
            try {
                instance =  new ActionWorkflowRuleActionPriorityHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionWorkflowRuleActionPriority.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionWorkflowRuleActionPriorityHelper)instance;
    }

    // private constructor for singleton assignment
    private ActionWorkflowRuleActionPriorityHelper(ConnectionSource connectionSource,
                                              Class<ActionWorkflowRuleActionPriority> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Matches rows on ActionWorkflowRuleID only; no rows gives an empty list, and a database error
     * is rethrown as IllegalStateException.
     */
    public List<ActionWorkflowRuleActionPriority> getByActionWorkflowRule(final String actionWorkflowRuleId)
    {
        try {
            return queryBuilder().where().eq("ActionWorkflowRuleID", actionWorkflowRuleId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get ActionWorkflowRuleActionPriority entries", e);
        }
    }
}
