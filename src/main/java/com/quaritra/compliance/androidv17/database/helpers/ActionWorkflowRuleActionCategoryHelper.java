/*
 * Fetches the ActionWorkflowRuleActionCategory rows that belong to one workflow rule, using a
 * single DAO with an Integer primary key. getInstance creates that DAO on first use from
 * HelperFactory's connection source, and getByActionWorkflowRule filters on the
 * ActionWorkflowRuleID column.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleActionCategory;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowRuleActionCategoryHelper extends CMOBaseDaoImpl<ActionWorkflowRuleActionCategory, Integer> {
    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized lazy creation; a SQLException leaves instance null for a retry and surfaces
     * unchecked as IllegalStateException.
     */
    public static synchronized ActionWorkflowRuleActionCategoryHelper getInstance() {

        if(instance == null) {
            try {
                instance =  new ActionWorkflowRuleActionCategoryHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionWorkflowRuleActionCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionWorkflowRuleActionCategoryHelper)instance;
    }

    // private constructor for singleton assignment
    private ActionWorkflowRuleActionCategoryHelper(ConnectionSource connectionSource,
                                              Class<ActionWorkflowRuleActionCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Returns an empty list when the rule has no rows; a SQLException becomes
     * IllegalStateException.
     */
    public List<ActionWorkflowRuleActionCategory> getByActionWorkflowRule(final String actionWorkflowRuleId)
    {
        try {
            return queryBuilder().where().eq("ActionWorkflowRuleID", actionWorkflowRuleId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get ActionWorkflowRuleActionCategory entries", e);
        }
    }
}
