/*
 * Writes, as JSON, the controls returned by getControls from the base class, which receives the
 * modification date at construction. This class adds no filtering, empty check or upload step of
 * its own.
 */
package com.quaritra.compliance.androidv17.database.miners;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.sync.SyncModule;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.Date;
import java.util.List;

/**
 * Mine a collection of {@link ReduceRiskControl} objects to JSON stream
 */

public class ReduceRiskControlMiner extends ReduceRiskControlStructureMiner {
    public ReduceRiskControlMiner(JsonSerializer serializer, DataBundle bundle, Date modified) {
        super(serializer, bundle, modified);
    }

    @Override
    public void writeData(JsonWriter jsonWriter, SyncModule syncModule) throws Exception {
        List<ReduceRiskControl> controls = getControls();
        serializer.serialize(jsonWriter, controls, ReduceRiskControl.class);
    }
}
