package com.quaritra.compliance.androidv17.keyboardVisibilityEvent;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes over an activity, judged from how much
 * of the activity's window the keyboard covers.
 */
public class KeyboardVisibilityEvent {
    /** A keyboard covers more than this share of the window; smaller changes are bars. */
    private static final float KEYBOARD_MIN_HEIGHT_RATIO = 0.15f;

    /**
     * The listener hears each change from then on, until the activity's views are gone or the
     * returned Unregistrar is used.
     */
    public static Unregistrar setEventListener(Activity activity, final KeyboardVisibilityEventListener listener) {
        final View root = getActivityRoot(activity);
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visible = new Rect();
            private boolean wasOpen;

            @Override
            public void onGlobalLayout() {
                root.getWindowVisibleDisplayFrame(visible);
                int windowHeight = root.getRootView().getHeight();
                boolean isOpen = windowHeight - visible.height() > windowHeight * KEYBOARD_MIN_HEIGHT_RATIO;
                if (isOpen != wasOpen) {
                    wasOpen = isOpen;
                    listener.onVisibilityChanged(isOpen);
                }
            }
        };
        root.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        return new SimpleUnregistrar(activity, layoutListener);
    }

    static View getActivityRoot(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
