/*
 * Schedules and cancels repeating wake-up alarms that broadcast to AlarmReceiver, each keyed by an
 * integer id. The id is used both as the PendingIntent request code and as the "ID" extra. start
 * and stop build the same intent and request code, so stop matches and cancels the alarm that
 * start registered for the same id.
 */
package com.quaritra.compliance.androidv17.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quaritra.compliance.androidv17.broadcasts.AlarmReceiver;

public class AlarmService {

    public static int ID_EVENTS_SYNC = 100;
    public static int ID_DOCUMENTS_SYNC = 101;
    public static int ID_ADMIN_SYNC = 102;

    private Context context;

    public AlarmService(Context context) {
        this.context = context;
    }

    public void start(int id, long delay) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID", id);
        // The id as request code keeps alarms for different ids apart, while reusing an id refers
        // to the same broadcast.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        // The first alarm fires about delay ms from now, then roughly every delay ms; the system
        // may shift both times.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, delay, alarmIntent);
    }

    public void stop(int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID", id);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        alarmManager.cancel(alarmIntent);
    }
}
