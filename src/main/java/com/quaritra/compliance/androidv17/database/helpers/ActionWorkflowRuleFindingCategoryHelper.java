/*
 * Loads the ActionWorkflowRuleFindingCategory rows for one workflow rule through a single
 * Integer-keyed DAO. getInstance builds that DAO on first use from HelperFactory's connection
 * source and hands back the same object afterwards, and the one query filters on the
 * ActionWorkflowRuleID column.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleFindingCategory;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowRuleFindingCategoryHelper extends CMOBaseDaoImpl<ActionWorkflowRuleFindingCategory, Integer> {
    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized lazy creation; if the constructor throws, instance stays null and the
     * SQLException is wrapped in IllegalStateException.
     */
    public static synchronized ActionWorkflowRuleFindingCategoryHelper getInstance() {

        if (instance == null) {
            try {
                instance = new ActionWorkflowRuleFindingCategoryHelper(HelperFactory.getHelper().
                        getConnectionSource(), ActionWorkflowRuleFindingCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionWorkflowRuleFindingCategoryHelper) instance;
    }

    // private constructor for singleton assignment
    private ActionWorkflowRuleFindingCategoryHelper(ConnectionSource connectionSource,
                                             Class<ActionWorkflowRuleFindingCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);

    }

    /**
     * Equality filter on ActionWorkflowRuleID; an unmatched rule yields an empty list, and a query
     * error is rethrown unchecked.
     */
    public List<ActionWorkflowRuleFindingCategory> getByActionWorkflowRule(final String actionWorkflowRuleId) {
        try {
            return queryBuilder().where().eq("ActionWorkflowRuleID", actionWorkflowRuleId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get ActionWorkflowRuleFindingCategory entries", e);
        }
    }
}
