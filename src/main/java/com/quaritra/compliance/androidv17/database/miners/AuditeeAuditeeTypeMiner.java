/*
 * Writes, as JSON, the links between auditees and auditee types for the auditees already stored in
 * the bundle. Unlike getAudits for audits, getAudities loads nothing itself and throws
 * NullPointerException when the list is absent, so AuditeeMiner must write first on the same
 * bundle.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class AuditeeAuditeeTypeMiner extends AuditeeStructureMiner {
    public AuditeeAuditeeTypeMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule syncModule) throws Exception {
        List<AuditeeAuditeeType> auditeeAuditeeTypes;
        auditeeAuditeeTypes = AuditeeAuditeeTypeHelper.getInstance().selectByAuditee(getAudities());
        serializer.serialize(writer, auditeeAuditeeTypes, AuditeeAuditeeType.class);
    }
}
