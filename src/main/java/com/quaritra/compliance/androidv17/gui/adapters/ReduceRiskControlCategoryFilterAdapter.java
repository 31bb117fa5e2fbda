/*
 * Shows the given reduce-risk control categories as a one-line text list whose first entry is a
 * header row with id -2, and that row stays visible under any filter. The constructor inserts the
 * header into the caller's list and points both the full list and the shown list at it. Each
 * filter pass builds a new list from the full one, and publishing swaps the shown list and
 * notifies observers. Counts, items, ids and row text all read the shown list, so they follow the
 * last published filter.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Filterable list of reduce risk control categories, headed by an "all categories" entry.
 */
public class ReduceRiskControlCategoryFilterAdapter extends ExtendedBaseAdapter {
    /**
     * Full list, header included at index 0; it is the caller's own list object, not a copy.
     */
    private final List<ReduceRiskControlCategory> categories;

    /**
     * What rows show; starts as the full list and is replaced by each published filter result.
     */
    private List<ReduceRiskControlCategory> filtered;

    public ReduceRiskControlCategoryFilterAdapter(final Context context, List<ReduceRiskControlCategory> categories) {
        super(context);

        ReduceRiskControlCategory defaultValue = new ReduceRiskControlCategory();
        defaultValue.categoryId = -2L;
        defaultValue.categoryName = context.getString(R.string.findingDialogAllCategories);
        // The caller's list is changed here, so building two adapters on the same list adds two
        // headers; filtering relies on index 0 being this entry.
        categories.add(0, defaultValue);
        this.categories = categories;
        this.filtered = categories;
    }

    @Override
    public int getCount() {
        return filtered.size();
    }

    @Override
    public Object getItem(final int position) {
        return filtered.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // The header row reports id -2, and stable ids assume every category id is unique.
        return filtered.get(position).categoryId;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    protected View createViewFromResource(final int position, final View convertView, final ViewGroup parent, int type) {
        // A recycled row is reused as-is, so it must be a TextView from the same layout.
        TextView view = null == convertView ? (TextView) this.inflater.inflate(android.R.layout.simple_list_item_1, parent, false) :
                (TextView) convertView;
        view.setText(this.filtered.get(position).categoryName);
        return view;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new filter; all filter state lives in the adapter's shown list.
        return new DataFilter();
    }

    @SuppressWarnings("unchecked")
    private class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            final List<ReduceRiskControlCategory> tmpFiltered = new ArrayList<>();
            // An empty constraint keeps every category, since every string contains the empty
            // string.
            String match = constraint.toString().toLowerCase(Locale.getDefault());
            tmpFiltered.add(categories.get(0));
            for (int i = 1; i < categories.size(); i++) //start at 1 because the "all categories" entry is already added
            {
                ReduceRiskControlCategory category = categories.get(i);
                // Case-insensitive substring match, e.g. "fire" matches "Fire Safety".
                String categoryName = category.categoryName.toLowerCase(Locale.getDefault());
                if (categoryName.contains(match)) {
                    tmpFiltered.add(category);
                }
            }
            final FilterResults filterResults = new FilterResults();
            filterResults.count = tmpFiltered.size();
            filterResults.values = tmpFiltered;
            return filterResults;
        }

        @Override
        protected void publishResults(final CharSequence constraint, final FilterResults results) {
            // Runs on the UI thread; the cast matches the list built in performFiltering.
            filtered = (List<ReduceRiskControlCategory>) results.values;
            notifyDataSetChanged();
        }
    }
}
