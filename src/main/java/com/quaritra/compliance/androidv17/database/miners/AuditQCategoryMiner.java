/*
 * Writes the question categories of the bundle's audits, calling the helper only when the audit
 * list is non-empty.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditQCategory;
import com.quaritra.compliance.androidv17.database.helpers.AuditQCategoryHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class AuditQCategoryMiner extends AuditStructureMiner {

	public AuditQCategoryMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer,bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		List<AuditQCategory> values;

		// A null or empty audit list short-circuits to a new empty list, so the helper is never
		// called with nothing to match. getAudits is called up to three times in this method.
		if (getAudits() == null || getAudits().isEmpty()) {
			values = new ArrayList<>();
		} else {
			values = AuditQCategoryHelper.getInstance().queryForAuditsList(getAudits());
		}
		serializer.serialize(writer, values, AuditQCategory.class);
	}
}
