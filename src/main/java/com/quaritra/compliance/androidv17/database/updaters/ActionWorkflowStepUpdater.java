/*
 * Offers the workflow steps of the Action held in the bundle. update lists the steps of that
 * action's workflow, keyed by step id. getValueId returns the step the helper matches to the
 * action. putValue stores a chosen step and copies its status onto the action. Every method reads
 * the Action from the bundle, so one must be present first.
 */
package com.quaritra.compliance.androidv17.database.updaters;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowStepHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.quaritra.compliance.androidv17.utils.Updater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionWorkflowStepUpdater extends Updater {

  @Override
  protected Map<?, ? extends Identifiable> update(DataBundle bundle) {
    Action action = ActionHelper.getObjectFromBundle(bundle);
    List<ActionWorkflowStep> list = ActionWorkflowStepHelper.getInstance().getByWorkflowId(action.actionWorkflowId);
    Map<String, ActionWorkflowStep> stepMap = new HashMap<>();
    for (ActionWorkflowStep step : list) {
      stepMap.put(step.actionWorkflowStepId, step);
    }
    return stepMap;
  }

  @Override
  protected void putValue(DataBundle bundle, Identifiable object) {
    ActionWorkflowStep workflowStep = (ActionWorkflowStep) object;
    ActionWorkflowStepHelper.putObjectToBundle(bundle, workflowStep);
    // Copying actionStatusId into actionStatusCode keeps the action's status in line with the
    // chosen step; without it the step would change but the status would not.
    Action action = getAction(bundle);
    action.actionStatusCode = workflowStep.actionStatusId;
  }

  @Override
  protected Object getValueId(DataBundle bundle) {
    Action action = getAction(bundle);
    ActionWorkflowStep value = ActionWorkflowStepHelper.getInstance().getByAction(action);
    // Null when the helper finds no step for this action.
    return value != null ? value.actionWorkflowStepId : null;
  }

  private Action getAction(DataBundle bundle) {
    return ActionHelper.getObjectFromBundle(bundle);
  }
}
