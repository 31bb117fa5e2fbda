/*
 * Supplies the action priorities to the Updater base class: update loads every stored priority and
 * keys it by actionPriorityId, and getValueId returns the actionPriorityId of the Action held in
 * the bundle.
 */
package com.quaritra.compliance.androidv17.database.updaters;

import com.quaritra.compliance.androidv17.database.entities.ActionPriority;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionPriorityHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.quaritra.compliance.androidv17.utils.Updater;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionPriorityUpdater extends Updater {

  public ActionPriorityUpdater() {
  }

  @Override
  protected Map<?, ? extends Identifiable> update(DataBundle bundle) {
    List<ActionPriority> list = ActionPriorityHelper.getInstance().queryForAll();
    Map<String, ActionPriority> priorityMap = new HashMap<>();
    for (ActionPriority priority : list) {
      priorityMap.put(priority.actionPriorityId, priority);
    }
    return priorityMap;
  }

  /**
   * Left empty, so picking a priority here writes nothing back into the bundle or the Action.
   */
  @Override
  protected void putValue(DataBundle bundle, Identifiable object) {

  }

  /**
   * Requires an Action in the bundle, because its field is read without a null check.
   */
  @Override
  protected Object getValueId(DataBundle bundle) {
    return ActionHelper.getObjectFromBundle(bundle).actionPriorityId;
  }
}
