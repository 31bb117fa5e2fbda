/*
 * Callback that reports progress as an int together with a message.
 */
package com.quaritra.compliance.androidv17.listeners;

public interface OnProgressChangedListener {

    void onProgressChanged(int progress, String message);

}
