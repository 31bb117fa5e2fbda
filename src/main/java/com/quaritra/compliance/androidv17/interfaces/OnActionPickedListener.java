/*
 * Callback that receives the string id of the action a user picked.
 */
package com.quaritra.compliance.androidv17.interfaces;

public interface OnActionPickedListener {

    void onActionPicked(String id);
}
