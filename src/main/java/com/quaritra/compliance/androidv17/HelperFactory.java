package com.quaritra.compliance.androidv17;

import android.content.Context;

/**
 * Holds the one open DBHelper that every DAO helper's getInstance() builds on.
 */
public class HelperFactory {
    private static DBHelper helper;

    public static synchronized DBHelper getHelper() {
        return helper;
    }

    /**
     * Closes the current helper, if any, so its DAO helpers drop their instances, then opens a
     * fresh one.
     */
    public static synchronized void setHelper(Context context) {
        releaseHelper();
        helper = new DBHelper(context);
    }

    public static synchronized void releaseHelper() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }
}
