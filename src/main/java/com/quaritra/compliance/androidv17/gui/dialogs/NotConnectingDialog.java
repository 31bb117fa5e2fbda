/*
 * Shows an alert saying the network connection failed, with a single OK button that only closes
 * it. The static show() adds it to the given FragmentManager under a fixed tag. onCreateDialog
 * builds the message as a styled custom title, so the dialog has no separate body text.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.R;

/**
 * Dialog telling the user that a network connection could not be made.
 */
public class NotConnectingDialog extends DialogFragment {
    final static String TAG = "NotConnectedDialog";

    /**
     * Show the dialog
     *
     * @param fm {@link FragmentManager} used to display the dialog
     */
    public static void show(@NonNull FragmentManager fm) {
        NotConnectingDialog dialog = new NotConnectingDialog();
        dialog.show(fm, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A TextView is used as the title instead of setTitle() so it can be centred, enlarged and
        // drawn in white on the highlight colour.
        TextView customTitle = new TextView(getContext());
        customTitle.setText(requireContext().getText(R.string.loginScreenNetworkError));
        customTitle.setPadding(10, 10, 10, 10);
        customTitle.setGravity(Gravity.CENTER);
        customTitle.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.text_highlighted));
        customTitle.setTextColor(Color.WHITE);
        customTitle.setTextSize(22f);

        // The null click listener leaves the OK button with only the default dismiss behaviour.
        return new AlertDialog.Builder(requireContext())
                .setCustomTitle(customTitle)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
