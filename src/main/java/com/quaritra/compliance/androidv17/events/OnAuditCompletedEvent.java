/*
 * Carries an AdvancedSettings object from CompleteFormWorkflowAnswerView to receivers of audit
 * completion.
 */
package com.quaritra.compliance.androidv17.events;

import com.quaritra.compliance.androidv17.gui.views.answers.CompleteFormWorkflowAnswerView;

public class OnAuditCompletedEvent {
    /**
     * Package-private and non-final, so classes in this package can replace it after construction.
     */
    CompleteFormWorkflowAnswerView.AdvancedSettings advancedSettings;

    public OnAuditCompletedEvent(CompleteFormWorkflowAnswerView.AdvancedSettings advancedSettings) {
        this.advancedSettings = advancedSettings;
    }

    public CompleteFormWorkflowAnswerView.AdvancedSettings getAdvancedSettings() {
        return advancedSettings;
    }
}
