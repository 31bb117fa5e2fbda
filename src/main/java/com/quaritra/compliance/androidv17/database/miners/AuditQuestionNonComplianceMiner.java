/*
 * Writes Finding records for the bundle's audits: the finding helper selects them for the audit
 * list, and the result is serialized as is.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

/**
 * The entity written is Finding, loaded through FindingHelper.
 */
public class AuditQuestionNonComplianceMiner extends AuditStructureMiner {

	public AuditQuestionNonComplianceMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer,bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		List<Finding> values = FindingHelper.getInstance().select(getAudits());
		serializer.serialize(writer, values, Finding.class);
	}
}
