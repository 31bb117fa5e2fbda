package com.quaritra.compliance.androidv17;

import android.os.Build;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.MediaType;

public class Constants {

    public static final MediaType MEDIATYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The ISO forms DateDeserializer tries, longest first. Shared and not synchronized.
     */
    public static final DateFormat ISO_FULL_DATE_FORMAT_TZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    public static final DateFormat ISO_FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final DateFormat ISO_DATE_FORMAT_TZ = new SimpleDateFormat("yyyy-MM-ddXXX", Locale.US);
    public static final DateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** Preference key of the "don't remind again" box of the sync dialog. */
    public static final String DONT_SHOW_AGAIN = "dontShowAgain";

    public static final String DEVICE_INFO = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;

    /** Set when the database schema version went up; cleared after the next initial sync. */
    public static boolean DBUpgrade = false;

    /** Last search texts of the documents and events lists. */
    public static String SEARCHED_QUERY = "";
    public static String SEARCHED_STRING_EVENT = "";

    private static final String ALL_ID = "7743cf90-dd11-4be9-b915-41cc047bc062";
    private static final String NONE_ID = "238976ce-684e-486d-afe8-2075d6ee9366";

    /**
     * The placeholder ids of the "all"/"none" picker entries (-1, -2) mean no value.
     */
    public static Long getSpecialValue(Long id) {
        return id == null || id == -1L || id == -2L ? null : id;
    }

    public static String getSpecialValue(String id) {
        return ALL_ID.equals(id) || NONE_ID.equals(id) ? null : id;
    }
}
