/*
 * Lets the user tick users from a list of possible users and reports the outcome to a listener.
 * The setters supply both lists and the listener before the dialog is shown. onCreateDialog builds
 * a names array and a checked array, both indexed like possibleUsers; the dialog's clicks update
 * checked, and OK maps the ticked indices back to users. The Cancel button and a back press both
 * report the preselected list unchanged.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Check list of the possible users, preselecting those of the selected list (matched by user id).
 * OK reports the checked users, Cancel and Back report the selected list unchanged.
 */
public class BasicUsersMultiChoiceDialogFragment extends DialogFragment {

    public interface OnItemsSelectedListener {
        void onItemsSelected(List<User> list);

        void onSelectionCancel(List<User> list);
    }

    /**
     * Both lists start empty, so a dialog shown without the setters has no rows.
     */
    private List<User> possibleUsers = new ArrayList<>();
    private List<User> selectedUserList = new ArrayList<>();
    /**
     * Must be set before the dialog is shown, because every button and onCancel call it with no
     * null check.
     */
    private OnItemsSelectedListener listener;

    public void setPossibleUsers(List<User> possibleUsers) {
        this.possibleUsers = possibleUsers;
    }

    public void setSelectedUserList(List<User> selectedUserList) {
        this.selectedUserList = selectedUserList;
    }

    public void setListener(OnItemsSelectedListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] names = new String[possibleUsers.size()];
        final boolean[] checked = new boolean[possibleUsers.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = possibleUsers.get(i).toString();
            for (User selected : selectedUserList) {
                // The OR keeps a user checked once any selected entry shares its id. For example,
                // selected ids {4, 9} and possible ids [2, 4, 7] give checked = [false, true,
                // false].
                checked[i] |= selected.userId == possibleUsers.get(i).userId;
            }
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.newAuditScreenSelectUsers)
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.commonOk, (dialog, which) -> {
                    // The checked array is shared with the multi-choice callback, so it holds the
                    // latest ticks. Users come out in possibleUsers order, not in the order they
                    // were ticked.
                    List<User> users = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            users.add(possibleUsers.get(i));
                        }
                    }
                    listener.onItemsSelected(users);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.onSelectionCancel(selectedUserList))
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Covers a back press or an outside tap. The negative button dismisses rather than
        // cancels, so it does not reach this method.
        listener.onSelectionCancel(selectedUserList);
    }
}
