/*
 * Single-line list adapter whose items are action workflow steps, each shown by the name of its
 * action status. After the inherited update refreshes the filtered items, a map from status id to
 * name is rebuilt from them, and each row reads its text from that map.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.database.entities.ActionStatus;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.androidv17.database.helpers.ActionStatusHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.quaritra.compliance.androidv17.utils.Updater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionStatusAdapter extends SingleLineTextAdapter {

    Map<Long, String> actionStatusNamesByCode;

    public ActionStatusAdapter(Context context, DataBundle dataBundle, Updater updater) {
        super(context, dataBundle, updater);
    }

    /**
     * Every item must be an ActionWorkflowStep or the cast throws; statuses for all steps come
     * from one call and are keyed by actionStatusId, so a later status with the same id replaces
     * an earlier one.
     */
    private void prepareStatusNamesMap(List<Identifiable> data) {
        List<ActionWorkflowStep> steps = new ArrayList<>();

        for (Identifiable item : data) {
            steps.add((ActionWorkflowStep)item);
        }

        List<ActionStatus> actionStatus = ActionStatusHelper.getInstance().getByActionWorkflowStepList(steps);

        actionStatusNamesByCode = new HashMap<>();

        for (ActionStatus temp : actionStatus) {
            actionStatusNamesByCode.put(temp.actionStatusId, temp.name);
        }
    }

    @Override
    public void update() {
        super.update();
        // Must follow super.update so the map matches the freshly filtered items that rows are
        // built from.
        prepareStatusNamesMap(filtered);
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView view;

        if (convertView == null) {
            view = (TextView) inflater.inflate(resource, parent, false);
        } else {
            view = (TextView) convertView;
        }

        ActionWorkflowStep step = (ActionWorkflowStep) filtered.get(position);
        // Looked up by the step's status id; a step whose status was not returned gets null from
        // the map.
        view.setText(actionStatusNamesByCode.get(step.actionStatusId));

        return view;
    }
}
