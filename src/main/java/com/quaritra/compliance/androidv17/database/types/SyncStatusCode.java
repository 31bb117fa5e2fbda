/*
 * Int codes for where a record stands in syncing between server, mobile and desktop.
 */
package com.quaritra.compliance.androidv17.database.types;

public class SyncStatusCode {
    public static final int ON_SERVER = 1;
    public static final int ON_MOBILE = 2;
    public static final int SYNC_TO_MOBILE = 3;
    public static final int SYNC_TO_SERVER = 4;
    public static final int ON_DESKTOP = 5;
    /**
     * Integer.MIN_VALUE can never collide with the real codes 1 to 5.
     */
    public static final int NO_MATTER = Integer.MIN_VALUE;
}
