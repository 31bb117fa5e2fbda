/*
 * Button answer that reverses the audit's workflow and announces it on the application event bus.
 * The button starts disabled when the answer already has a value, and is disabled again after a
 * successful reversal.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.AlertDialog;
import android.content.Context;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.events.AuditWorkflowInitiatedEvent;
import com.quaritra.compliance.androidv17.exceptions.AuditWorkflowException;
import com.quaritra.compliance.androidv17.services.AuditWorkflowService;

public class ReverseWorkflowAnswerView extends ButtonAnswerView {

    private final AuditBundle auditBundle;
    private final Audit audit;

    public ReverseWorkflowAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        this.auditBundle = bundle;
        this.audit = bundle.getAudit();
        // An existing value means the reversal was already done, so the button is not offered
        // again.
        button.setEnabled(!answer.isAnswered());
    }

    @Override
    protected void onButtonClicked() {
        try {
            AuditWorkflowService.getInstance().reverseAuditWorkflow(auditBundle, answer);
            // The event is posted only after the service call returns without throwing.
            CmoApplication.getInstance().getEventBus().post(new AuditWorkflowInitiatedEvent(audit));
            button.setEnabled(false);
        } catch (AuditWorkflowException ase) {
            new AlertDialog.Builder(context).setTitle(R.string.commonError).setMessage(ase.getMessageResourceId()).
                    setNeutralButton(android.R.string.ok, null).create().show();
        }

    }

}
