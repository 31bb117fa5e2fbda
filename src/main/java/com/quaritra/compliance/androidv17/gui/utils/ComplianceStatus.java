/*
 * Compliance states, each carrying a fixed numeric code from 1 to 4, read back through
 * getStatusCode.
 */
package com.quaritra.compliance.androidv17.gui.utils;

public enum ComplianceStatus {
    PENDING_REVIEW(1),
    COMPLIANT(2),
    PARTIALLY_COMPLIANT(3),
    NON_COMPLIANT(4);

    int statusCode;

    private ComplianceStatus(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
