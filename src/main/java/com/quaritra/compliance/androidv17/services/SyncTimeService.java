/*
 * Waits five minutes after each intent it receives, then sends a local broadcast with the
 * SYNC_INTENT action, but only if the app settings report that the initial sync has not completed.
 * The delay runs on a Handler tied to the looper of the thread that constructs the service.
 */
package com.quaritra.compliance.androidv17.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaritra.compliance.androidv17.CmoApplication;

public class SyncTimeService extends IntentService {
    public static final String SYNC_INTENT = "sync_info";
    /**
     * The delay is 300000 ms (5 minutes × 60 s × 1000 ms).
     */
    private static final long MAX_TIME = 5 * 60 * 1000;
    private Handler customHandler = new Handler();

    public SyncTimeService() {
        super(SYNC_INTENT);
    }

    public SyncTimeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        publishResults();
    }

    private void publishResults() {
        customHandler.postDelayed(updateTimerThread, MAX_TIME);
    }

    private Runnable updateTimerThread = new Runnable() {
        @Override
        public void run() {
            if (!CmoApplication.getSettings().isInitSyncCompleted()) {
                // Clears any other pending posts of this runnable, so several queued intents
                // produce one broadcast.
                customHandler.removeCallbacks(this);
                Intent intent = new Intent(SYNC_INTENT);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }

    };


}
