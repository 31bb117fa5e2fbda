/*
 * Sets the enabled state of every view passed, in argument order.
 */
package com.quaritra.compliance.androidv17.database.utils;

import android.view.View;

public class Views {

    public static void setEnabled(boolean enabled, View ... views){
        for (View v : views){
            v.setEnabled(enabled);
        }
    }
}
