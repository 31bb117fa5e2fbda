/*
 * Two integer codes that switch a field off (0) or on (1).
 */
package com.quaritra.compliance.androidv17.database.types.amp;

@SuppressWarnings("UnusedDeclaration")
public class FieldOption {
  public static final int DISABLED = 0;
  public static final int ENABLED = 1;
}
