/*
 * Base for per-entity writers that stream rows into a sync request's JSON, built around a shared
 * serializer and a shared bundle.
 */
package com.quaritra.compliance.androidv17.sync;

import android.util.JsonWriter;

import com.quaritra.compliance.androidv17.json.JsonSerializer;
import com.quaritra.compliance.androidv17.utils.DataBundle;

public abstract class Miner {
    protected final JsonSerializer serializer;
    protected final DataBundle bundle;

    public Miner(JsonSerializer serializer, DataBundle bundle) {
        this.serializer = serializer;
        this.bundle = bundle;
    }

    /**
     * Called right after the entity's table name is written, so it must write exactly one JSON
     * value for that name.
     */
    public abstract void writeData(JsonWriter writer, SyncModule module) throws Exception;

}
