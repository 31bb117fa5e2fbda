/*
 * Asks whether to save the current audit before leaving it, then saves, discards or stays. show
 * records where the exit came from, a back press or the drawer, and the audit's bundle; onCreate
 * restores them for a recreated dialog. A button click posts events on the app's Guava EventBus,
 * and both save and discard finish through jumpTo, which calls back into the host
 * ActivityWithConfirmedExit.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.androidv17.events.ReverseAttachmentChangesEvent;
import com.quaritra.compliance.androidv17.events.SaveAuditEvent;
import com.quaritra.compliance.androidv17.gui.activities.ActivityWithConfirmedExit;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.services.FindingService;
import com.google.common.eventbus.EventBus;

public class SaveAuditDialog extends DialogFragment {

    private static final String TAG = "SaveAuditDialog";
    private static final String FROM = "from";

    /**
     * App-wide event bus taken from CmoApplication; the Save and Discard branches post on it,
     * Cancel does not.
     */
    EventBus eventBus = CmoApplication.getInstance().getEventBus();
    /**
     * Decides which confirmed-exit callback jumpTo calls.
     */
    FromWhere from;
    AuditBundle auditBundle;
    /**
     * Use this overload so that from and auditBundle are set; from also goes into the arguments,
     * for a recreated dialog. The host activity is taken in onCreateDialog, not from the activity
     * parameter.
     */
    public void show(FragmentManager fragmentManager, ActivityWithConfirmedExit activity, FromWhere from, AuditBundle auditBundle) {
        this.from = from;
        this.auditBundle = auditBundle;
        Bundle arguments = new Bundle();
        arguments.putSerializable(FROM, from);
        setArguments(arguments);
        show(fragmentManager, TAG);
    }

    /**
     * A dialog that the fragment manager recreates (after a rotation, say) did not pass through
     * show(): it reads from in its arguments and takes the bundle of the audit screen in the same
     * manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (auditBundle == null) {
            from = (FromWhere) requireArguments().getSerializable(FROM);
            auditBundle = ((PerformAuditFragment) getParentFragmentManager().findFragmentByTag(PerformAuditFragment.TAG)).getAuditBundle();
        }
    }

    /**
     * Set in onCreateDialog and read by jumpTo, which only runs from button clicks after the
     * dialog exists; the host must implement ActivityWithConfirmedExit or the cast throws
     * ClassCastException.
     */
    ActivityWithConfirmedExit activity;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = (ActivityWithConfirmedExit) getActivity();

        return new AlertDialog.Builder((Activity) activity)
                // Set Dialog Title
                .setTitle(new CustomNameFormatter(getResources()).formatSingular(R.string.saveEventQuestion,
                        CustomNames.AUDIT))
                // Set Dialog Button
                .setPositiveButton(R.string.commonSaveAndExit, myClickListener)
                .setNegativeButton(R.string.commonExitWithoutSaving, myClickListener)
                .setNeutralButton(R.string.cancel, myClickListener)
                .create();
    }

    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // The bundle itself is posted so subscribers act on exactly the audit this
                    // dialog was opened for, and only then does the host carry on with the exit.
                    eventBus.post(new SaveAuditEvent(auditBundle));
                    jumpTo();
                    break;

                // Discarding resets the answers-changed flag, asks for attachment changes to be
                // reversed, deletes every stored answer of this audit and each finding of each of
                // its questions, and only then leaves.
                case DialogInterface.BUTTON_NEGATIVE:
                    eventBus.post(new IsAnswerValueChangedEvent(false));
                    eventBus.post(new ReverseAttachmentChangesEvent());
                    AuditAnswersHelper.getInstance().deleteByAudit(auditBundle.getAudit().auditId);
                    for (AuditQuestion auditQuestion : AuditQuestionHelper.getInstance().select(auditBundle.getAudit())) {
                        for (Finding finding : FindingHelper.getInstance().select(auditQuestion)) {
                            // Findings are deleted one at a time through FindingService, so
                            // whatever that service does for a single finding applies to each.
                            FindingService.deleteFinding(finding);
                        }
                    }
                    jumpTo();
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    dismiss();
                    break;
            }
            }

    };

    public enum FromWhere {
        BACK,DRAWER
    }

    /**
     * BACK completes a back press and DRAWER completes a drawer item click; with from null neither
     * callback runs and the user stays on the screen.
     */
    void jumpTo() {
        if(from == FromWhere.BACK) {
            activity.onBackPressedConfirmed();
        }
        else if(from == FromWhere.DRAWER) {
            activity.onItemClickConfirmed();
        }
    }
}
