/*
 * Int codes for template operations: creating is 1 and completing is 2.
 */
package com.quaritra.compliance.androidv17.database.types;

public class QTemplateOperationTypes {
    public static final int CREATE = 1;
    public static final int COMPLETE = 2;
}
