/*
 * Wraps the created Audit in a final field; the getter returns the same reference passed in.
 */
package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.database.entities.Audit;

public class AuditCreatedEvent {

    private final Audit audit;

    public AuditCreatedEvent(Audit audit) {
        this.audit = audit;
    }

    public Audit getAudit() {
        return audit;
    }
}
