/*
 * Callback that receives the string id of the obligation a user picked.
 */
package com.quaritra.compliance.androidv17.interfaces;

public interface OnObligationPickedListener {

    void onObligationPicked(String id);
}
