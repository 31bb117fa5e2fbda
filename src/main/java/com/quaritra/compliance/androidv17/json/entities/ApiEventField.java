/*
 * Lists nine event fields, each bound to a fixed int code from 0 to 8 in declaration order and
 * read back through getValue.
 */
package com.quaritra.compliance.androidv17.json.entities;

public enum ApiEventField {
    GROUP(0),
    AUDITEE(1),
    AUDITEE_TYPE(2),
    Q_TEMPLATE(3),
    AUDITOR(4),
    AUDIT_DATE(5),
    START_AUDIT_DATE(6),
    START_DATE(7),
    END_DATE(8);

    private final int value;

    ApiEventField(final int newValue) {
        value = newValue;
    }

    public int getValue() {
        return value;
    }
}
