/*
 * Callback that receives the numeric id of the document a user picked.
 */
package com.quaritra.compliance.androidv17.interfaces;

public interface OnDocumentPickedListener {

    void onDocumentPicked(long id);
}
