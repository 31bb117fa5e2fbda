/*
 * Drop-down adapter of action status filters headed by an "all statuses" entry. The constructor
 * inserts that entry at index 0 of the list it is given, so the caller's list changes too, and
 * keeps that list as the full set. A text filter narrows it into a separate filtered list that the
 * count, items and rows read from, always keeping the first entry.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ActionStatusFilter;

import java.util.ArrayList;
import java.util.List;

public class ActionStatusFilterAdapter extends ExtendedBaseAdapter {

    private final List<ActionStatusFilter> statuses;
    private List<ActionStatusFilter> filtered;

    public ActionStatusFilterAdapter(Context context, List<ActionStatusFilter> statuses) {
        super(context);

        // Add 'All' status to list
        ActionStatusFilter actionStatusFilter = new ActionStatusFilter();
        // Fixed id that marks the added "all statuses" entry.
        actionStatusFilter.actionStatusFilterId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        actionStatusFilter.name = context.getString(R.string.auditsScreenAllStatuses);
        statuses.add(0, actionStatusFilter);

        this.statuses = statuses;
        filtered = statuses;
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Object getItem(int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's index in the full list, so it stays the same however the list is
        // filtered, which hasStableIds relies on; indexOf uses equals, so for equal entries the
        // first index is returned.
        return statuses.indexOf(filtered.get(position));
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView view;

        if (convertView == null) {
            // Always the platform's simple one-line layout; the resource argument is not used.
            view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        } else {
            view = (TextView) convertView;
        }

        view.setText(filtered.get(position).name);

        return view;
    }

    @Override
    public Filter getFilter() {
        return new DataFilter();
    }

    private class DataFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            List<ActionStatusFilter> filteredStatuses = new ArrayList<>();
            // Matching is a case-insensitive substring test, and an empty string matches every
            // name; for example "op" keeps "Open" and "Reopened".
            String substring = charSequence.toString().toLowerCase();
            // Index 0 is the entry added in the constructor, so it is kept without matching and
            // the loop starts at 1.
            filteredStatuses.add(statuses.get(0));

            for (int i = 1; i < statuses.size(); i++) {
                ActionStatusFilter actionStatusFilter = statuses.get(i);

                if (actionStatusFilter.name.toLowerCase().contains(substring)) {
                    filteredStatuses.add(actionStatusFilter);
                }
            }

            FilterResults results = new FilterResults();
            results.count = filteredStatuses.size();
            results.values = filteredStatuses;

            return results;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Android's Filter delivers this on the UI thread, where the shown list is swapped and
            // the views refreshed.
            filtered = (List<ActionStatusFilter>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
