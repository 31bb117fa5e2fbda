/*
 * Relays each received alarm broadcast inside the app as a local "autoSyncBroadCastAlert"
 * broadcast. It copies the integer ID extra, which defaults to 0 when absent, so local listeners
 * get the same alarm ID.
 */
package com.quaritra.compliance.androidv17.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent localIntent = new Intent("autoSyncBroadCastAlert");
        int id = intent.getIntExtra("ID", 0);
        localIntent.putExtra("ID", id);
        LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
    }
}
