/*
 * Collects the default actions for the Action in the bundle and wraps each in
 * DefaultActionWrapper, so both sources share one type. Without an Audit in the bundle it takes
 * the standalone defaults selected for the action. With an Audit it uses DefaultActionHelper's
 * question-and-category lookup for the action. The wrappers are returned keyed by their id as a
 * Long.
 */
package com.quaritra.compliance.androidv17.database.updaters;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.DefaultAction;
import com.quaritra.compliance.androidv17.database.entities.StandaloneDefaultAction;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.DefaultActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.StandaloneDefaultActionHelper;
import com.quaritra.compliance.androidv17.database.wrappers.DefaultActionWrapper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.quaritra.compliance.androidv17.utils.Updater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultActionWrapperUpdater extends Updater {

  @Override
  protected Map<?, ? extends Identifiable> update(DataBundle bundle) {
    Audit audit = AuditHelper.getObjectFromBundle(bundle);
    Action action = ActionHelper.getObjectFromBundle(bundle);
    List<DefaultActionWrapper> defaultActions = new ArrayList<>();
    // Only the Audit's presence picks the source; none of its fields are read.
    if (audit == null) {
      List<StandaloneDefaultAction> actions = StandaloneDefaultActionHelper.getInstance().select(action);
      for(StandaloneDefaultAction a : actions){
        defaultActions.add(new DefaultActionWrapper(a));
      }
    } else {
      List<DefaultAction> actions = DefaultActionHelper.getInstance().getByQuestionIdAndActionCategoryId(action);
      for (DefaultAction a : actions) {
        defaultActions.add(new DefaultActionWrapper(a));
      }
    }
    Map<Long, DefaultActionWrapper> map = new HashMap<>();
    for (DefaultActionWrapper wrapper : defaultActions) {
      // Wrappers with equal ids overwrite each other, so the map keeps the last one listed.
      long id = (long) wrapper.getId();
      map.put(id, wrapper);
    }
    return map;
  }

  /**
   * Empty, so selecting a default action leaves the bundle unchanged.
   */
  @Override
  protected void putValue(DataBundle bundle, Identifiable object) {

  }

  /**
   * Always null, so no default action is reported as the current value.
   */
  @Override
  protected Object getValueId(DataBundle bundle) {
    return null;
  }
}
