package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.AlertDialog;
import android.content.Context;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.events.AuditWorkflowInitiatedEvent;
import com.quaritra.compliance.androidv17.exceptions.AuditWorkflowException;
import com.quaritra.compliance.androidv17.services.AuditWorkflowService;

/**
 * Answer type 27: a button that starts or advances the audit's workflow. The answer keeps the
 * stage step it was given ("stageId|nextStageId"), and the button works while it is unanswered.
 */
public class WorkflowAnswerView extends ButtonAnswerView {

    public WorkflowAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        button.setEnabled(!answer.isAnswered());
    }

    @Override
    protected void onButtonClicked() {
        try {
            // The value is saved first, so the structure saved by initiateAuditWorkflow holds it.
            AuditWorkflowService workflowService = AuditWorkflowService.getInstance();
            saveValue(workflowService.getAnswerValueForCurrentWorkflowStep(bundle));
            workflowService.initiateAuditWorkflow(bundle);
            CmoApplication.getInstance().getEventBus().post(new AuditWorkflowInitiatedEvent(bundle.getAudit()));
            button.setEnabled(false);
        } catch (AuditWorkflowException awe) {
            new AlertDialog.Builder(context).setTitle(R.string.commonError).setMessage(awe.getMessageResourceId()).
                    setNeutralButton(android.R.string.ok, null).create().show();
        }
    }
}
