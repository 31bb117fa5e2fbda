/*
 * Shows the logged-in user's specific roles as a comma-separated list in a popup below an anchor
 * view when clicked. Roles are fetched once through SpecificRoleHelper and cached. A click while
 * the popup is still showing does nothing.
 */
package com.quaritra.compliance.androidv17.gui.listeners;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.helpers.SpecificRoleHelper;

import java.util.List;

public class RolesClickListener implements View.OnClickListener {

    private final Context context;
    private final View anchor;
    private List<SpecificRole> roles;
    private PopupWindow popupWindow;

    public RolesClickListener(Context context, View anchor) {
        this.context = context;
        this.anchor = anchor;
    }

    /**
     * The first click loads roles for the logged-in user's id; later clicks reuse the cached list,
     * so roles changed afterwards are not shown by this listener.
     */
    @Override
    public void onClick(View v) {

        // Fetch roles
        roles = roles != null ? roles : SpecificRoleHelper.getInstance().getRolesForUser(CmoApplication.getInstance().getLoggedInUser().userId);

        // Show popup with the roles
        if (popupWindow == null || !popupWindow.isShowing()) {
            popupWindow = createPopupWindow(roles);
            // A background is set together with setOutsideTouchable so that touches outside the
            // popup dismiss it.
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popup_window));
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(anchor);
        }
    }

    private PopupWindow createPopupWindow(List<SpecificRole> roles) {

        StringBuilder msg = new StringBuilder();
        // The list must hold at least one role, since get(0) is read without a check; for roles A,
        // B and C the loop builds "A, B, C".
        msg.append(roles.get(0).roleName);

        for (int i = 1; i < roles.size(); i++) {
            msg.append(", " + roles.get(i).roleName);
        }

        TextView popup_view = (TextView) ((LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.popup_roles, null);

        popup_view.setText(msg.toString());

        return new PopupWindow(popup_view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
