package com.quaritra.compliance.androidv17.database.miners;

import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.Miner;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

/**
 * A base class for all miners dealing with auditee related entities
 */

abstract class AuditeeStructureMiner extends Miner {
    AuditeeStructureMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    /**
     * Retrieve the list of {@link Auditee} entities stored in the bundle
     *
     * @return a list of auditees
     */
    List<Auditee> getAudities() {
        List<Auditee> audities = AuditeeHelper.getListFromBundle(bundle);
        if (audities == null) {
            throw new NullPointerException("no Audities in the bundle");
        }
        return audities;
    }
}
