/*
 * Warns the user that mandatory fields are still empty. Each show() overload creates the dialog,
 * stores the audit fragment (and, in the second form, an optional listener) in fields, and shows
 * it through that fragment's parent fragment manager. onCreateDialog then reads those fields to
 * choose between two forms. When the fragment is set, the positive button first notifies the
 * listener and then posts a GoToFirstUnfilledMandatorySection event on the application event bus.
 * Otherwise the dialog has only an OK button that closes it.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.events.GoToFirstUnfilledMandatorySection;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;

/**
 * Dialog that is shown when mandatory fields are not filled.
 */
public class MandatoryFieldsDialog extends DialogFragment {
    private static final String TAG = "MandatoryFieldsDialog";
    private AlertDialog dialog;
    /**
     * Set only by show(), and not kept in the saved state. A dialog that the fragment manager
     * recreates therefore has null here and gets the OK-only form.
     */
    private PerformAuditFragment navigationFragment;
    /**
     * Stays null when the one-argument show() is used, which is why the click handler checks it
     * before calling.
     */
    private PopupWindow.OnDismissListener onDismissListener;


    /**
     * Displays the dialog
     *
     * @param navigationFragment fragment whose parent fragment manager shows the dialog.
     */
    public static void show(@NonNull final PerformAuditFragment navigationFragment) {
        MandatoryFieldsDialog dialog = new MandatoryFieldsDialog();
        dialog.navigationFragment = navigationFragment;
        dialog.show(navigationFragment.getParentFragmentManager(), TAG);
    }

    /**
     * Displays the dialog
     *
     * @param navigationFragment fragment whose parent fragment manager shows the dialog.
     * @param onDismissListener listener called before moving to the first unfilled section.
     */
    public static void show(@NonNull final PerformAuditFragment navigationFragment, @Nullable final PopupWindow.OnDismissListener onDismissListener) {
        MandatoryFieldsDialog dialog = new MandatoryFieldsDialog();
        dialog.navigationFragment = navigationFragment;
        dialog.onDismissListener = onDismissListener;
        dialog.show(navigationFragment.getParentFragmentManager(), TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        // A null fragment means no navigation target is known, so the move-to-first-section button
        // is left out.
        if(navigationFragment == null) {

            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.mandatoryFieldsNotFilled)
                    .setMessage(R.string.mandatoryDialogMessage)
                    .setPositiveButton(R.string.commonOk, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            return dialog;

        } else {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.mandatoryFieldsNotFilled)
                    .setMessage(R.string.mandatoryDialogMessage)
                    .setNegativeButton(R.string.commonClose, null)
                    .setPositiveButton(R.string.moveToFirstUnfilledSection, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Called before the event is posted, so the listener runs before any
                            // subscriber of the event.
                            if(onDismissListener != null) onDismissListener.onDismiss();
                            CmoApplication.getInstance().getEventBus().post(new GoToFirstUnfilledMandatorySection());
                        }
                    })
                    .create();
            return dialog;
        }
    }
}
