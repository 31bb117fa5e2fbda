/*
 * Lists the AuditQuestion items whose active state changed; the list reference is kept as given,
 * so it may be null or shared with the sender.
 */
package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;

import java.util.List;

public class QuestionsActiveStateChangedEvent {

    private final List<AuditQuestion> auditQuestions;

    public QuestionsActiveStateChangedEvent(List<AuditQuestion> auditQuestions) {
        this.auditQuestions = auditQuestions;
    }

    public List<AuditQuestion> getAuditQuestions() {
        return auditQuestions;
    }
}
