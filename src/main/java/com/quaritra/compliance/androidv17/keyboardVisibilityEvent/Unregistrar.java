package com.quaritra.compliance.androidv17.keyboardVisibilityEvent;

/**
 * Interface used to clean up references held to the activity
 */
public interface Unregistrar {

    /**
     * Callers should invoke this when the activity ends, to detach the layout listener.
     */
    void unregister();
}
