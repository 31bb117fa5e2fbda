/*
 * Holds the Audit whose workflow was initiated in a final field, returned unchanged by its getter.
 */
package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.database.entities.Audit;

public class AuditWorkflowInitiatedEvent {

    private final Audit audit;

    public AuditWorkflowInitiatedEvent(Audit audit) {
        this.audit = audit;
    }

    public Audit getAudit() {
        return audit;
    }
}
