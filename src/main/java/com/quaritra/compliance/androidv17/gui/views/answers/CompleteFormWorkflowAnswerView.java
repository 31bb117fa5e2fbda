/*
 * A button answer that completes the audit. A click flags the audit as completed by this answer,
 * posts an OnAuditCompletedEvent carrying options parsed from the answer's JSON advancedSettings,
 * and stores "Initiated" as the answer value.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.events.OnAuditCompletedEvent;
import com.google.common.base.Strings;
import com.google.gson.Gson;

public class CompleteFormWorkflowAnswerView extends ButtonAnswerView {

    /**
     * Stays null when advancedSettings is empty, and the event is then posted with null.
     */
    AdvancedSettings advancedSettings;

    public CompleteFormWorkflowAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);

        if (!Strings.isNullOrEmpty(answer.advancedSettings)) {
            advancedSettings = new Gson().fromJson(answer.advancedSettings, AdvancedSettings.class);
        }
    }

    @Override
    protected void onButtonClicked() {
        // The flag is set before the event is posted, so whatever handles the event already sees
        // it.
        bundle.getAudit().isCompletedByCompleteAuditWorkflowAnswer = true;
        CmoApplication.getInstance().getEventBus().post(new OnAuditCompletedEvent(advancedSettings));
        saveValue("Initiated");
    }

    /**
     * Gson fills these fields by matching JSON keys to the field names exactly, capitals included.
     */
    public class AdvancedSettings {
        public boolean Close;

        public Long SpecificAuditStatusID;

        public Long SubStatusCode;
    }
}
