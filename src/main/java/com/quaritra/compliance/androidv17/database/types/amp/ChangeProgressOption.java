/*
 * Integer codes for the change-progress option: 0 disables it, 1 to 3 set progress to 100, 0 or a
 * custom value.
 */
package com.quaritra.compliance.androidv17.database.types.amp;

@SuppressWarnings("UnusedDeclaration")
public class ChangeProgressOption {
  public static final int DISABLED = 0;
  public static final int SET_TO_100 = 1;
  public static final int SET_TO_0 = 2;
  public static final int SET_TO_CUSTOM = 3;
}
