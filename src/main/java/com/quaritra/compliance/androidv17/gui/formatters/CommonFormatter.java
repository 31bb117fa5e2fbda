/*
 * Writes an integer into a TextView as its plain decimal text.
 */
package com.quaritra.compliance.androidv17.gui.formatters;

import android.widget.TextView;

public class CommonFormatter {

    public static void formatIntegerTextView(TextView textView, int number) {
        textView.setText(String.valueOf(number));
    }
}
