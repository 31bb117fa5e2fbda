/*
 * Fetches the ActionWorkflowRuleQTemplateCategory rows linked to one workflow rule through a
 * single Integer-keyed DAO. getInstance builds the DAO from HelperFactory's connection source on
 * the first call, and getByActionWorkflowRule filters by the ActionWorkflowRuleID column.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleQTemplateCategory;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowRuleQTemplateCategoryHelper extends CMOBaseDaoImpl<ActionWorkflowRuleQTemplateCategory, Integer> {
    // singleton for guaranteeing only one instance
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized lazy creation; a failed attempt keeps instance null so the next call retries,
     * with the SQLException wrapped unchecked.
     */
    public static synchronized ActionWorkflowRuleQTemplateCategoryHelper getInstance() {

        if(instance == null) {
            try {
                instance =  new ActionWorkflowRuleQTemplateCategoryHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleQTemplateCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }

        return (ActionWorkflowRuleQTemplateCategoryHelper)instance;
    }

    // private constructor for singleton assignment
    private ActionWorkflowRuleQTemplateCategoryHelper(ConnectionSource connectionSource,
                                              Class<ActionWorkflowRuleQTemplateCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns all rows whose ActionWorkflowRuleID equals the argument, or an empty list when none
     * match; a query error becomes IllegalStateException.
     */
    public List<ActionWorkflowRuleQTemplateCategory> getByActionWorkflowRule(final String actionWorkflowRuleId)
    {
        try {
            return queryBuilder().where().eq("ActionWorkflowRuleID", actionWorkflowRuleId).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get ActionWorkflowRuleActionCategory entries", e);
        }
    }
}
