/*
 * After device boot, reschedules auto-sync alarms from saved preferences. Only when the master
 * auto-sync flag is on, each of the events, documents and admin flags that is set starts an
 * AlarmService alarm. Each alarm gets its own ID and a duration parsed from a string preference.
 * Broadcasts with any other action are ignored.
 */
package com.quaritra.compliance.androidv17.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaritra.compliance.androidv17.services.AlarmService;
import com.quaritra.compliance.androidv17.utils.AppSharedPreferences;

import java.util.Objects;

public class AppBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Objects.equals tolerates a null action without throwing.
        if (Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            AppSharedPreferences prefs = new AppSharedPreferences(context);
            AlarmService alarmService = new AlarmService(context);

            boolean enableAutoSync = prefs.getBooleanPrefs("preferenceKeyAutoSync");
            if (enableAutoSync) {
                boolean enableAutoSyncEvents = prefs.getBooleanPrefs("preferenceKeyAutoSyncEvents");
                if (enableAutoSyncEvents) {
                    String autoSyncDuration = prefs.getStringPrefs("preferenceKeyAutoSyncEventsDuration");
                    // Long.parseLong throws NumberFormatException when the stored duration is not
                    // a decimal long, which stops the alarms after it from being started.
                    alarmService.start(AlarmService.ID_EVENTS_SYNC, Long.parseLong(autoSyncDuration));
                }

                boolean enableAutoSyncDoc = prefs.getBooleanPrefs("preferenceKeyAutoSyncDocuments");
                if (enableAutoSyncDoc) {
                    String autoSyncDuration = prefs.getStringPrefs("preferenceKeyAutoSyncDocumentsDuration");
                    alarmService.start(AlarmService.ID_DOCUMENTS_SYNC, Long.parseLong(autoSyncDuration));
                }

                boolean enableAutoSyncAdmin = prefs.getBooleanPrefs("preferenceKeyAutoSyncAdmin");
                if (enableAutoSyncAdmin) {
                    // The admin alarm reads its duration from the general
                    // preferenceKeyAutoSyncDuration key, not from an admin-specific one.
                    String autoSyncDuration = prefs.getStringPrefs("preferenceKeyAutoSyncDuration");
                    alarmService.start(AlarmService.ID_ADMIN_SYNC, Long.parseLong(autoSyncDuration));
                }
            }
        }
    }
}
