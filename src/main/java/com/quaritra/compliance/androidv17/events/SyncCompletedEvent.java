package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.sync.SyncType;

/**
 * Custom event. This is used to notify all the sync screens when sync is completed.
 */
public class SyncCompletedEvent {
    /**
     * Both fields are final, so each event describes exactly one finished sync of one type.
     * Posting a new event is the only way to report another result.
     */
    private final SyncType type;
    private final boolean success;

    /**
     * Set the sync event enum and boolean success/or not
     *
     * @param type    SyncEnum type which was synced .
     * @param success bool to set true if sync finished successfully, false if it finished with
     *                error
     */
    public SyncCompletedEvent(SyncType type, boolean success) {
        this.type = type;
        // False means the sync finished with an error. It does not mean the sync is still running.
        this.success = success;
    }

    /**
     * Get the sync event enum.
     *
     * @return the sync event enum
     */
    public SyncType getType() {
        return type;
    }

    /**
     * Get sync status
     *
     * @return true if sync finished successfully, false if it finished with error
     */
    public boolean isSuccess() {
        return success;
    }

}
