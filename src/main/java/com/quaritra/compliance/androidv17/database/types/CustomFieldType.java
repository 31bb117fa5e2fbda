/*
 * Int codes for the input kind of a custom field, running from 0 to 12. No constant uses 11, so a
 * stored 11 matches none of them and needs its own handling wherever these codes are switched on.
 */
package com.quaritra.compliance.androidv17.database.types;

public class CustomFieldType {
    public static final int TEXT_BOX = 0;
    public static final int DROP_DOWN = 1;
    public static final int CALENDAR = 2;
    public static final int MULTILINE_TEXT_BOX = 3;
    public static final int AJAX_DROP_DOWN = 4;
    public static final int USER_LIST = 5;
    public static final int MULTIPLE_SELECT = 6;
    public static final int XML = 7;
    public static final int RADIO_BUTTON_LIST = 8;
    public static final int CHECK_BOX_LIST = 9;
    public static final int RISK = 10;
    public static final int GPS = 12;
}
