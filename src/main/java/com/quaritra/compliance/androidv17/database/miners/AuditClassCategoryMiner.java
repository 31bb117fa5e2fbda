/*
 * Looks up the class categories for the bundle's whole audit list and writes them as
 * AuditClassCategory JSON. The helper's result is passed through unchanged, whether null or empty.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class AuditClassCategoryMiner extends AuditStructureMiner {

	public AuditClassCategoryMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer,bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		// getByAudit receives the full audit list in one call rather than one audit at a time.
		List<AuditClassCategory> values = AuditClassCategoryHelper.getInstance().getByAudit(getAudits());
		serializer.serialize(writer, values, AuditClassCategory.class);
	}
}
