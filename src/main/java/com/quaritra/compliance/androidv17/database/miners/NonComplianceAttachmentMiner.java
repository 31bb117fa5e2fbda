/*
 * Satisfies the Miner contract with a writeData that writes nothing to the JSON writer and reads
 * nothing from the bundle. As a result, this entity type adds no data during sync.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.Miner;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

/**
 * Miner that writes no data
 */

public class NonComplianceAttachmentMiner extends Miner {
    public NonComplianceAttachmentMiner(JsonSerializer serializer, DataBundle bundle) {
        super(serializer, bundle);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {

    }
}
