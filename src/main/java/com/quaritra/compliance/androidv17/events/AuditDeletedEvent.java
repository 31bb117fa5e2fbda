/*
 * Carries no data; its type alone signals that an audit was deleted.
 */
package com.quaritra.compliance.androidv17.events;

public class AuditDeletedEvent {
}
