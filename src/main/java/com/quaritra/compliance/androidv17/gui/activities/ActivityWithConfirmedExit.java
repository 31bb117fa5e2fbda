package com.quaritra.compliance.androidv17.gui.activities;

/**
 * An activity that asks before leaving an audit with changed answers and, once the user
 * confirms, goes on with the back press or the drawer item that was stopped.
 */
public interface ActivityWithConfirmedExit {
    void onBackPressedConfirmed();

    void onItemClickConfirmed();
}
