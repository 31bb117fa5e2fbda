/*
 * Serializes the question sections of the bundle's audits in the order produced by a BushTree
 * built from them, rather than in query order.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.BushTreeMapper;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class AuditQSectionMiner extends AuditStructureMiner {

	public AuditQSectionMiner(JsonSerializer serializer, DataBundle bundle) {
		super(serializer,bundle);
	}

	@Override
	public void writeData(JsonWriter writer, SyncModule module) throws Exception {
		final List<AuditQSection> values = AuditQSectionHelper.getInstance().selectByAuditList(getAudits());
		// Stays empty when the helper returns null, so an empty list is serialized in that case.
		final List<AuditQSection> temp = new ArrayList<>();
		if (values != null) {
			BushTree tree = new BushTree(values);
			BushTreeMapper bushTreeMapper = new BushTreeMapper(tree);
			
			// sections in tree order
			for (int i = 0; i < bushTreeMapper.getTreeNodeMap().size(); i++) {
				AuditQSection sect = (AuditQSection) bushTreeMapper.getTreeNodeMap().get(i);
				temp.add(sect);
			}
		}

		serializer.serialize(writer, temp, AuditQSection.class);
	}
}
