/*
 * Int codes for whether a responsible party is a user or a company.
 */
package com.quaritra.compliance.androidv17.database.types;

public class ResponsiblePartyCode {
    public static final int USER = 1;
    public static final int COMPANY = 2;
}
