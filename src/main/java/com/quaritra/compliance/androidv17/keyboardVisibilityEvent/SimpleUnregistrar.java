/*
 * Removes a global layout listener from an activity's root view tree observer when unregister is
 * called. Both are held through weak references, so this object does not keep them alive.
 */
package com.quaritra.compliance.androidv17.keyboardVisibilityEvent;

import android.app.Activity;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Simple unregistrar that holds weak references to an activity and the global layout
 * listener for cleanup purposes
 */
public class SimpleUnregistrar implements Unregistrar {

    private WeakReference<Activity> mActivityWeakReference;
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> mOnGlobalLayoutListenerWeakReference;

    SimpleUnregistrar(Activity activity, ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener) {
        mActivityWeakReference = new WeakReference<>(activity);
        mOnGlobalLayoutListenerWeakReference = new WeakReference<>(onGlobalLayoutListener);
    }

    @Override
    public void unregister() {
        Activity activity = mActivityWeakReference.get();
        ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = mOnGlobalLayoutListenerWeakReference.get();

        // If either one was already collected, there is nothing to detach and the removal is
        // skipped.
        if (activity != null && onGlobalLayoutListener != null) {
            ViewTreeObserver observer = KeyboardVisibilityEvent.getActivityRoot(activity).getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        // Both references are cleared in every case, so later calls to unregister do nothing.
        mActivityWeakReference.clear();
        mOnGlobalLayoutListenerWeakReference.clear();
    }
}
