/*
 * Callback invoked with the list of groups once a groups sync finishes.
 */
package com.quaritra.compliance.androidv17.listeners;

import com.quaritra.compliance.androidv17.database.entities.Group;

import java.util.List;

public interface OnGroupsSyncedListener {

    void onGroupsSyncFinished(List<Group> groups);
}
