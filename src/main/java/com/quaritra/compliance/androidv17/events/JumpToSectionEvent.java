/*
 * Asks receivers to move to a section position, optionally naming the PopupWindow the request came
 * from.
 */
package com.quaritra.compliance.androidv17.events;

import android.widget.PopupWindow;

public class JumpToSectionEvent {

    int newPosition;
    PopupWindow sourcePopup;

    /**
     * The single-argument form leaves the source popup null, so receivers must handle a missing
     * popup.
     */
    public JumpToSectionEvent(int newPosition) {
        this(newPosition, null);
    }

    public JumpToSectionEvent(int newPosition, PopupWindow sourcePopup) {
        this.newPosition = newPosition;
        this.sourcePopup = sourcePopup;
    }

    public int getNewPosition() {
        return newPosition;
    }

    public PopupWindow getSourcePopup() {
        return sourcePopup;
    }
}
