/*
 * Asks a yes-or-no question whose title the caller passes in and reports a Yes to the host
 * activity. showSaveEntityDialog puts the title into the arguments, onAttach reads it back and
 * keeps the host as an ActivityWithAskSavingFunction, and onCreateDialog shows the question.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.R;

import timber.log.Timber;

public class SaveEntityDialog extends DialogFragment {

    private static final String TAG = SaveAuditDialog.class.getSimpleName();

    private static final String DIALOG_TITLE = "dialog title";

    public static void showSaveEntityDialog(FragmentManager fragmentManager, String title) {
        SaveEntityDialog dialog = new SaveEntityDialog();

        Bundle bundle = new Bundle();
        bundle.putString(DIALOG_TITLE, title);
        dialog.setArguments(bundle);

        dialog.show(fragmentManager, TAG);
    }

    private ActivityWithAskSavingFunction activity;
    String title;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = (ActivityWithAskSavingFunction) activity;
        getArgumentsFromBundle();
    }

    private void getArgumentsFromBundle() {
        if (getArguments() == null) {
            Timber.w("getArgumentsFromBundle: bundle is null");
            return;
        }
        title = getArguments().getString(DIALOG_TITLE);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setPositiveButton(R.string.commonResume, myClickListener)
                .setNegativeButton(R.string.commonYes, myClickListener)
                .create();
    }

    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Yes, on the negative button, calls onSaveRejected; Resume, on the positive button,
            // does nothing beyond the close that AlertDialog buttons already perform.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    activity.onSaveRejected();
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    break;
            }
        }

    };

    /**
     * Replaces the host set in onAttach; a call made before the dialog is attached is overwritten
     * there.
     */
    public void setActivity(ActivityWithAskSavingFunction activity) {
        this.activity = activity;
    }

    public interface ActivityWithAskSavingFunction {
        void onSaveConfirmed();

        void onSaveRejected();
    }
}
