/*
 * Gives access to ActionWorkflowRule rows through one lazily created DAO and overrides queryForAll
 * so that the rules come back sorted. Any caller of queryForAll on this helper therefore sees the
 * rules in ascending Priority order.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRule;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowRuleHelper extends CMOBaseDaoImpl<ActionWorkflowRule, String> {
    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized lazy creation; a constructor failure leaves instance null and is rethrown as
     * IllegalStateException.
     */
    public static synchronized ActionWorkflowRuleHelper getInstance() {

        if(instance == null) {
            try {
                instance =  new ActionWorkflowRuleHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionWorkflowRule.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionWorkflowRuleHelper)instance;
    }

    // private constructor for singleton assignment
    private ActionWorkflowRuleHelper(ConnectionSource connectionSource,
                                              Class<ActionWorkflowRule> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Sorts ascending by Priority, so a rule with Priority 1 comes before one with Priority 5; the
     * order among equal priorities is left to the database. The checked SQLException is rethrown
     * as IllegalStateException.
     */
    @Override
    public List<ActionWorkflowRule> queryForAll() {
        try {
            return queryBuilder().orderBy("Priority", true).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get rules", e);
        }
    }
}
