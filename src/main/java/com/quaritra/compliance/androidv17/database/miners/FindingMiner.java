/*
 * Writes, as JSON, the findings modified after the date given at construction. getFindings runs
 * that query only when the bundle has no finding list yet, and then caches the result. Whichever
 * finding miner runs first therefore fixes the finding set for the rest.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.Date;
import java.util.List;

/**
 * Mine a collection of {@link Finding} objects to JSON stream
 */

public class FindingMiner extends FindingStructureMiner {
    public FindingMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle, modified);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {
        List<Finding> findingList = getFindings();
        serializer.serialize(jsonWriter, findingList, Finding.class);
    }
}
