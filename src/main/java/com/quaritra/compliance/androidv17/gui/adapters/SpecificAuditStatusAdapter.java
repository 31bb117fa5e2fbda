/*
 * Lists audit statuses under a leading "all statuses" pseudo entry and filters them by name. The
 * constructor inserts the pseudo entry into the caller's list, and DataFilter always keeps that
 * first entry while matching the others case-insensitively against the query.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.SpecificAuditStatus;

import java.util.ArrayList;
import java.util.List;

public class SpecificAuditStatusAdapter extends ExtendedBaseAdapter {

    private final List<SpecificAuditStatus> statuses;
    private List<SpecificAuditStatus> filtered;

    public SpecificAuditStatusAdapter(Context context, List<SpecificAuditStatus> statuses) {
        super(context);

        //Add pseudo status
        statuses.add(0, new SpecificAuditStatus() {{
            // Code -2 marks the pseudo entry; its label comes from string resources.
            auditStatusCode = -2L;
            auditStatusName = context.getString(R.string.auditsScreenAllStatuses);
        }});

        // Both fields share the caller's list, which now starts with the pseudo entry, so the
        // caller sees the extra element too.
        this.statuses = statuses;
        this.filtered = statuses;
    }

    @Override
    public int getCount() {

        return filtered.size();
    }

    @Override
    public Object getItem(int i) {

        return filtered.get(i);
    }

    @Override
    public long getItemId(int i) {

        // Ids are plain positions, which shift when filtering, hence hasStableIds returns false.
        return i;
    }

    @Override
    public boolean hasStableIds() {

        return false;
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        TextView view;

        if (convertView == null) {
            // The resource argument is ignored; rows always use the platform's simple_list_item_1
            // layout.
            view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        } else {
            view = (TextView) convertView;
        }

        view.setText(filtered.get(position).auditStatusName);

        return view;
    }

    @Override
    public Filter getFilter() {

        return new DataFilter();
    }

    private class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            List<SpecificAuditStatus> filterList = new ArrayList<>();

            String string = charSequence.toString().toLowerCase();

            // Index 0 is the pseudo entry and is kept for every query, so the loop starts at 1.
            filterList.add(statuses.get(0));

            for (int i = 1; i < statuses.size(); i++) {
                SpecificAuditStatus auditStatus = statuses.get(i);

                // An empty query matches every status.
                if (auditStatus.auditStatusName.toLowerCase().contains(string)) {
                    filterList.add(auditStatus);
                }
            }

            return new FilterResults() {{
                count = filterList.size();
                values = filterList;
            }};
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            filtered = (List<SpecificAuditStatus>) filterResults.values;

            SpecificAuditStatusAdapter.this.notifyDataSetChanged();
        }
    }
}
