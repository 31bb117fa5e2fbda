/*
 * Worker implementation whose writeData emits nothing to the JSON stream and whose clean leaves
 * the module's data untouched; it holds an empty DataBundle and an empty class-to-Miner map.
 */
package com.quaritra.compliance.androidv17.sync;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.HashMap;
import java.util.Map;

public class FullSyncWorker implements Worker {
    private static final String TAG = FullSyncWorker.class.getSimpleName();
    private final DataBundle bundle = new DataBundle();
    private final Map<Class<?>, Miner> miners = new HashMap<>();

    @Override public void writeData(JsonWriter writer, SyncModule module) throws Exception {
    }

    @Override public void clean(SyncModule module) {
    }
}
