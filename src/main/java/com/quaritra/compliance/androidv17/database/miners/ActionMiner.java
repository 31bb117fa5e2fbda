/*
 * Selects the actions of the bundle's audits that are younger than the given modification date. It
 * stores that list in the bundle and writes it as JSON.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.Date;
import java.util.List;

public class ActionMiner extends ActionStructureMiner {

	/**
	 * Cut-off date given at construction; the helper receives it with the audit list to decide
	 * which actions are sent.
	 */
	private final Date modified;

	public ActionMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
		super(serializer, bundle);
		this.modified = modified;
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		final List<Action> values = ActionHelper.getInstance().getByAuditListAndYoungerThanDate(this.getAudits(), modified);
		// getActions in the other action miners reads the list stored here, so they see exactly
		// the actions this miner wrote.
		ActionHelper.putListToBundle(bundle, values);
		serializer.serialize(writer, values, Action.class);
	}
}
