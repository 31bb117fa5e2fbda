/*
 * Base for miners that work on the action list kept in the shared bundle; it adds a getActions
 * accessor to the audit-level base.
 */
package com.quaritra.compliance.androidv17.database.miners;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public abstract class ActionStructureMiner extends AuditStructureMiner {

	ActionStructureMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer,bundle);
	}

	/**
	 * Returns the bundle's action list, or throws NullPointerException with a message when none is
	 * stored; an empty list is returned as is.
	 */
	public List<Action> getActions() {
		final List<Action> result = ActionHelper.getListFromBundle(bundle);
		
		if (result == null) {
			throw new NullPointerException("no Actions in the bundle");
		}
		
		return result;
	}

}
