/*
 * Serializes the custom field rows selected for the actions stored in the bundle. getActions
 * throws if no action list has been stored, so the bundle must already hold one when writeData
 * runs.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.ActionCustomField;
import com.quaritra.compliance.androidv17.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class ActionCustomFieldMiner extends ActionStructureMiner {

	public ActionCustomFieldMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer, bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		// The helper receives the whole action list in one call rather than one action at a time.
		List<ActionCustomField> values = ActionCustomFieldHelper.getInstance().select(getActions());
		serializer.serialize(writer, values, ActionCustomField.class);
	}
}
