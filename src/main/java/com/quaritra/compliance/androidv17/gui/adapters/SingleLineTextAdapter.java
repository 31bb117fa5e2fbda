/*
 * Feeds a text list from entities that an Updater loads out of the DataBundle, with an optional
 * default entry pinned at the top and a case-insensitive substring filter. update() rebuilds
 * items, sorts them with a comparator chosen from the first element's type, prepends the default
 * and points filtered at the same list. setDefaultValue swaps the pinned entry without reloading,
 * and DataFilter narrows items into a separate filtered list that still keeps the default. Rows
 * are read only through filtered, so until the first update() the count is zero.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.DefaultAction;
import com.quaritra.compliance.androidv17.database.entities.NonCompliance;
import com.quaritra.compliance.androidv17.database.entities.StandAloneDefaultFinding;
import com.quaritra.compliance.androidv17.database.entities.StandaloneDefaultAction;
import com.quaritra.compliance.androidv17.database.wrappers.DefaultActionWrapper;
import com.quaritra.compliance.androidv17.database.wrappers.DefaultFindingWrapper;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.quaritra.compliance.androidv17.utils.Updater;
import com.google.common.base.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SingleLineTextAdapter extends ChainedBaseAdapter {

    /**
     * Full list as last built; when defaultValue is set its first element is that default, which
     * DataFilter relies on when it skips index 0.
     */
    private List<Identifiable> items;
    /**
     * Rows actually shown: the same list object as items after update(), or a separate list after
     * a filter run; setDefaultValue tells the two cases apart by reference.
     */
    protected List<Identifiable> filtered;
    private Identifiable defaultValue;

    private final Updater updater;

    public SingleLineTextAdapter(Context context, DataBundle dataBundle, Updater updater) {
        super(context, dataBundle);
        this.updater = updater;
    }

    @Override
    public int getCount() {

        return filtered == null ? 0 : filtered.size();
    }

    @Override
    public long getItemId(int i) {

        // Row ids come from Guava's varargs hashCode over a one-element array holding the entity's
        // id, so an id follows the entity rather than its position, as hasStableIds promises.
        return Objects.hashCode(getItemAtPosition(i).getId());
    }

    @Override
    public Object getItem(int i) {

        return getItemAtPosition(i);
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public Filter getFilter() {

        return new DataFilter();
    }

    @Override
    public void update() {

        // The Updater receives the current default and returns a map; only its values are kept,
        // copied into a new list so the sort and insert below leave the map untouched.
        items = new ArrayList<>(updater.update(dataBundle, defaultValue).values());

        // The comparator is picked from the first element alone, so the list is taken to hold a
        // single kind of entity.
        if(items.size() > 0) {

            if (items.get(0) instanceof Auditee) {
                // The Auditee instance itself serves as the comparator.
                Collections.sort((List) items, new Auditee());
            }
            
            if (items.get(0) instanceof DefaultFindingWrapper) {
                DefaultFindingWrapper first = (DefaultFindingWrapper) items.get(0);

                // A wrapper around a blank stand-alone finding acts as comparator; a
                // NonCompliance-backed wrapper replaces it when the first element reports the
                // non-compliance type.
                DefaultFindingWrapper sort = new DefaultFindingWrapper(new StandAloneDefaultFinding());

                if (first.isDefaultFindingNonComplianceType()) {
                    sort = new DefaultFindingWrapper(new NonCompliance());
                }

                Collections.sort((List) items, sort);
            }

            if (items.get(0) instanceof DefaultActionWrapper) {
                DefaultActionWrapper first = (DefaultActionWrapper) items.get(0);

                DefaultActionWrapper sort = new DefaultActionWrapper(new StandaloneDefaultAction());

                if (first.isDefaultActionType()) {
                    sort = new DefaultActionWrapper(new DefaultAction());
                }

                Collections.sort((List) items, sort);
            }
        }

        // Prepended after sorting so the default stays at position 0 whatever its sort key.
        if (defaultValue != null) {
            items.add(0, defaultValue);
        }

        filtered = items;

        // Only an EditActionActivity host gets the new list posted on the application event bus.
        if (context instanceof EditActionActivity) {
            CmoApplication.getInstance().getEventBus().post(filtered);
        }
    }

    /**
     * If the old default sits at the front it is swapped out, e.g. items [D1, a, b] with new
     * default D2 give [D2, a, b]. A separate filtered list is edited in place so the current
     * filter survives; otherwise filtered is pointed at the new copy. With null, or before the
     * first update(), the value is only stored for the next update().
     */
    public void setDefaultValue(Identifiable defaultValue) {
        Identifiable previous = this.defaultValue;
        this.defaultValue = defaultValue;

        if (items != null && defaultValue != null) {
            List<Identifiable> newItems = new ArrayList<>(items);
            removeDefault(newItems, previous);
            newItems.add(0, defaultValue);
            if (filtered != items) {
                removeDefault(filtered, previous);
                filtered.add(0, defaultValue);
            } else {
                filtered = newItems;
            }
            items = newItems;

            this.notifyDataSetChanged();
        }
    }

    private static void removeDefault(List<Identifiable> list, Identifiable previous) {
        // Removes by reference and only at the front, so an equal but distinct object, or one
        // further down, is left alone.
        if (previous != null && !list.isEmpty() && list.get(0) == previous) {
            list.remove(0);
        }
    }

    public Identifiable getDefaultValue() {

        return defaultValue;
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {

        TextView view;

        if (convertView == null) {
            view = (TextView) inflater.inflate(resource, parent, false);
        } else {
            view = (TextView) convertView;
        }

        view.setText(getItemAtPosition(position).toString());

        return view;
    }

    private Identifiable getItemAtPosition(int position) {

        return filtered.get(position);
    }

    private class DataFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            List<Identifiable> filterList = new ArrayList<>();
            List<Identifiable> source = items;
            Identifiable currentDefault = defaultValue;

            int startIndex = 0;

            // The default is kept for every query and index 0 of items is skipped, as it holds
            // that same default.
            if (currentDefault != null) {
                filterList.add(currentDefault);
                startIndex = 1;
            }

            for (int i = startIndex; i < source.size(); i++) {
                Identifiable identifiable = source.get(i);

                // Case-insensitive substring match on toString(); an empty query keeps every item.
                if (identifiable.toString().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                    filterList.add(identifiable);
                }
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filterList;
            filterResults.count = filterList.size();

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            // Replaces only filtered, leaving items whole so the next query starts again from the
            // full set.
            filtered = (List<Identifiable>) filterResults.values;

            notifyDataSetChanged();
        }
    }
}
