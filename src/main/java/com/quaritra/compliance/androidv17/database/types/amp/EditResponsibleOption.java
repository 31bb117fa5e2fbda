/*
 * Integer codes for editing the responsible person: 0 disables and 1 enables, while 2 to 5 set it
 * to the current user, owner, auditor or previous value.
 */
package com.quaritra.compliance.androidv17.database.types.amp;

@SuppressWarnings("UnusedDeclaration")
public class EditResponsibleOption {
  public static final int DISABLED = 0;
  public static final int ENABLED = 1;
  public static final int SET_TO_CURRENT_USER = 2;
  public static final int SET_TO_OWNER = 3;
  public static final int SET_TO_AUDITOR = 4;
  public static final int SET_TO_PREVIOUS = 5;
}
