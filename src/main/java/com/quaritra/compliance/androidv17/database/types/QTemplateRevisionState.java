/*
 * Int codes for a template revision's state: draft, active or archived.
 */
package com.quaritra.compliance.androidv17.database.types;

public class QTemplateRevisionState {
    public static final int DRAFT = 0;
    public static final int ACTIVE = 1;
    public static final int ARCHIVED = 2;
}
