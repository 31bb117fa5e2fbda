/*
 * Shows a bulletin's description in a full-width popup with the app's popup background, closed by
 * a tap outside; show drops it just below a given view with no offset.
 */
package com.quaritra.compliance.androidv17.gui.popups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Bulletin;

public class BulletinPopup extends PopupWindow {

    public BulletinPopup(final Context context, Bulletin bulletin) {
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflating with a null root leaves the layout's own top-level layout parameters unused,
        // so the full-width, wrap-height size from the constructor applies instead.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_bulletin, null);

        TextView textView = view.findViewById(R.id.popupTextView);
        textView.setText(bulletin.description);

        setContentView(view);

        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window));
    }

    //popup is set to be aligned under the argument view
    public void show(View view) {
        super.showAsDropDown(view, 0, 0);
    }
}
