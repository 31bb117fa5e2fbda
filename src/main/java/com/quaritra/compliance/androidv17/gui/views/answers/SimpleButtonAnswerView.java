/*
 * Answers a question with a button: each enabled click stores "True". The answer's
 * advancedSettings JSON, read once in the constructor, decides whether the button then disables
 * itself and whether the audit is saved and closed. Closing runs CloseEventAsync, which shows a
 * loading dialog, saves the audit structure off the UI thread and then pops the back stack through
 * the PerformAuditFragment entry.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.services.AuditStructureService;
import com.google.common.base.Strings;
import com.google.gson.Gson;

public class SimpleButtonAnswerView extends TextAndButtonAnswerView{
    private FragmentActivity activity;
    private AdvancedSettings advancedSettings;
    private CloseEventAsync closeEventAsync = new CloseEventAsync();

    public SimpleButtonAnswerView(@NonNull final Activity activity, @NonNull final AuditAnswerWrapper answer, @NonNull final AuditQuestion question, @NonNull final AuditBundle bundle) {
        super(activity, answer, question, bundle);
        // The cast requires a FragmentActivity, whose fragment manager is used when closing.
        this.activity = (FragmentActivity) activity;
        // Gson fills AdvancedSettings by matching JSON keys to the field names ButtonSingleUse and
        // EventCloseAfterClick, so those exact keys are expected. A single-use button whose answer
        // is already answered starts disabled.
        if (!Strings.isNullOrEmpty(answer.advancedSettings)) {
            advancedSettings = new Gson().fromJson(answer.advancedSettings, AdvancedSettings.class);

            if (advancedSettings != null && advancedSettings.isButtonSingleUse() && answer.isAnswered()) {
                button.setEnabled(false);
            }
        }
        else {
            // With no settings text both options are off, so a click only stores "True".
            advancedSettings = new AdvancedSettings();
            advancedSettings.ButtonSingleUse = false;
            advancedSettings.EventCloseAfterClick = false;
        }
    }

    @Override
    protected void onButtonClicked() {
        // If the JSON parsed to null, clicks change nothing.
        if (advancedSettings != null) {
            // Both branches save "True". The single-use branch also disables the button at once,
            // and either branch may then close the event.
            if (advancedSettings.isButtonSingleUse()) {
                saveValue("True");
                button.setEnabled(false);
                if (advancedSettings.isEventCloseAfterClick()) {
                    closeEventAsync.execute();
                }
            }
            else {
                saveValue("True");
                if (advancedSettings.isEventCloseAfterClick()) {
                    closeEventAsync.execute();
                }
            }

        }
    }

    @Override
    protected String getButtonText() {
        return formatAnswerText();
    }

    @Override
    protected String getAnswerText() {
        return formatAnswerText();
    }

    /**
     * The info action shows the question's guidance text in a confirmation dialog titled with the
     * syncScreenInfo string.
     */
    @Override
    public void onClick(View view) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }

    private class AdvancedSettings {
        private boolean ButtonSingleUse;
        private boolean EventCloseAfterClick;

        private boolean isButtonSingleUse() {
            return ButtonSingleUse;
        }

        private boolean isEventCloseAfterClick() {
            return EventCloseAfterClick;
        }
    }

    private class CloseEventAsync extends AsyncTask<Void, Void, Void> {
        protected void onPreExecute() {
            LoadingProgressDialog.getInstance().showLoading(context, context.getString(R.string.syncDialogInitialMessage));
        }

        /**
         * Runs off the UI thread, between the loading dialog being shown in onPreExecute and
         * dismissed in onPostExecute.
         */
        protected Void doInBackground(final Void... params) {
            AuditStructureService.getInstance().saveAuditStructureToDb(bundle);
            return null;
        }

        protected void onPostExecute(final Void x) {
            LoadingProgressDialog.getInstance().stopLoading();
            // POP_BACK_STACK_INCLUSIVE removes the entries above the one named with
            // PerformAuditFragment's simple name, and that entry as well.
            activity.getSupportFragmentManager().popBackStack(PerformAuditFragment.class.getSimpleName(),FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
