/*
 * Writes as JSON the references linked to the questions of the bundle's audits, using the audit
 * and question lookups inherited from the audit structure miner.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.helpers.ReferenceHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class ReferenceMiner extends AuditStructureMiner {

    public ReferenceMiner(JsonSerializer jsonSerializer, DataBundle bundle) {
        super(jsonSerializer, bundle);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule syncModule) throws Exception {
        // Audits lead to their questions, and the questions lead to references. The list is
        // serialized as Reference objects.
        List<Reference> links = ReferenceHelper.getInstance().getByAuditQuestionList(getAuditQuestions(getAudits()));
        serializer.serialize(writer, links, Reference.class);
    }
}
