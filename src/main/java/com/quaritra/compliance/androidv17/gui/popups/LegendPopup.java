/*
 * Keeps a parent view group; show returns early when that parent is null or reading its screen
 * location throws a NullPointerException, and otherwise only reads that location.
 */
package com.quaritra.compliance.androidv17.gui.popups;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class LegendPopup extends PopupWindow {

    private final ViewGroup parent;
    public LegendPopup(final Context context, ViewGroup parent) {
        super(context);
        this.parent = parent;
    }

    public void show() {
        if (parent == null) {
            return;
        }
        try {
            parent.getLocationOnScreen(new int[2]);
        } catch (NullPointerException e) {
            return;
        }
    }
}
