package com.quaritra.compliance.androidv17.events;

/**
 * Listeners learn only that sections changed, not which ones.
 */
public class AuditSectionsChangedEvent {

    // this is just a signal event with null payload.
}
