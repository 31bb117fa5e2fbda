package com.quaritra.compliance.androidv17.utils;

import com.quaritra.compliance.androidv17.CmoApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Calendars for today and for the text that the date and time answers store.
 */
public class Calendars {
    /** How DatePickerAnswerView stores a date, in the user's time zone. */
    private static final String ANSWER_DATE_FORMAT = "M/d/yy h:mm:ss a";
    /** How TimePickerAnswerView stores a time, in the device's time zone. */
    private static final String ANSWER_TIME_FORMAT = "h:mm a";

    /**
     * Today at 00:00:00.000 in the device's time zone.
     */
    public static Calendar getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Null when the text is not a stored date answer.
     */
    public static Calendar tryParseDate(String value) {
        return tryParse(value, ANSWER_DATE_FORMAT, CmoApplication.getInstance().getLoggedInUser().getTimeZone());
    }

    /**
     * Null when the text is not a stored time answer.
     */
    public static Calendar tryParseTime(String value) {
        return tryParse(value, ANSWER_TIME_FORMAT, TimeZone.getDefault());
    }

    private static Calendar tryParse(String value, String pattern, TimeZone timeZone) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(timeZone);
        Calendar calendar = Calendar.getInstance(timeZone);
        try {
            calendar.setTime(format.parse(value));
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }
}
