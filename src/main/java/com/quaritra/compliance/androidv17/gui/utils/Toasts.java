/*
 * Shows a string resource as a toast over the given context, either briefly or for the longer
 * standard duration.
 */
package com.quaritra.compliance.androidv17.gui.utils;

import android.content.Context;
import android.widget.Toast;

public class Toasts {

    public static void showToastShort(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastLong(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
    }
}
