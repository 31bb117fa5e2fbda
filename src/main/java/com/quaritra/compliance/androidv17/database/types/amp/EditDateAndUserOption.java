/*
 * Integer codes for editing a date and user: 0 disables it, 1 to 3 set a custom date, set the
 * current date or clear.
 */
package com.quaritra.compliance.androidv17.database.types.amp;

@SuppressWarnings("UnusedDeclaration")
public class EditDateAndUserOption {
  public static final int DISABLED = 0;
  public static final int SET_CUSTOM_DATE = 1;
  public static final int SET_CURRENT_DATE = 2;
  public static final int CLEAR = 3;
}
