/*
 * Gives process-wide DAO access to ActionWorkflowRuleQTemplateClass rows, keyed by Integer,
 * through ORMLite. getInstance builds the one instance on its first call from the connection
 * source of HelperFactory.getHelper(), so that helper must be ready before then, and later calls
 * get the same object. getByActionWorkflowRule filters rows on the ActionWorkflowRuleID column and
 * wraps any SQLException in an unchecked IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleQTemplateClass;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowRuleQTemplateClassHelper extends CMOBaseDaoImpl<ActionWorkflowRuleQTemplateClass, Integer> {
    /**
     * Declared as the raw base type and shared by all callers; getInstance casts it back and is
     * the only code that writes it.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Singleton pattern
     */
    public static synchronized ActionWorkflowRuleQTemplateClassHelper getInstance() {
        // The method is synchronized on the class, so concurrent first calls still construct only
        // one DAO.
        if (instance == null) {
            try {
                instance = new ActionWorkflowRuleQTemplateClassHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowRuleQTemplateClass.class);
            } catch (SQLException exception) {
                // If construction fails, instance stays null, and the next getInstance call tries
                // again.
                throw new IllegalStateException("cannot create DAO", exception);
            }
        }
        return (ActionWorkflowRuleQTemplateClassHelper)instance;
    }


    private ActionWorkflowRuleQTemplateClassHelper(ConnectionSource connectionSource, Class<ActionWorkflowRuleQTemplateClass> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public List<ActionWorkflowRuleQTemplateClass> getByActionWorkflowRule(String actionWorkflowRuleId) {
        try {
            // Returns every row whose ActionWorkflowRuleID equals the given string, or an empty
            // list when none match.
            return queryBuilder().where()
                    .eq("ActionWorkflowRuleID", actionWorkflowRuleId)
                    .query();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot get ActionWorkflowRuleActionCategory entries", exception);
        }
    }
}
