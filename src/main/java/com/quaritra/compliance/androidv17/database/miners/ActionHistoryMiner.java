/*
 * Collects the history entries of every action in the bundle by querying once per action and
 * concatenating the results. It then serializes the combined list as History records.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.History;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.HistoryHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Action history.
 *
 */
public class ActionHistoryMiner extends ActionStructureMiner {

	/**
	 * Holds the same bundle handed to the superclass; writeData reads the action list from it
	 * through ActionHelper rather than through getActions.
	 */
	private DataBundle bundle;
	
	public ActionHistoryMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer, bundle);
		this.bundle = bundle;
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		List<Action> actions = ActionHelper.getListFromBundle(bundle);
		List<History> values = new ArrayList<>();
		
		// One helper query per action, so the output keeps the action list order, with each
		// action's entries kept together.
		for (Action action : actions) {
			values.addAll(HistoryHelper.getInstance().getHistoryByActionId(action));
		}
		serializer.serialize(writer, values, History.class);
	}
}
