/*
 * Shows company names as single text lines and filters them by a case-insensitive substring of the
 * name. The filter always searches the full list given to the constructor and replaces only the
 * displayed list, so clearing the constraint restores every company.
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

import com.quaritra.compliance.androidv17.json.entities.Company;

import java.util.ArrayList;
import java.util.List;

/**
 * Companies adapter
 */
public class CompaniesAdapter extends BaseAdapter implements Filterable {

	/**
	 * Displayed list; it starts as the constructor's list and is replaced by each filter result.
	 */
	private List<Company> companiesList;
	/**
	 * Full list the filter searches; it is never reassigned after construction.
	 */
	private List<Company> searchCompaniesList;
	protected final LayoutInflater inflater;
	protected final Context context;

	/**
	 * Constructor
	 * 
	 * @param list
	 *            list of companies
	 */
	public CompaniesAdapter(Context context, List<Company> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		companiesList = list;
		searchCompaniesList = list;
	}

	@Override
	public int getCount() {
		return companiesList.size();
	}

	@Override
	public Object getItem(int i) {
		return companiesList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Sprawdzamy czy widok zostal juz utworzony
		View v = view;
		if (v == null) {
			// The root of simple_list_item_1 is a TextView, which the cast below relies on.
			v = inflater.inflate(android.R.layout.simple_list_item_1, viewGroup, false);
		}
		((TextView) v).setText(companiesList.get(position).getCompanyName());
		return v;
	}

	@Override
	public Filter getFilter() {
		// A new filter is created on each call; the filter keeps no state of its own.
		return new CompaniesFiler();
	}

	private class CompaniesFiler extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			if (constraint != null && constraint.length() != 0) {
				ArrayList<Company> filterList = new ArrayList<Company>();
				for (Company company : searchCompaniesList) {
					// Both sides are uppercased in the default locale, so the constraint "ab"
					// matches the name "Lab".
					if (company.getCompanyName().toUpperCase().contains(constraint.toString().toUpperCase())) {
						filterList.add(company);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				// An empty or null constraint returns the full list itself, not a copy.
				results.count = searchCompaniesList.size();
				results.values = searchCompaniesList;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			companiesList = (ArrayList<Company>) results.values;
			notifyDataSetChanged();
		}
	}
}
