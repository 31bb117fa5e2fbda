/*
 * Shows a popup for one auditee, with the auditee's name as its header and a details entry that
 * swaps the container fragment for that auditee's details and closes the popup. show positions the
 * popup next to the parent view given to the constructor.
 */
package com.quaritra.compliance.androidv17.gui.popups;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.gui.fragments.AuditeeDetailsFragment;

public class AuditeePopup extends PopupWindow {

    private final ViewGroup parent;
    private View root;

    public AuditeePopup(View contentView, Auditee auditee, ViewGroup parent,
                        FragmentActivity activity) {
        super(contentView,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        this.root = contentView;
        this.parent = parent;
        // Focusable together with outside-touchable lets a tap outside the popup close it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(activity, android.R.color.transparent)));
        update();
        setOutsideTouchable(true);
        setTouchable(true);
        handlePopupItemsClick(activity, auditee);
    }
    private void handlePopupItemsClick(final FragmentActivity activity, final Auditee auditee) {
        View.OnClickListener listener = new View.OnClickListener() {
            // Fetched once, when the listener is built, from the activity passed to the
            // constructor.
            private FragmentManager fragmentManager = activity.getSupportFragmentManager();
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // Only the details item gets this listener, and the id check keeps any other view
                // from triggering the fragment swap.
                if (id == R.id.popupDetails) {
                    AuditeeDetailsFragment
                            .replaceWithFragment(fragmentManager, R.id.container, auditee.auditeeId);
                    dismiss();
                }
            }
        };
        ((TextView) root.findViewById(R.id.popupHeader)).setText(auditee.auditeeName);
        ((TextView) root.findViewById(R.id.popupDetails)).setOnClickListener(listener);
    }

    //will set the popup to show up above or below the parent view, depending on
    //if theres more room on the upper or lower part of the screen. It will always be left aglined
    public void show() {
        // A null parent, or a NullPointerException while reading its screen position, ends the
        // call without showing anything.
        if (parent == null) {
            return;
        }

        int[] location = new int[2];

        try {
            parent.getLocationOnScreen(location);
        } catch (NullPointerException e) {
            return;
        }

        Rect anchorRect = new Rect();
        anchorRect.top = location[1];
        anchorRect.bottom = anchorRect.top + parent.getHeight();

        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int screenCenterY = screenHeight / 2;

        // Example: on a 2000-pixel-high screen the centre is 1000; a parent at top 300 and height
        // 100 puts the popup's top at y 400, just under the parent, while a parent at top 1500
        // anchors the popup's bottom 500 pixels above the screen's bottom edge, which is the
        // parent's top.
        if (anchorRect.top < screenCenterY) {
            this.showAtLocation(
                    parent,
                    Gravity.START | Gravity.TOP,
                    0,
                    anchorRect.bottom);
        } else {
            this.showAtLocation(
                    parent,
                    Gravity.START | Gravity.BOTTOM,
                    0,
                    screenHeight - anchorRect.top);
        }
    }
}
