/*
 * Writes the hyperlinks attached to the bundle's actions. It reduces the actions to their actionId
 * strings and asks the helper for every link matching that id list in one call, then serializes
 * the result.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class ActionHyperlinkMiner extends ActionStructureMiner {

	public ActionHyperlinkMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer, bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		ActionHyperlinkHelper helper = ActionHyperlinkHelper.getInstance();

		// Ids are gathered in action order and repeated ids pass through unchanged; an empty
		// action list gives an empty id list, which goes straight to the helper.
		List<String> actionIds = new ArrayList<>();
		for (Action action : this.getActions())
			actionIds.add(action.actionId);
		
		final List<ActionHyperlink> values = helper.getByActionIdsList(actionIds);
		serializer.serialize(writer, values, ActionHyperlink.class);
	}
}
