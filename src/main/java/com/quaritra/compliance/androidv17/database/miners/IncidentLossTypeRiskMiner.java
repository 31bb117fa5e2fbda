/*
 * Writes, as JSON, the incident loss type risks of the audits in the shared bundle. When there are
 * no audits it writes an empty list instead. getAudits loads the audits into the bundle through
 * AuditMiner if no earlier step has, so this miner can run in any order among the audit miners.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.androidv17.database.helpers.IncidentLossTypeRiskHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

public class IncidentLossTypeRiskMiner extends AuditStructureMiner {

    public IncidentLossTypeRiskMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule syncModule) throws Exception {
        List<IncidentLossTypeRisk> incidentLossTypeRisks;
        // An empty audit list skips the helper and serializes an empty list. The first getAudits
        // call may load the audits into the bundle, and the later calls read that cached list.
        if (getAudits() != null && !getAudits().isEmpty()) {
            incidentLossTypeRisks = IncidentLossTypeRiskHelper.getInstance().getForAuditList(getAudits());
        } else {
            incidentLossTypeRisks = new ArrayList<>();
        }
        serializer.serialize(writer, incidentLossTypeRisks, IncidentLossTypeRisk.class);
    }

}
