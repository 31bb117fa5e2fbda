/*
 * Callback that receives the id of the group that was selected.
 */
package com.quaritra.compliance.androidv17.listeners;

public interface OnGroupSelectedListener {

    void onGroupSelected(long groupId);
}
