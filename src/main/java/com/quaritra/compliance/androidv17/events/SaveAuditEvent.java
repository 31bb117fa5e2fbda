/*
 * Carries an AuditBundle in a final field, exposed through getValue rather than a bundle-named
 * getter.
 */
package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.bundles.AuditBundle;

public class SaveAuditEvent {
    private final AuditBundle auditBundle;

    public SaveAuditEvent(AuditBundle auditBundle) {
        this.auditBundle = auditBundle;
    }

    public AuditBundle getValue() {
        return auditBundle;
    }
}
