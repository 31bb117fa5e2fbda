/*
 * Callback that receives the string id of the finding a user picked.
 */
package com.quaritra.compliance.androidv17.interfaces;

public interface OnFindingPickedListener {

    void onFindingPicked(String id);
}
