/*
 * Supplies java.text date formats, all in Locale.US, that differ in pattern and in the time zone
 * they render in: the logged-in user's zone, the device default or UTC. The user's zone is read
 * from the application's logged-in user on first use and cached in a static field, so later calls
 * reuse it. The factory methods return a new instance per call, while the public constants and the
 * medium date format are shared static instances. getUTCDateFromDefault chains two of these,
 * parsing in the device zone and rendering the same instant again in UTC.
 */
package com.quaritra.compliance.androidv17.gui.formatters;

import com.quaritra.compliance.androidv17.CmoApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class DateTimeFormatter {

    /**
     * Shared instances that keep the zone they were created with, the JVM default when the class
     * loaded.
     */
    public static final DateFormat DATE_LONG_FORMAT = DateFormat.getDateInstance(DateFormat.LONG, Locale.US);
    public static final DateFormat DATETIME_LONG_SHORT_FORMAT = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.US);
    public static final DateFormat TIME_SHORT_FORMAT = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US);

    private static final String TAG = DateTimeFormatter.class.getSimpleName();

    private static final DateFormat DATE_MEDIUM_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);

    public static final String CUSTOM_12H_TIME_TEMPLATE_H_MM_A = "h:mm a";
    public static final String CUSTOM_12H_TIME_TEMPLATE_H_M_A = "h:m a";
    public static final String CUSTOM_24H_TIME_TEMPLATE_H_MM = "H:mm";
    public static final String CUSTOM_12H_DATETIME_TEMPLATE_M_D_YY = "M/d/yy h:mm:ss a";
    public static final String CUSTOM_12H_DATETIME_TEMPLATE_M_D_YYYY = "M/d/yyyy h:mm:ss a";
    public static final String CUSTOM_24H_DATETIME_TEMPLATE_M_D_YY = "M/d/yy HH:mm";
    public static final String CUSTOM_24H_DATETIME_TEMPLATE_DD_MMM_YYYY = "dd MMM yyyy HH:mm";
    public static final String CUSTOM_HOUR_IN_DAY_TEMPLATE_K_M = "k:m";
    public static final String CUSTOM_DATE_TEMPLATE_YYYY_MM_DD = "yyyy-MM-dd";
    public static final String CUSTOM_DATE_TEMPLATE_MMM_DD_YYYY = "MMM dd, yyyy";
    public static final String CUSTOM_DATE_FORMAT_FOR_LOG_FILE = "dd_MMM_yyyy_h_mm_a";
    public static final String CUSTOM_DATE_FORMAT_FOR_GENERAL_LOG = "E MMM dd yyyy 'at' hh:mm:ss:SSS aaa";
    public static final String CUSTOM_DATE_TEMPLATE_DDMMMYYYY="ddMMMyyyy";

    public static final String CUSTOM_DATE_TEMPLATE_DD_MMM_YYYY = "dd MMM yyyy";
    public static final String UTC_TIMEZONE_ID = "UTC";
    /**
     * Null until getTimeZone first runs; after that it keeps the first user's zone.
     */
    private static TimeZone timeZone = null;

    public static DateFormat getDateMediumFormatInUserTZ() {
        // Sets the zone on the shared static instance, so every holder of this format sees the
        // user's zone afterwards.
        DATE_MEDIUM_FORMAT.setTimeZone(getTimeZone());
        return DATE_MEDIUM_FORMAT;
    }

    public static DateFormat getDateFormatForLog() {
        return new SimpleDateFormat(CUSTOM_DATE_FORMAT_FOR_LOG_FILE, Locale.US);
    }

    /**
     * No zone is set, so the instance renders in the device's default zone.
     */
    public static DateFormat getUTZDateFormat(String format) {
        return new SimpleDateFormat(format, Locale.US);
    }

    public static DateFormat getUserTZDateFormat(String format) {
        DateFormat customDateFormat = new SimpleDateFormat(format, Locale.US);
        customDateFormat.setTimeZone(getTimeZone());
        return customDateFormat;
    }

    /**
     * Reads the default zone at call time, so a later device zone change affects only formats
     * created afterwards.
     */
    public static DateFormat getUserDefaultDateFormat(String format) {
        DateFormat customDateFormat = new SimpleDateFormat(format, Locale.US);
        customDateFormat.setTimeZone(TimeZone.getDefault());
        return customDateFormat;
    }

    public static DateFormat getUTCDateFormat(String format) {
        DateFormat customDateFormat = new SimpleDateFormat(format, Locale.US);
        customDateFormat.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE_ID));
        return customDateFormat;
    }

    public static String getUTCDateFromDefault(String dateStr) {
        Date date = null;

        // A null input skips parsing and leaves date null, which yields a null result.
        if (dateStr != null) {
            try {
                date = DateTimeFormatter
                        .getUserDefaultDateFormat(DateTimeFormatter.CUSTOM_24H_DATETIME_TEMPLATE_DD_MMM_YYYY).parse(dateStr);
            } catch (ParseException e) {
                // A failed parse is only logged; date stays null and the method returns null
                // instead of throwing.
                Timber.tag(TAG).w("unable to parse the Date value = %s", dateStr);
            }
        }

        // Renders the parsed instant with the same pattern in UTC; for example, 14:30 parsed in a
        // zone two hours ahead of UTC comes out as 12:30.
        DateFormat dateFormat = new SimpleDateFormat(CUSTOM_24H_DATETIME_TEMPLATE_DD_MMM_YYYY, Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE_ID));

        return date == null ? null : dateFormat.format(date);
    }

    private static TimeZone getTimeZone() {
        // The first call dereferences the logged-in user, so it throws NullPointerException if
        // none is set; once cached, later calls skip the lookup.
        if (timeZone == null) {
            timeZone =  CmoApplication.getInstance().getLoggedInUser().getTimeZone();
        }
        return timeZone;
    }
}
