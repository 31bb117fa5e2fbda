/*
 * Tells whether the app is in the foreground from ActivityManager's list of running processes.
 */
package com.quaritra.compliance.androidv17.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class App {

    /**
     * True unless the app's main process is running in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null list counts as background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only a process named like the package, the main process, counts.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    return false;
                }
            }
        }
        return true;
    }
}
