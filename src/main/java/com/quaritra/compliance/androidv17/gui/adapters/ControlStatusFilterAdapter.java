/*
 * Shows control status names headed by an "all statuses" entry, and filters them by a
 * case-insensitive substring while keeping that entry first. The constructor inserts the entry at
 * the front of the caller's own list, so that list must be mutable and the change is visible to
 * the caller. That list stays the full source, and the filter replaces only the displayed list.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter controls status filter.
 */
public class ControlStatusFilterAdapter extends ExtendedBaseAdapter {

	private final List<String> statuses;
	private List<String> filtered;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context.
	 * @param statuses
	 *            List contain controls status names.
	 */
	public ControlStatusFilterAdapter(Context context, List<String> statuses) {
		super(context);
		// Prepend the "all statuses" entry to the given list.
		statuses.add(0, context.getString(R.string.auditsScreenAllStatuses));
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
		// Ids are positions and shift when the filter changes the list; hasStableIds reports false
		// to match.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public Filter getFilter() {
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

	/**
	 * Local class implementing Filter.
	 */
	private class DataFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			List<String> tmp = new ArrayList<String>();
			// The constraint must not be null; an empty one keeps every status.
			String constraintString = constraint.toString().toLowerCase(Locale.getDefault());

			// The "all statuses" entry at index 0 is kept whatever the constraint. For example,
			// [All, Open, Closed] with "op" gives [All, Open].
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

}
