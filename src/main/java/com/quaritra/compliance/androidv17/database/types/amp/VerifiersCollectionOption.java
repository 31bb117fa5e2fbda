/*
 * Integer codes for handling verifiers: 0 disables it, 1 and 2 add a verification on a custom or
 * the current date, and 3 clears them.
 */
package com.quaritra.compliance.androidv17.database.types.amp;

@SuppressWarnings("UnusedDeclaration")
public class VerifiersCollectionOption {
  public static final int DISABLED = 0;
  public static final int ADD_VERIFICATION_ON_CUSTOM_DATE = 1;
  public static final int ADD_CURRENT_DATE_VERIFICATION = 2;
  public static final int CLEAR = 3;
}
