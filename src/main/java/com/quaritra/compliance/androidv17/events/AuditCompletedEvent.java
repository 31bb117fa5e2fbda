package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.database.entities.Audit;

/**
 * Keeps the reference passed in, so later changes to that Audit are visible to listeners.
 */
public class AuditCompletedEvent {
    private final Audit audit;

    /**
     * New instance of the event, containing the audit which was completed.
     *
     * @param audit The completed audit.
     */
    public AuditCompletedEvent(Audit audit) {
        this.audit = audit;
    }

    /**
     * Returns the audit which was completed
     *
     * @return Audit object
     */
    public Audit getAudit() {
        return audit;
    }
}
