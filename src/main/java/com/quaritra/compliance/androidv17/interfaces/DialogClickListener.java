/*
 * Callback pair for a dialog's positive and neutral buttons.
 */
package com.quaritra.compliance.androidv17.interfaces;

public interface DialogClickListener {
    void onPositiveClick();

    void onNeutralClick();
}
