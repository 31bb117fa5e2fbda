/*
 * Writes, as JSON, the hours-worked records of the auditees stored in the bundle, limited by the
 * last sync time given at construction. The auditee list is read, not built, here: getAudities
 * throws NullPointerException if AuditeeMiner has not yet run on this bundle.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditeeHoursWorked;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHoursWorkedHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.Date;
import java.util.List;

public class AuditeeHoursWorkedMiner extends AuditeeStructureMiner {
    /**
     * Passed unchanged as the time filter of selectByAuditee on every writeData call.
     */
    private Date lastSyncTime;

    public AuditeeHoursWorkedMiner(JsonSerializer serializer, DataBundle bundle, Date lastSyncTime) {
        super(serializer, bundle);
        this.lastSyncTime = lastSyncTime;
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule syncModule) throws Exception {
        List<AuditeeHoursWorked> auditeeHoursWorkeds;
        auditeeHoursWorkeds = AuditeeHoursWorkedHelper.getInstance().selectByAuditee(getAudities(), lastSyncTime);
        serializer.serialize(writer, auditeeHoursWorkeds, AuditeeHoursWorked.class);
    }
}
