/*
 * Warns that a different server is in use and passes the user's choice to the target fragment
 * through DialogClickListener: the positive button calls onPositiveClick and the neutral one
 * onNeutralClick. onCreate fetches the callback, so the caller has to set the target fragment
 * before the dialog is created.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.interfaces.DialogClickListener;

public class SyncServerDialogFragment extends DialogFragment {

    private DialogClickListener callback;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // A target that does not implement DialogClickListener ends in a ClassCastException
            // here, when the dialog is created rather than on the first click.
            callback = (DialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The neutral button's label is formatted with the custom name for ACTION.
        builder.setTitle(R.string.warning).setMessage(R.string
                .warningNewServer).setPositiveButton(R.string
                .warningNewServerPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onPositiveClick();
            }
        }).setNeutralButton(getString(R.string.warningNewLoginNeutral, CustomNames.ACTION
                .toString()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onNeutralClick();
            }
        });
        return builder.create();
    }
}
