/*
 * Static helpers for an Activity's platform ActionBar: showing the Up arrow, hiding or showing the
 * bar, and enabling or disabling one menu item. Each ActionBar helper does nothing when the
 * activity is null or has no action bar.
 */
package com.quaritra.compliance.androidv17.gui.utils;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

public class Activities {

    public static void showHome(Activity activity) {
        if (activity == null) return;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public static void hideActionBar(Activity activity) {
        if (activity == null) return;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) actionBar.hide();
    }

    public static void showActionBar(Activity activity) {
        if (activity == null) return;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) actionBar.show();
    }

    /**
     * The menu must not be null. An id missing from the menu is ignored, because findItem returns
     * null for it.
     */
    public static void setMenuItemEnabled(Menu menu, int menuID, boolean enabled) {
        MenuItem item = menu.findItem(menuID);
        if (item != null)
            item.setEnabled(enabled);
    }
}
