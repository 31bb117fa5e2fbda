/*
 * Shows one user competence as a title and a message. When the dialog comes from show, the text is
 * built from the database helpers. onSaveInstanceState saves the text, not the competence, so a
 * recreated dialog, whose userCompetence is null, rebuilds from the saved bundle.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.UserCompetence;
import com.quaritra.compliance.androidv17.database.helpers.CompetenceHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;

import java.util.Date;

/**
 * Shows the details of one user competence: the competence, the user, training and the dates.
 */
public class CompetenceDialog extends DialogFragment {
    /**
     * The fragment tag under which show adds the dialog.
     */
    private static final String TAG = CompetenceDialog.class.getSimpleName();
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";
    private UserCompetence userCompetence;
    private CharSequence title;
    private String message;

    public static void show(FragmentManager fragmentManager, UserCompetence userCompetence) {
        CompetenceDialog dialog = new CompetenceDialog();
        dialog.userCompetence = userCompetence;
        dialog.show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (userCompetence != null) {
            // The user is looked up by id and appended in its string form. Each date goes through
            // format.
            message = "User: " + UserHelper.getInstance().getUserById(userCompetence.userId)
                    + "\nIn training: " + (userCompetence.inTraining ? getString(R.string.yes) : getString(R.string.no))
                    + "\nFrom: " + format(userCompetence.fromDate)
                    + "\nTo: " + format(userCompetence.toDate)
                    + "\nCompleted: " + format(userCompetence.completedDate);
            // The title is the name of the competence, looked up by id.
            title = CompetenceHelper.getInstance().queryForId(userCompetence.competenceId).name;
        } else if (savedInstanceState != null) {
            // A recreated fragment has no userCompetence, so the text built earlier comes back
            // from the saved state.
            title = savedInstanceState.getCharSequence(KEY_TITLE);
            message = savedInstanceState.getString(KEY_MESSAGE);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.commonOk, null)
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The text is saved each time, so the restore branch in onCreateDialog still finds it
        // after repeated recreations.
        outState.putCharSequence(KEY_TITLE, title);
        outState.putString(KEY_MESSAGE, message);
    }

    private static String format(Date date) {
        // Uses the long date format. A null date prints as "-", so a missing completedDate reads
        // "Completed: -".
        return date == null ? "-" : DateTimeFormatter.DATE_LONG_FORMAT.format(date);
    }
}
