/*
 * Callback told which type of sync finished and whether it succeeded.
 */
package com.quaritra.compliance.androidv17.listeners;

import com.quaritra.compliance.androidv17.sync.SyncType;

public interface OnSyncFinishedListener {

    void onSyncFinished(SyncType syncType, boolean success);
}
