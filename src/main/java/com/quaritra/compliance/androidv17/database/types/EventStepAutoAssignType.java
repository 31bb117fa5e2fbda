package com.quaritra.compliance.androidv17.database.types;

/**
 * Summary of valid auto assign types for event
 */
public class EventStepAutoAssignType {

    /**
     * Events will be assigned to involved party (Audit responsible).
     */
    public static final int RESPONSIBLE = 1;

    /**
     * Events will be assigned to involved role (Audit responsible).
     */
    public static final int ROLE = 2;

    /**
     * Events will be assigned to involved job title (Audit responsible).
     */
    public static final int JOB_TITLE = 3;

    /**
     * Events will be assigned to the original creator of the underlying audit (Audit responsible).
     */
    public static final int ORIGINAL_REPORTER = 4;

    /**
     * Events will be assigned to users belonging to the group specified in the custom field (Audit).
     */
    public static final int CUSTOM_FIELD_GROUP = 5;

    /**
     * Events will be assigned to users specified in the custom field (Audit).
     */
    public static final int CUSTOM_FIELD_AUDIT = 6;

    /**
     * Events will be assigned to all users belonging to specific user group (Audit responsible).
     */
    public static final int USER_GROUP = 7;

    /**
     * Events will be assigned to superior responsible user (Audit responsible).
     */
    public static final int SUPERIOR_USER = 8;

    /**
     * Events will be assigned to superior responsible user (Entity responsible).
     */
    public static final int SUPERIOR_USER_PARTY_INVOLVED = 9;

    /**
     * Marks that no auto assign type is set; it lies outside the valid range 1 to 9.
     */
    public static final int NULL = -1;
}
