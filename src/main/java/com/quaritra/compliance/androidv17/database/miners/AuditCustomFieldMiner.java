/*
 * Serializes the custom fields of the bundle's audits, fetched in one helper call and written
 * without further filtering.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditCustomField;
import com.quaritra.compliance.androidv17.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class AuditCustomFieldMiner extends AuditStructureMiner {

	public AuditCustomFieldMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer,bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		// The helper takes the list from getAudits, and whatever it returns, null included, goes
		// straight to the serializer.
		List<AuditCustomField> values = AuditCustomFieldHelper.getInstance().selectByAuditMap(getAudits());
		serializer.serialize(writer, values, AuditCustomField.class);
	}
}
