/*
 * Int codes for the kind of entity that owns a record, such as an asset, user, finding or audit.
 * The numbering skips 4, 8 and 12, so the values are not contiguous.
 */
package com.quaritra.compliance.androidv17.database.types;

public class OwnerType {
    public static final int ASSET = 1;
    public static final int AUDITEE = 2;
    public static final int USER = 3;
    public static final int GROUP = 5;
    public static final int ACTION = 6;
    public static final int FINDING = 7;
    public static final int AUDIT = 9;
    public static final int COMPANY = 10;
    public static final int AUDIT_STANDARD = 11;
    public static final int LOGBOOK = 13;
    public static final int DOCUMENT = 14;
    public static final int REDUCE_RISK_CONTROL = 15;
}
