/*
 * Builds the navigation drawer's entries once, at construction, from the stored
 * module-accessibility flags and the logged-in user's permissions. Each entry is rendered as a
 * text row with an icon on its left. drawerItems is fixed after construction, so a change to the
 * flags or the user shows only after a new adapter is made.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ModuleAccessibility;
import com.quaritra.compliance.androidv17.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationItemsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Resources resources;
    public final List<HomeScreenItem.Content> drawerItems;

    /**
     * The order is fixed: Home first, then each optional module whose flag is set, with Sync,
     * Settings and Logout always last, so a user with no optional modules still sees four entries.
     */
    private List<HomeScreenItem.Content> getDrawerItems() {
        List<HomeScreenItem.Content> items = new ArrayList<>();

        ModuleAccessibility moduleAccessibility = ModuleAccessibilityHelper.getInstance().get();
        items.add(HomeScreenItem.HOME.getContent());

        // Audits appear when the event tab is on and the user may act as auditor, or whenever the
        // user has self-assessments enabled, even with the event tab off.
        if ((moduleAccessibility.isShowEventTab &&
                CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowToBeAuditor"))
                || CmoApplication.getInstance().getLoggedInUser().selfAssessmentsOnPda) {
            items.add(HomeScreenItem.AUDITS.getContent());
        }

        if (moduleAccessibility.isShowDashboardsTab)
            items.add(HomeScreenItem.DASHBOARD.getContent());

        if (moduleAccessibility.isShowActionsTab)
            items.add(HomeScreenItem.ACTIONS.getContent());

        if (moduleAccessibility.isShowRiskTab)
            items.add(HomeScreenItem.FINDINGS.getContent());

        if (moduleAccessibility.isShowControl)
            items.add(HomeScreenItem.CONTROLS.getContent());

        if (moduleAccessibility.isShowObligation)
            items.add(HomeScreenItem.OBLIGATION.getContent());

        if (moduleAccessibility.isShowAuditees)
            items.add(HomeScreenItem.AUDITEES.getContent());

        if (moduleAccessibility.isShowCompetence)
            items.add(HomeScreenItem.COMPETENCE.getContent());

        if(moduleAccessibility.isShowDocuments)
            items.add(HomeScreenItem.DOCUMENTS.getContent());

        items.add(HomeScreenItem.SYNC.getContent());
        items.add(HomeScreenItem.SETTINGS.getContent());
        items.add(HomeScreenItem.LOGOUT.getContent());

        return items;
    }

    public NavigationItemsAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        resources = context.getResources();

        drawerItems = getDrawerItems();
    }

    @Override
    public int getCount() {
        return drawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return drawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The string resource id of the entry's label serves as the item id; it does not depend on
        // row position, which is what hasStableIds relies on.
        return drawerItems.get(position).nameResource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView == null ? inflater.inflate(R.layout.item_drawer_list, parent, false) : convertView);

        // A runtime name, when set, takes precedence over the label resource.
        if (drawerItems.get(position).name == null ) view.setText(drawerItems.get(position).nameResource);
        else view.setText(drawerItems.get(position).name);

        view.setCompoundDrawablePadding(resources.getDimensionPixelOffset(R.dimen.widgets_spacing));
        // Puts the entry's icon in the left slot only, spaced from the text by the widgets_spacing
        // dimension set just above.
        view.setCompoundDrawablesWithIntrinsicBounds(drawerItems.get(position).navigationIconResource, 0, 0, 0);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
