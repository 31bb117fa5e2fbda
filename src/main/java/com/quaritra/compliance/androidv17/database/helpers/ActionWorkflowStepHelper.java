/*
 * Reads workflow steps, keyed by a String id, through a lazily created singleton DAO whose ORMLite
 * object cache is switched off when it is built. Lookups return all steps ordered by
 * ActionStatusID ascending, the step for an action's workflow and status code, the target step of
 * a transition, and the ordered steps of one workflow. Two static methods store a step in a
 * DataBundle and read it back under the shared key "ActionWorkflowStep", so the writer and the
 * reader must both use them. Query failures surface as IllegalStateException.
 */
package com.quaritra.compliance.androidv17.database.helpers;

import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.database.CMOBaseDaoImpl;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class ActionWorkflowStepHelper extends CMOBaseDaoImpl<ActionWorkflowStep, String> {
    private static CMOBaseDaoImpl instance;

    /**
     * Singleton pattern
     */
    private ActionWorkflowStepHelper(ConnectionSource connectionSource, Class<ActionWorkflowStep> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public static synchronized ActionWorkflowStepHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ActionWorkflowStepHelper(HelperFactory.getHelper().getConnectionSource(), ActionWorkflowStep.class);
                // Caching is switched off right after construction, inside the same lock and
                // before the instance is returned.
                instance.setObjectCache(false);
            } catch (SQLException exception) {
                throw new IllegalStateException("cannot create DAO", exception);
            }
        }
        return (ActionWorkflowStepHelper)instance;
    }

    public static void putObjectToBundle(DataBundle bundle, ActionWorkflowStep step) {
        // The key must match the one read in getObjectFromBundle.
        bundle.putObject("ActionWorkflowStep", step);
    }

    public static ActionWorkflowStep getObjectFromBundle(DataBundle bundle) {
        // The cast throws ClassCastException if something other than a step was stored under this
        // key.
        return (ActionWorkflowStep)bundle.getObject("ActionWorkflowStep");
    }

    /**
     * Replaces the base listing with one sorted by ActionStatusID ascending, and wraps
     * SQLException so callers need no checked handling.
     */
    @Override
    public List<ActionWorkflowStep> queryForAll() {
        try {
            return queryBuilder().orderBy("ActionStatusID", true).query();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot get all action workflow steps", exception);
        }
    }

    public ActionWorkflowStep getByAction(Action action) {
        // Passes on the action's workflow id and status code; a null action throws
        // NullPointerException here.
        return getByWorkflowIdAndStatusCode(action.actionWorkflowId, action.actionStatusCode);
    }

    public ActionWorkflowStep getByTransition(ActionWorkflowTransition transition) {
        QueryBuilder<ActionWorkflowStep, String> stepBuilder = queryBuilder();
        try {
            // Follows the transition's toStepId to the step id column and returns the first match,
            // or null when no step has that id.
            return stepBuilder.where().eq("ActionWorkflowStepID", transition.toStepId).queryForFirst();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot get action workflow step", exception);
        }
    }

    public ActionWorkflowStep getByWorkflowIdAndStatusCode(String workflowId, long statusCode) {
        Where<ActionWorkflowStep, String> query = queryBuilder().where();
        try {
            // Both eq calls add to the same Where, and and() joins them, so both values must
            // match. For example, workflow "W1" with status 3 gives the first W1 step whose
            // ActionStatusID is 3, or null.
            return query.and(query.eq("ActionWorkflowID", workflowId),
                             query.eq("ActionStatusID", statusCode)
                            ).queryForFirst();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot query Action workflow step");
        }
    }

    public List<ActionWorkflowStep> getByWorkflowId(String workflowId) {
        try {
            // orderBy is set on the builder before where(), so one workflow's steps come back
            // sorted by ActionStatusID ascending.
            return queryBuilder().orderBy("ActionStatusID", true).where()
                    .eq("ActionWorkflowID", workflowId)
                    .query();
        } catch (SQLException exception) {
            throw new IllegalStateException("cannot get ActionWorkflowStep entries", exception);
        }
    }
}
