/*
 * Writes the question group class categories for the bundle's audits, fetched by one helper select
 * over the audit list and serialized unchanged.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditQuestionGroupClassCategory;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionGroupClassCategoryHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class AuditQuestionGroupClassCategoryMiner extends AuditStructureMiner {

	public AuditQuestionGroupClassCategoryMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer,bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		// No null or empty check is made here; the helper's return value, whatever it is, is what
		// the serializer receives.
		List<AuditQuestionGroupClassCategory> values =
				AuditQuestionGroupClassCategoryHelper.getInstance().select(getAudits());
		serializer.serialize(writer, values, AuditQuestionGroupClassCategory.class);
	}
}
