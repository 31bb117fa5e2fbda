/*
 * Writes, as JSON, the workflow class categories that belong to the audits held in the shared
 * bundle. getAudits first fills the bundle through AuditMiner.putAuditsToBundle if no audit list
 * is there yet, so this miner does not need an audit miner to have run before it.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.androidv17.database.helpers.AuditWorkflowClassCategoryHelper;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.List;

public class AuditWorkflowClassCategoryMiner extends AuditStructureMiner {
    public AuditWorkflowClassCategoryMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    @Override
    public void writeData(JsonWriter writer, SyncModule syncModule) throws Exception {
        List<AuditWorkflowClassCategory> auditWorkflowClassCategories;
        // getAudits throws NullPointerException if the bundle still has no audit list after that
        // attempt to fill it.
        auditWorkflowClassCategories = AuditWorkflowClassCategoryHelper.getInstance().getByAuditList(getAudits());
        serializer.serialize(writer, auditWorkflowClassCategories, AuditWorkflowClassCategory.class);
    }
}
