/*
 * Lets the user set an Action's progress to a whole percent from 0 to 100 with a NumberPicker.
 * show() stores the action in a field before showing the dialog, and onCreate dismisses any
 * instance whose action is still null. onCreateDialog starts the picker at the action's current
 * progress. OK writes the picked value back into the same Action object and saves it through
 * ActionHelper. Cancel leaves both untouched.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;

public class PercentPickerDialog extends DialogFragment {
    private static final String TAG = "PercentPickerDialog";
    /**
     * Held only in memory, and it is the caller's own object, so a saved value also shows up
     * through the caller's reference.
     */
    private Action action;

    /**
     * Displays the dialog
     *
     * @param fragmentManager fragment manager.
     * @param action action for which the progress is changed.
     */
    public static void show(@NonNull FragmentManager fragmentManager, @NonNull Action action) {
        PercentPickerDialog dialog = new PercentPickerDialog();
        dialog.action = action;
        dialog.show(fragmentManager, TAG);
    }

    /**
     * A dialog that the fragment manager recreates (after a rotation, say) did not pass through
     * show(), so it has no action and closes.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (action == null) {
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_percent_picker, null);

        final NumberPicker percent = contentView.findViewById(R.id.percent);
        percent.setMinValue(0);
        percent.setMaxValue(100);
        // Seeds the picker from the stored progress; for example, an action at 40 opens with 40
        // selected.
        percent.setValue(action.progress);

        return new AlertDialog.Builder(context)
                .setTitle(requireContext().getResources().getString(R.string.pick_value))
                .setView(contentView)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker is read only when OK is pressed, so scrolling and then
                        // cancelling changes nothing.
                        onSaveClicked(percent.getValue());
                    }
                })
                .create();
    }

    /**
     * Changes the action in place first and then persists it, so the database write carries the
     * new progress.
     */
    private void onSaveClicked(int progress) {
        action.progress = progress;
        ActionHelper.getInstance().createOrUpdate(action);
    }
}
