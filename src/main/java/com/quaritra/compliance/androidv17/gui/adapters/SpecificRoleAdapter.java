/*
 * Shows every stored role beneath a "select role" placeholder whose id is -2. The list is loaded
 * once in the constructor and no filtering is offered, as getFilter returns null.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.helpers.SpecificRoleHelper;

import java.util.List;

public class SpecificRoleAdapter extends ExtendedBaseAdapter {

    List<SpecificRole> items;

    public SpecificRoleAdapter(Context context) {
        super(context);

        // The insert below modifies the list returned by the helper directly.
        items = SpecificRoleHelper.getInstance().queryForAll();
        // Prepend the "select role" placeholder unless it is already there
        if (items.isEmpty() || items.get(0).specificRoleId != -2L)
        items.add(0, new SpecificRole() {{
            specificRoleId = -2L;
            roleName = context.getString(R.string.performAuditScreenSelectUserRole);
        }});
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView view;

        if (convertView == null) {
            view = (TextView) inflater.inflate(resource, parent, false);
        } else {
            view = (TextView) convertView;
        }

        // Each row shows only the role name, in the layout passed in by the base adapter.
        view.setText(items.get(position).roleName);

        return view;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The role's own id is the row id, so the placeholder row reports -2.
        return items.get(position).specificRoleId;
    }

    @Override
    public Filter getFilter() {

        return null;
    }
}
