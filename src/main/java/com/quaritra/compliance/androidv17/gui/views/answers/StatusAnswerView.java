/*
 * Answers a question with a button that changes the audit's status. The advancedSettings JSON
 * names a SpecificAuditStatus ID, an optional sub-status and a Close flag. A click stores "True",
 * looks the status up and branches on its auditStatusCode to complete, mark overdue, verify or
 * simply set the status on the bundle's Audit. It may then save the audit structure and leave the
 * screen. The fragment and the question adapter passed in are used only by completeAudit, to show
 * the mandatory-fields dialog and to refresh the list.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.androidv17.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.androidv17.database.types.SyncStatusCode;
import com.quaritra.compliance.androidv17.gui.adapters.AuditQuestionAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.MandatoryFieldsDialog;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.services.AuditSectionService;
import com.quaritra.compliance.androidv17.services.AuditService;
import com.quaritra.compliance.androidv17.services.AuditStructureService;
import com.google.gson.Gson;

import java.util.Date;

public class StatusAnswerView extends TextAndButtonAnswerView{
    /**
     * Null when advancedSettings is null or empty, and then clicks do nothing.
     */
    AdvancedSettings settings;
    private PerformAuditFragment performAuditFragment;
    private AuditQuestionAdapter auditQuestionAdapter;

    /**
     * Shows the question's guidance text in a confirmation dialog titled with the syncScreenInfo
     * string.
     */
    @Override
    public void onClick(View view) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }

    public StatusAnswerView(@NonNull final Context context, @NonNull final AuditAnswerWrapper answer,
                            @NonNull final AuditQuestion question, @NonNull final AuditBundle bundle,
                            PerformAuditFragment performAuditFragment, AuditQuestionAdapter auditQuestionAdapter) {
        super(context, answer, question, bundle);
        this.performAuditFragment = performAuditFragment;
        this.auditQuestionAdapter = auditQuestionAdapter;
        Gson gson = new Gson();
        // Gson matches JSON keys to the field names SpecificAuditStatusID, SubStatusCode and
        // Close.
        settings = gson.fromJson(answer.advancedSettings, AdvancedSettings.class);
    }

    @Override
    protected String getButtonText() {
        return answer.answerText;
    }

    @Override
    protected String getAnswerText() {
        return answer.answerText;
    }

    @Override
    protected void onButtonClicked() {
        // Without a status ID, the click neither stores a value nor changes the audit.
        if (settings != null && settings.SpecificAuditStatusID != null) {
            saveValue("True");
            SpecificAuditStatus specificAuditStatus = SpecificAuditStatusHelper.getInstance().queryForId(settings.SpecificAuditStatusID);

            if (specificAuditStatus != null) {
                // Code 5 returns right after completeAudit, so the Close handling below is
                // skipped. Code 6 verifies and also records the chosen status, code 2 goes only
                // through overdueAudit, and any other code just records the status. If the ID
                // finds no row, no branch runs but Close still applies.
                switch ((int) specificAuditStatus.auditStatusCode) {
                    case 5:
                        // completeAudit handles closing itself
                        completeAudit(settings.Close);
                        return;
                    case 2:
                        overdueAudit();
                        break;
                    case 6:
                        verifyAudit();
                        setStatus();
                        break;
                    default:
                        setStatus();
                        break;
                }
            }

            // This path saves the audit structure on the calling thread, then pops only the top
            // back stack entry.
            if (settings.Close) {
                AuditStructureService.getInstance().saveAuditStructureToDb(bundle);
                ((FragmentActivity)context).getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * The completed and verified fields receive the same Date object, the sync status becomes
     * SYNC_TO_SERVER, and the logged-in user is recorded as verifier. The status ID itself is left
     * to setStatus, which the caller runs next.
     */
    private void verifyAudit() {
        Audit audit = bundle.getAudit();
        audit.completedDateTime = new Date();
        audit.verifiedDateTime = audit.completedDateTime;
        audit.syncStatusCode = SyncStatusCode.SYNC_TO_SERVER;
        audit.verifiedByUserId = CmoApplication.getInstance().getLoggedInUser().userId;
    }

    /**
     * Without a SubStatusCode, the audit keeps its current sub-status.
     */
    private void setStatus() {
        Audit audit = bundle.getAudit();
        audit.specificStatusID = settings.SpecificAuditStatusID;
        audit.modifiedDateTime = new Date();
        if (settings.SubStatusCode != null)
            audit.auditSubStatus = settings.SubStatusCode;
    }

    private void overdueAudit() {
        // Applies only when the company allows incomplete audits to be overdue. The status is
        // looked up by code OVERDUE, not taken from settings.
        if (CmoApplication.getInstance().getCompany().incompleteCanBeOverdue) {
            // Unlike setStatus, this writes no modified time and no sub-status. When the company
            // flag is off, the audit is left unchanged.
            long status = SpecificAuditStatusHelper.getInstance().getStatusByCode(SpecificAuditStatus.OVERDUE).specificAuditStatusId;
            Audit audit = bundle.getAudit();
            audit.specificStatusID = status;
        }
    }

    /**
     * If canBeCompleted fails, nothing happens and no dialog appears. If the mandatory check
     * fails, MandatoryFieldsDialog is shown on the audit fragment. After completion, close pops
     * the top back stack entry; otherwise the adapter is notified so the list redraws.
     */
    private void completeAudit(boolean close) {
        if (AuditService.canBeCompleted(bundle)) {
            if (AuditSectionService.isAllMandatoryFieldsFilled(bundle)) {
                AuditService.completeAudit(bundle);

                if (close) {
                    ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
                }
                else {
                    auditQuestionAdapter.notifyDataSetChanged();
                }
            } else {
                MandatoryFieldsDialog.show(performAuditFragment);
            }
        }
    }

    /**
     * Filled by Gson from advancedSettings. The Long wrappers let an absent key stay null, while
     * Close defaults to false.
     */
    private class AdvancedSettings {
        Long SpecificAuditStatusID;
        Long SubStatusCode;
        boolean Close;
    }
}
