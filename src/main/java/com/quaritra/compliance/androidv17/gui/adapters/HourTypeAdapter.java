/*
 * Shows hours types as single-line text rows and narrows them by a case-insensitive substring
 * match on each name. The adapter keeps two references: searchHourTypeList is the source that the
 * filter always scans, and hoursTypeList is what getCount, getItem and getView read. update()
 * reloads from HoursTypeHelper and points both at the same list. The filter's publishResults later
 * swaps only hoursTypeList, so each new filter pass starts again from the full loaded data.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.database.entities.HoursType;
import com.quaritra.compliance.androidv17.database.helpers.HoursTypeHelper;

import java.util.ArrayList;
import java.util.List;

public class HourTypeAdapter extends BaseAdapter implements Filterable {

    protected final Context context;
    protected final LayoutInflater inflater;

    private List<HoursType> hoursTypeList;
    /**
     * Full, unfiltered source for filtering; only update() reassigns it, so a broad search still
     * finds entries that an earlier, narrower search hid.
     */
    private List<HoursType> searchHourTypeList;

    public HourTypeAdapter(Context context) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.hoursTypeList = new ArrayList<>();
        this.searchHourTypeList = this.hoursTypeList;
    }

    @Override
    public int getCount() {
        return hoursTypeList.size();
    }

    @Override
    public Object getItem(int position) {
        return hoursTypeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when one is given and otherwise inflates the platform's one-line
        // layout, whose root is a TextView, hence the cast.
        TextView view = (TextView) (convertView == null ? inflater.inflate(android.R.layout.simple_list_item_1, parent, false) : convertView);
        HoursType hoursType = hoursTypeList.get(position);
        view.setText(hoursType.name);

        return view;
    }

    public void update() {
        HoursTypeHelper hoursTypeHelper = HoursTypeHelper.getInstance();
        hoursTypeList.clear();

        hoursTypeList = hoursTypeHelper.queryForAll();
        searchHourTypeList = hoursTypeList;
    }

    @Override
    public Filter getFilter() {
        return new HourTypeFiler();
    }

    private class HourTypeFiler extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() != 0) {
                final ArrayList<HoursType> filterList = new ArrayList<>();
                for (HoursType o : searchHourTypeList) {
                    // Both sides are upper-cased, so "day" matches "Weekday"; the match may fall
                    // anywhere in the name, not only at its start.
                    if (o.name.toUpperCase().contains(constraint.toString().toUpperCase()))
                        filterList.add(o);
                }

                filterResults.values = filterList;
                filterResults.count = filterList.size();
            } else {
                // A null or empty constraint restores the whole source list rather than giving an
                // empty result.
                filterResults.values = searchHourTypeList;
                filterResults.count = searchHourTypeList.size();
            }

            return filterResults;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter delivers this on the UI thread after performFiltering; replacing the
            // displayed list and notifying is what makes the list view redraw with the matches.
            hoursTypeList = ((ArrayList<HoursType>) results.values);
            HourTypeAdapter.this.notifyDataSetChanged();
        }
    }
}
