/*
 * Lists competence categories from the database for selection, with a placeholder entry at the top
 * that has a fixed id and a "select" prompt label. The constructor inserts the placeholder when
 * the first stored item lacks that id, puts it into the data bundle and records it as the default
 * value. The filter keeps the default value first and matches the remaining items by a
 * case-insensitive substring of their name. Each filter result replaces only the displayed list.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CompetenceCategory;
import com.quaritra.compliance.androidv17.database.helpers.CompetenceCategoryHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for choosing competence category.
 */
public class CompetenceCategoryAdapter extends ExtendedBaseAdapter {

	private CompetenceCategoryFilter competenceCategoryFilter;

	/**
	 * Full list searched by the filter; index 0 is expected to hold the default value.
	 */
	public List<CompetenceCategory> items;

	/**
	 * Displayed list; it starts as the same list object as items.
	 */
	private List<CompetenceCategory> filtered;

	private CompetenceCategory defaultValue;

	/**
	 * Get the default value.
	 * 
	 * @return the default Competence Category
	 */
	public CompetenceCategory getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Set default value.
	 * 
	 * @param defaultValue
	 *            Competence Category
	 */
	public void setDefaultValue(CompetenceCategory defaultValue) {
		this.defaultValue = defaultValue;
		if (items != null && defaultValue != null && !items.contains(defaultValue) && filtered.contains(defaultValue)) {
			items.add(0, defaultValue);
			filtered.add(0, defaultValue);
			notifyDataSetChanged();
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context.
	 */
	public CompetenceCategoryAdapter(final Context context, DataBundle dataBundle) {
		super(context);

		final CompetenceCategory defaultItem = new CompetenceCategory() {
			{
				competenceCategoryId = "7743cf90-dd11-4be9-b915-41cc047bc062";
				competenceCategoryName = context.getString(R.string.performAuditScreenSelectCompetenceCategory);
			}
		};

		items = CompetenceCategoryHelper.getInstance().queryForAll();

		if (items == null) {
			// A null query result stops the constructor here, leaving filtered and the filter
			// unset.
			return;
		}

		if (items.size() == 0) {
			// With no stored categories the placeholder becomes the only item, so the id check
			// below finds it and adds nothing more.
			items.add(0, defaultItem);
		}
		// Jeśli w bazie nie ma obiektów z data, to dodajemy obiekt o id
		// 7743cf90-dd11-4be9-b915-41cc047bc062
		if (!items.get(0).competenceCategoryId.equals("7743cf90-dd11-4be9-b915-41cc047bc062")) {
			items.add(0, defaultItem);
		}

		if (dataBundle != null) {
			CompetenceCategoryHelper.putObjectToBundle(dataBundle, defaultItem);
		}

		filtered = items;
		// defaultValue is still unset here, so this branch runs whenever the first item is
		// non-null and records the placeholder as the default.
		if (defaultValue != filtered.get(0)) {
			setDefaultValue(defaultItem);
		}

		competenceCategoryFilter = new CompetenceCategoryFilter();
	}

	@Override
	protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {

		TextView view;
		if (convertView == null) {
			view = (TextView) inflater.inflate(resource, parent, false);
		} else {
			view = (TextView) convertView;
		}

		CompetenceCategory competenceCategory = filtered.get(position);

		view.setText(competenceCategory.competenceCategoryName);

		return view;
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
		// Positions serve as ids, so ids change whenever the filter changes the list.
		return position;
	}

	@Override
	public Filter getFilter() {
		return competenceCategoryFilter;
	}

	private class CompetenceCategoryFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence filter) {

			List<CompetenceCategory> tmp = new ArrayList<>();
			// When a default value is set, index 0 of items is skipped because it was already
			// added above. For example, items [placeholder, Safety, Quality] with "qual" yields
			// [placeholder, Quality].
			int start = 0;
			if (defaultValue != null) {
				tmp.add(defaultValue);
				start = 1;
			}

			for (int i = start; i < items.size(); i++) {
				CompetenceCategory competenceCategory = items.get(i);

				// A null constraint fails here; an empty one matches every name.
				if (competenceCategory.competenceCategoryName.toLowerCase().contains(filter.toString().toLowerCase())) {
					tmp.add(competenceCategory);
				}
			}

			FilterResults results = new FilterResults();
			results.values = tmp;
			results.count = tmp.size();

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, final FilterResults results) {
			filtered = (List<CompetenceCategory>) results.values;
			notifyDataSetChanged();
		}

	}
}
