/*
 * Serves workflow transitions, keyed by String, from a lazily created singleton DAO. getByFromStep
 * lists the transitions that leave a step by matching its actionWorkflowStepId against FromStepID,
 * and getById returns a single transition. Together with ActionWorkflowStepHelper.getByTransition,
 * which follows toStepId, this lets a caller move from a step to each step it can reach. SQL
 * failures become IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowTransition;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowTransitionHelper extends CMOBaseDaoImpl<ActionWorkflowTransition, String> {
    private static CMOBaseDaoImpl instance;

    /**
     * Singleton pattern
     */
    private ActionWorkflowTransitionHelper(ConnectionSource connectionSource, Class<ActionWorkflowTransition> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized ActionWorkflowTransitionHelper getInstance() {
        if (instance == null) {
            try {
                // Built once from HelperFactory's connection source; a failure leaves the field
                // null so a later call retries.
                instance = new ActionWorkflowTransitionHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowTransition.class);
            } catch (SQLException exception) {
                throw new IllegalStateException("cannot create DAO", exception);
            }
        }
        return (ActionWorkflowTransitionHelper)instance;
    }

    public List<ActionWorkflowTransition> getByFromStep(ActionWorkflowStep fromStep) {
        try {
            // The id is read from the step object, so fromStep must be non-null; a step with no
            // outgoing transitions yields an empty list.
            return queryBuilder().where()
                   .eq("FromStepID", fromStep.actionWorkflowStepId)
                   .query();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot get ActionWorkflowTransitions", exception);
        }
    }

    public ActionWorkflowTransition getById(String actionWorkflowTransitionID) {
        try {
            // Filters on the id column with a where clause and returns the first match, or null
            // when the id is unknown.
            return queryBuilder().where()
                    .eq("ActionWorkflowTransitionID", actionWorkflowTransitionID)
                    .queryForFirst();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot get ActionWorkflowTransitions", exception);
        }
    }
}
