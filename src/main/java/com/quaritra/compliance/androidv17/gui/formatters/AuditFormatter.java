/*
 * Turns a completed-out-of-total count into a whole percentage string, treating zero total as
 * done.
 */
package com.quaritra.compliance.androidv17.gui.formatters;

public class AuditFormatter {

    public static String formatAuditCompletionPercent(int total, int completed) {

        if (total == 0) {
            return "100%";
        } else {
            return (completed * 100) / total + "%";
        }
    }
}
