/*
 * Returns the ActionWorkflowRuleGroup rows for one workflow rule through a single Integer-keyed
 * DAO. getInstance creates it on the first call from HelperFactory's connection source, and each
 * later call reuses it.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleGroup;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowRuleGroupHelper extends CMOBaseDaoImpl<ActionWorkflowRuleGroup, Integer> {
    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized so two threads cannot create separate DAOs; a failure leaves the field null for
     * a retry.
     */
    public static synchronized ActionWorkflowRuleGroupHelper getInstance() {

        if (instance == null) {
            try {
                instance = new ActionWorkflowRuleGroupHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionWorkflowRuleGroup.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionWorkflowRuleGroupHelper) instance;
    }

    // private constructor for singleton assignment
    private ActionWorkflowRuleGroupHelper(ConnectionSource connectionSource,
                                              Class<ActionWorkflowRuleGroup> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Selects rows by ActionWorkflowRuleID, returning an empty list when there are none and
     * wrapping SQLException in IllegalStateException.
     */
    public List<ActionWorkflowRuleGroup> getByActionWorkflowRule(final String actionWorkflowRuleId) {
        try {
            return queryBuilder().where().eq("ActionWorkflowRuleID", actionWorkflowRuleId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get ActionWorkflowRuleGroup entries", e);
        }
    }

}
