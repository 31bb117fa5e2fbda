/*
 * Declares two operations on a SyncModule: writing its data through a JsonWriter, and clean.
 */
package com.quaritra.compliance.androidv17.sync;

import android.util.JsonWriter;

public interface Worker
{
    void writeData(JsonWriter out, SyncModule syncModule) throws Exception;

    void clean(SyncModule syncModule);
}
