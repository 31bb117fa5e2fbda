/*
 * Carries one boolean, fixed at construction, that tells receivers whether the action step
 * changed.
 */
package com.quaritra.compliance.androidv17.events;

public class ActionStepChangedEvent {

    private boolean isStepChanged;

    public ActionStepChangedEvent(boolean isStepChanged) {
        this.isStepChanged = isStepChanged;
    }

    public boolean isStepChanged() {
        return isStepChanged;
    }
}
