/*
 * Reads the history comments of the actions held in the bundle and writes them as ActionComments
 * JSON. It relies on getActions to fail fast when the bundle lacks an action list.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

/**
 * 
 * History comments for actions.
 *
 */
public class ActionHistoryCommentMiner extends ActionStructureMiner {

	public ActionHistoryCommentMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer, bundle);
	}

	/**
	 * The suppression covers the only generic step here, assigning the helper's returned list to a
	 * typed List.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		List<ActionComments> values = ActionHistoryCommentsHelper.getInstance()
				.getByActionList(getActions());
		serializer.serialize(writer, values, ActionComments.class);
	}
}
