/*
 * Integer codes for an operation that is disabled (0), optional (1) or mandatory (2).
 */
package com.quaritra.compliance.androidv17.database.types.amp;

@SuppressWarnings("UnusedDeclaration")
public class OperationOption {
  public static final int DISABLED = 0;
  public static final int OPTIONAL = 1;
  public static final int MANDATORY = 2;
}
