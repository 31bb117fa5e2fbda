/*
 * Warns about switching to a new server address and offers to go ahead or close. The target
 * fragment, cast to DialogClickListener in onCreate, gets onPositiveClick for the positive button;
 * Close only dismisses, so the target is not told.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.interfaces.DialogClickListener;

public class SyncServerDialogFragmentChangeUrl extends DialogFragment {

    private DialogClickListener callback;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // The target fragment must be set and implement DialogClickListener; a target of
            // another type throws ClassCastException here, when the dialog is created.
            callback = (DialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.warning).setMessage(R.string
                .warningNewServerChangeNew)
                .setPositiveButton(R.string
                        .warningNewServerPositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositiveClick();
                    }
                }).setNegativeButton(R.string.commonClose, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without calling back to the target.
                        dismiss();
                    }
                });
        return builder.create();
    }
}
