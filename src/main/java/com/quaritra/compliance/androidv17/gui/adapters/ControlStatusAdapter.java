/*
 * Shows control status names and filters them by a case-insensitive substring, always keeping the
 * first status at the top. The constructor keeps the given list both as the full source and as the
 * initially displayed list. Each filter result replaces only the displayed list.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for choosing status for control, like 'In Progress'.
 */
public class ControlStatusAdapter extends ExtendedBaseAdapter {

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context.
	 * @param statuses
	 *            List contain controls status names.
	 */
	public ControlStatusAdapter(Context context, List<String> statuses) {
		super(context);
		this.statuses = statuses;
		filtered = statuses;
	}

	/**
	 * Local class implementing Filter.
	 */
	private class DataFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<String> tmp = new ArrayList<String>();
			// The constraint must not be null; an empty one keeps every status.
			String constraintString = constraint.toString().toLowerCase(Locale.getDefault());

			// The first status is kept whatever the constraint, so the list must not be empty. For
			// example, [Open, In Progress, Closed] with "clo" gives [Open, Closed].
			tmp.add(statuses.get(0));

			for (int index = 1; index < statuses.size(); ++index) {
				String status = statuses.get(index);
				if (status.toLowerCase(Locale.getDefault()).contains(constraintString)) {
					tmp.add(status);
				}
			}

			FilterResults results = new FilterResults();
			results.count = tmp.size();
			results.values = tmp;
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			@SuppressWarnings("unchecked")
			List<String> updated = (List<String>) results.values;
			filtered = updated;
			notifyDataSetChanged();
		}
	}

	private final List<String> statuses;
	private List<String> filtered;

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
		// Ids are positions and change when the filter changes the list; hasStableIds reports
		// false to match.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Filter getFilter() {
		// A fresh filter is returned on each call; each one reads statuses and writes filtered,
		// which all instances share.
		return new DataFilter();
	}

	@Override
	protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {

		// Sprawdzamy czy widok zostal juz utworzony
		TextView view;
		if (convertView == null) {
			// jezeli nie zostal utworzony to tworzymy go i ustawiamy jego
			// parametry
			view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		else {
			view = (TextView) convertView;
		}

		view.setText(filtered.get(position));

		return view;
	}

}
