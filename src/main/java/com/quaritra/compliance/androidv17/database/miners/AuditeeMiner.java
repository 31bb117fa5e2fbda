/*
 * Queries the auditees to export for the given modification date, stores that list in the shared
 * bundle, and writes it as JSON. The stored list is the input of the other auditee miners, whose
 * getAudities throws NullPointerException until this writeData has run on the same bundle.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.Date;
import java.util.List;

/**
 * Mine a collection of {@link Auditee} objects to JSON stream
 */

public class AuditeeMiner extends AuditeeStructureMiner {

    private final Date modified;

    public AuditeeMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle);
        this.modified = modified;
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule syncModule) throws Exception {
        List<Auditee> audities = AuditeeHelper.getInstance().queryForExport(modified);
        // Stored before serializing, so the list is already in the bundle even if serialization
        // then throws.
        AuditeeHelper.putListToBundle(bundle, audities);
        serializer.serialize(writer, audities, Auditee.class);
    }
}
