/*
 * Carries the AuditQuestion items whose mandatory answers are missing; the collection is stored as
 * given, not copied, so later changes by the sender show through.
 */
package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;

import java.util.Collection;

public class MandatoryQuestionsNotAnsweredEvent {

    private final Collection<AuditQuestion> questions;

    public MandatoryQuestionsNotAnsweredEvent(Collection<AuditQuestion> questions) {
        this.questions = questions;
    }

    public Collection<AuditQuestion> getQuestions() {
        return questions;
    }
}
