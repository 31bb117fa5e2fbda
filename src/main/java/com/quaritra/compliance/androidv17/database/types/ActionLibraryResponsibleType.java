/*
 * Int codes for whether an action library responsible is a job title or a user role.
 */
package com.quaritra.compliance.androidv17.database.types;

public class ActionLibraryResponsibleType {

    public static final int JOBTITLE = 0;
    public static final int USERROLE = 1;

}
