/*
 * Serializes the questions of the bundle's audits using the inherited getAuditQuestions, with no
 * local query or filtering.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

public class AuditQuestionMiner extends AuditStructureMiner {

	public AuditQuestionMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer,bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		// The audit list and the question lookup are evaluated inline, so a failure in either ends
		// writeData before the serializer is called.
		serializer.serialize(writer, getAuditQuestions(getAudits()), AuditQuestion.class);
	}

}
