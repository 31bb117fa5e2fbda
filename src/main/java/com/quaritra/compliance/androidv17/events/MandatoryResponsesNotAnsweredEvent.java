/*
 * Carries the AuditAnswerWrapper items left without a mandatory response; the constructor stores
 * the given collection itself, so receivers see any later changes to it.
 */
package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;

import java.util.Collection;

public class MandatoryResponsesNotAnsweredEvent {

    private final Collection<AuditAnswerWrapper> answers;

    public MandatoryResponsesNotAnsweredEvent(Collection<AuditAnswerWrapper> answers) {
        this.answers = answers;
    }

    public Collection<AuditAnswerWrapper> getAnswers() {
        return answers;
    }
}
