/*
 * Writes the parties involved in the bundle's audits, selected in one helper call from the audit
 * list and serialized as AuditPartyInvolved records.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.androidv17.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class AuditPartyInvolvedMiner extends AuditStructureMiner {

	public AuditPartyInvolvedMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer,bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		// The result is serialized without filtering or uploads, so an empty audit list yields
		// whatever the helper returns for it.
		List<AuditPartyInvolved> values = AuditPartyInvolvedHelper.getInstance().select(getAudits());
		serializer.serialize(writer, values, AuditPartyInvolved.class);
	}
}
