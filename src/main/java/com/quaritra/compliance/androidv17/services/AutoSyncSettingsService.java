/*
 * Computes the date window for automatic sync: a thru date some days ahead of now and a from date
 * some days back. Each bound uses the stored AutoSyncSettings value when present and otherwise the
 * application's default period, and both public methods read the settings afresh through
 * getSettings on every call.
 */
package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.AutoSyncSettings;
import com.quaritra.compliance.androidv17.database.helpers.AutoSyncSettingsHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class AutoSyncSettingsService {
    /**
     * Example: syncInAdvanceDays of 7 gives the current time plus seven days. A null value or
     * missing settings falls back to the default thru period.
     */
    public static Date getToDate(){
        AutoSyncSettings settings = getSettings();
        Calendar calendar = Calendar.getInstance();
        if (null != settings && null != settings.syncInAdvanceDays) {
            calendar.add(Calendar.DAY_OF_MONTH , settings.syncInAdvanceDays);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH , CmoApplication.getSettings().getDefaultThruPeriod());
        }
        return calendar.getTime();
    }

    public static Date getFromDate(){
        AutoSyncSettings settings = getSettings();
        Calendar calendar = Calendar.getInstance();
        if (null != settings && null != settings.dueToLastDays) {
            calendar.add(Calendar.DAY_OF_MONTH , settings.dueToLastDays*-1);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH , CmoApplication.getSettings().getDefaultFromPeriod()*-1);
        }
        return calendar.getTime();
    }

    private static AutoSyncSettings getSettings() {
        AutoSyncSettings settings;
        try {
            settings = AutoSyncSettingsHelper.getInstance().getSettings();
            return settings;
        } catch (SQLException ex) {
            // A query failure before the initial sync has finished yields null, so callers use the
            // defaults. After that sync, the same failure is raised as IllegalStateException.
            if (CmoApplication.getSettings().isInitSyncCompleted()) {
                throw new IllegalStateException("Init sync completed but AutoSyncSettings table is empty", ex);
            } else {
                return null;
            }
        }

    }
}
