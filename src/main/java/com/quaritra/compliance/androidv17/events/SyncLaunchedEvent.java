package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.sync.SyncType;

/**
 * Event which is dispatched each time a sync shall start sync()
 * Usage: Controllers can listen to this event and build their logic based on it
 * e.g. Disable content editing on activity when a sync is running.
 */
public class SyncLaunchedEvent {

    /**
     * Not final, but there is no setter, so the type stays as constructed. Null is accepted.
     */
    private SyncType syncType;

    public SyncLaunchedEvent(SyncType syncType) {
        this.syncType = syncType;
    }

    public SyncType getSyncType() {
        return syncType;
    }
}
