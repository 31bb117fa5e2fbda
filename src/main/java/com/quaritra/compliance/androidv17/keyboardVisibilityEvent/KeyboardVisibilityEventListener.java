package com.quaritra.compliance.androidv17.keyboardVisibilityEvent;

/**
 * Interface for listening global layout changes (keyboard visibility)
 * in a manner similar to {@link android.view.ViewTreeObserver.OnGlobalLayoutListener}
 */
public interface KeyboardVisibilityEventListener {

    /**
     * Called when keyboard visibility changes
     * @param isOpen True, if keyboard is visible
     */
    void onVisibilityChanged(boolean isOpen);
}
