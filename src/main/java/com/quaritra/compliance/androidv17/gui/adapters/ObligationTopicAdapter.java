/*
 * Supplies a dropdown list of obligation topics arranged as a tree, with an "all topics" entry
 * first and optional substring filtering. The constructor builds items by placing each root topic,
 * in name order, before its subtopics. Subtopics are indented four spaces per level by rewriting
 * their names. filtered is what the widget shows: it starts as the very same list as items and is
 * replaced by a new list each time the filter publishes results.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ObligationTopic;
import com.quaritra.compliance.androidv17.database.helpers.ObligationTopicHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ObligationTopicAdapter extends ExtendedBaseAdapter {

    // Id of the "all topics" entry
    private static final String DEFAULT_FILTER_VALUE = "7743cf90-dd11-4be9-b915-41cc047bc062";

    /**
     * Displayed entries; this is the same list object as items until the first filter run.
     */
    private List<ObligationTopic> filtered;
    private List<ObligationTopic> items;
    private ObligationTopic defaultValue;

    /**
     * When the database has no topics, items starts empty and ends up holding only the default
     * entry.
     */
    public ObligationTopicAdapter(Context context) {

        super(context);
        createList();
        ObligationTopic defaultObligationTopic = new ObligationTopic();
        defaultObligationTopic.obligationTopicID = DEFAULT_FILTER_VALUE;
        defaultObligationTopic.name = context.getString(R.string.allTopics);
        this.defaultValue = defaultObligationTopic;
        if (items == null) items = new ArrayList<>();
        if (items.size() == 0) {

            items.add(0, defaultValue);
        }
        // Puts the "all" entry first when the first topic carries another id; a stored topic that
        // already has the "all" id stays in that place instead.
        if (!items.get(0).obligationTopicID.equals(DEFAULT_FILTER_VALUE)) {

            items.add(0, defaultObligationTopic);
        }
        filtered = items;
        // The first entry differs from the new object only when a stored topic already held the
        // "all" id. Because filtered and items are still one list, setDefaultValue then stores the
        // value and returns, since the value is either in both lists or in neither.
        if (defaultObligationTopic != filtered.get(0)) this.setDefaultValue(defaultObligationTopic);
    }

    /**
     * Records the entry that filter results start with. It inserts it at the head of items and
     * filtered only when items lacks it and filtered has it, which can only happen once filtered
     * is a separate list.
     */
    public void setDefaultValue(ObligationTopic value) {

        this.defaultValue = value;
        if (items == null || value == null || items.contains(value) || !filtered.contains(value))
            return;
        items.add(0, value);
        filtered.add(0, defaultValue);
        notifyDataSetChanged();
    }

    /**
     * Leaves items null when there are no topics. Roots are taken in ascending name order.
     * Subtopics are sorted descending because getSubTopics walks its list from the end, which
     * yields them ascending under each parent. Example: root "Safety" with child "Fire" and
     * grandchild "Alarms" gives "Safety", "    Fire", "        Alarms".
     */
    private void createList() {

        List<ObligationTopic> list = ObligationTopicHelper.getInstance().queryForAll();
        List<ObligationTopic> listSub = new ArrayList<>();

        if (list.size() < 1) return;
        items = new ArrayList<>();
        Collections.sort(list, new Comparator<ObligationTopic>() {

            @Override
            public int compare(ObligationTopic t1, ObligationTopic t2) {
                return t1.name.compareTo(t2.name);
            }
        });
        if (list.size() > 0) {

            for (ObligationTopic obligationTopic : list) {

                if (obligationTopic.parentTopicID != null) {

                    listSub.add(obligationTopic);
                }
            }
        }

        if (listSub.size() > 1) {
            Collections.sort(listSub, new Comparator<ObligationTopic>() {
                @Override
                public int compare(ObligationTopic t1, ObligationTopic t2) {
                    return t2.name.compareTo(t1.name);
                }
            });
        }

        int level = 1;
        for (ObligationTopic obligationTopic : list) {
            if (obligationTopic.parentTopicID == null) {

                items.add(obligationTopic);
                items.addAll(getSubTopics(obligationTopic, listSub, level));
            }
        }
    }

    /**
     * Recursive depth-first collection of every topic whose parent is the given one. Names are
     * rewritten on the entity objects themselves, so the indentation stays in them. A topic whose
     * parent chain never reaches a root is never added.
     */
    private List<ObligationTopic> getSubTopics(ObligationTopic obligationTopic, List<ObligationTopic> list, int level) {

        List<ObligationTopic> listAdd = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) {

            if (obligationTopic.obligationTopicID.equals(list.get(i).parentTopicID)) {

                StringBuilder nameTopic = new StringBuilder();
                for (int j = 0; j < level; j++) {

                    nameTopic.append("    ");
                }
                nameTopic.append(list.get(i).name);
                list.get(i).name = nameTopic.toString();
                listAdd.add(list.get(i));

                listAdd.addAll(getSubTopics(list.get(i), list, level + 1));
            }
        }

        return listAdd;
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent,
                                          int resource) {

        TextView text;
        if (convertView == null) {
            // Reuses the recycled view when given; the root view of the resource must be a
            // TextView for these casts.
            text = (TextView) inflater.inflate(resource, parent, false);
        } else {
            text = (TextView) convertView;
        }

        text.setText(filtered.get(position).name);
        return text;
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

        // Ids are positions, so they shift whenever filtering changes the list.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new ObligationTopicFilter();
    }

    private class ObligationTopicFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<ObligationTopic> filtered = new ArrayList<>();

            int i = 0;
            if (defaultValue != null) {

                filtered.add(defaultValue);
                i = 1;
            }

            for (; i < items.size(); ++i) {
                final ObligationTopic item = items.get(i);
                if (item.name.toLowerCase(Locale.getDefault()).contains(constraint.toString().toLowerCase(Locale.getDefault()))) {
                    filtered.add(item);
                }
            }
            FilterResults results = new FilterResults();
            results.values = filtered;
            results.count = filtered.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces filtered instead of clearing it, so items stays whole for the next
            // filtering.
            filtered = (List<ObligationTopic>) results.values;
            notifyDataSetChanged();
        }
    }
}
