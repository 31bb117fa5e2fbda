/*
 * Provides calendars in the logged-in user's time zone, and far-past and far-future bounds.
 */
package com.quaritra.compliance.androidv17.gui.utils;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.User;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * The far-future bound is December 31 of the year the class loads plus this offset, so load
     * year Y gives Y+100.
     */
    private static final int YEARS_OFFSET = 100;
    private static final int DATESET = 1970;
    /**
     * Calendar months are zero-based, so 0 is January and 11 is December.
     */
    private static final Calendar FAR_PAST_DATE_CALENDAR = new GregorianCalendar(DATESET, 0, 1);
    private static final Calendar FAR_FUTURE_DATE_CALENDAR =
            new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) + YEARS_OFFSET, 11, 31);
    /**
     * Stays false until a user time zone is found, so each bound getter tries again.
     */
    private static Boolean isTimeZoneSet;
    private static TimeZone userTimeZone;

    static {
        isTimeZoneSet = false;
        setConstantsTimeZone();
    }

    private static void setCalendarTimeZone(Calendar calendar) {
        if (getTimeZone() != null)
            calendar.setTimeZone(getTimeZone());
    }
    private static void setConstantsTimeZone() {
        if (getTimeZone() != null) {
            FAR_PAST_DATE_CALENDAR.setTimeZone(getTimeZone());
            FAR_FUTURE_DATE_CALENDAR.setTimeZone(getTimeZone());
            isTimeZoneSet = true;
        }
    }

    /**
     * Takes the zone from the logged-in user and caches it. Once it is non-null, it is returned
     * without asking the user again. With no application or no user, it returns null.
     */
    private static TimeZone getTimeZone() {
        if (userTimeZone != null) return userTimeZone;

        User currentUser = CmoApplication.getInstance() != null ? CmoApplication.getInstance().getLoggedInUser() : null;
        if (currentUser != null)
            userTimeZone = currentUser.getTimeZone();
        return userTimeZone;
    }

    public static Calendar getFarPastCalendarInstance() {
        if (!isTimeZoneSet)
            setConstantsTimeZone();
        // Returns a clone so callers cannot change the shared bound.
        return (Calendar) FAR_PAST_DATE_CALENDAR.clone();
    }

    public static Calendar getFarFutureCalendarInstance() {
        if (!isTimeZoneSet)
            setConstantsTimeZone();
        return (Calendar) FAR_FUTURE_DATE_CALENDAR.clone();
    }

    /**
     * Falls back to the device default zone when no user zone is known.
     */
    public static Calendar getCurrentTimeCalendar() {
        Calendar currentTime = Calendar.getInstance();
        if (getTimeZone() != null)
            currentTime.setTimeZone(getTimeZone());
        return currentTime;
    }

    /**
     * Uses the device default zone, not the user zone, to find the last millisecond of that day.
     */
    public static Date getEndOfDayTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }
}
