package com.quaritra.compliance.androidv17.gui.listeners;

import android.app.Dialog;

/**
 * Callback for a dismissed dialog. It receives the dialog instance that was dismissed.
 */
public interface OnDialogDismissListener {

    /**
     * Will be called when the dialog is dismissed
     *
     * @param dialog The dialog that was dismissed
     */
    void onDismiss(Dialog dialog);
}
