/*
 * Serves ActionWorkflowRuleQTemplate rows, keyed by Integer, from a single lazily created ORMLite
 * DAO. The DAO is built on the first getInstance call from HelperFactory's connection source and
 * reused afterwards. getByActionWorkflowRule lists the templates for one rule id, and a database
 * error becomes an IllegalStateException instead of a checked exception.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleQTemplate;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowRuleQTemplateHelper extends CMOBaseDaoImpl<ActionWorkflowRuleQTemplate, Integer> {
    /**
     * Stays null until the first successful construction and is held as the raw base class, so
     * getInstance must cast it.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Singleton pattern
     */
    public static synchronized ActionWorkflowRuleQTemplateHelper getInstance() {
        // The check and the assignment both run under the class lock, which keeps the instance
        // single.
        if (instance == null) {
            try {
                instance = new ActionWorkflowRuleQTemplateHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleQTemplate.class);
            } catch (SQLException exception) {
                // A failed build leaves the field null, so a later call can retry.
                throw new IllegalStateException("cannot create DAO", exception);
            }
        }
        return (ActionWorkflowRuleQTemplateHelper)instance;
    }


    private ActionWorkflowRuleQTemplateHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleQTemplate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<ActionWorkflowRuleQTemplate> getByActionWorkflowRule(String actionWorkflowRuleId) {
        try {
            // Matches on the ActionWorkflowRuleID column; a rule with no templates yields an empty
            // list, not null.
            return queryBuilder().where()
                    .eq("ActionWorkflowRuleID", actionWorkflowRuleId)
                    .query();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot get ActionWorkflowRuleActionCategory entries", exception);
        }
    }
}
