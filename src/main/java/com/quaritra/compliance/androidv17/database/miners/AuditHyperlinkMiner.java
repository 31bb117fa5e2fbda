/*
 * Writes the hyperlinks of the bundle's audits, selected by the audit list in one helper call.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

/**
 * Inherits from the action-level base, yet writeData queries by getAudits only, so nothing here
 * reads an action list from the bundle.
 */
public class AuditHyperlinkMiner extends ActionStructureMiner {
	
	public AuditHyperlinkMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer, bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		List<AuditHyperlink> result = AuditHyperlinkHelper.getInstance().selectByAudit(getAudits());
		
		serializer.serialize(writer, result, AuditHyperlink.class);
	}
}
