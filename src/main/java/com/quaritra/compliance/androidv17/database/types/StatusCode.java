/*
 * Int codes for an item's status, from none at 0 through open, accepted, disputed and withdrawn to
 * closed at 5.
 */
package com.quaritra.compliance.androidv17.database.types;

public class StatusCode {
    public static final int NONE = 0;
    public static final int OPEN = 1;
    public static final int ACCEPTED = 2;
    public static final int DISPUTED = 3;
    public static final int WITHDRAWN = 4;
    public static final int CLOSED = 5;
}
