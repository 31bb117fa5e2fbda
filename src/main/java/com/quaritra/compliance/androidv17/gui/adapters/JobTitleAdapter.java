/*
 * Lists job titles for selection and filtering, always with a default entry at the top whose text
 * reads as a prompt, or as "all job titles" when hosted by FilterActivity. The constructor loads
 * every title, makes sure the entry at index 0 carries the fixed default id, and stores the
 * default in the DataBundle. items holds the full list with the default first, and filtered is
 * what the view methods read. JobTitleFilter rebuilds filtered from items by name substring while
 * keeping the default pinned at position 0.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.JobTitle;
import com.quaritra.compliance.androidv17.database.helpers.JobTitleHelper;
import com.quaritra.compliance.androidv17.gui.activities.FilterActivity;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JobTitleAdapter extends ExtendedBaseAdapter {

    public List<JobTitle> items;
    private List<JobTitle> filtered;
    private JobTitle defaultValue;

    private JobTitleFilter jobTitleFilter;

    public JobTitleAdapter (final Context context, final DataBundle dataBundle) {
        super(context);

        final JobTitle defaultValue = new JobTitle();
        // This exact id string is what the index-0 check below looks for to tell whether the
        // stored list already begins with the default.
        defaultValue.jobTitleId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        defaultValue.name = context.getString(R.string.performAuditScreenSelectJobTitle);
        if (context instanceof FilterActivity) {
            defaultValue.name = context.getString(R.string.allJobTitles);
        }

        this.defaultValue = defaultValue;

        this.items = JobTitleHelper.getInstance().queryForAll();

        // On a null query result the constructor returns early with an empty filtered list, and
        // jobTitleFilter stays unset.
        if (this.items == null) {
            filtered = new ArrayList<>();
            return;
        }

        if (this.items.size() == 0) {
            items.add(0, this.defaultValue);
        }

        // An empty list was given the default just above, so this only prepends when the first
        // stored title is a real one; e.g. [Clerk, Driver] becomes [default, Clerk, Driver].
        if (!items.get(0).jobTitleId.equals("7743cf90-dd11-4be9-b915-41cc047bc062") ) {
            items.add(0, defaultValue);
        }

        if (dataBundle != null)
            JobTitleHelper.putObjectToBundle(dataBundle, defaultValue);

        // filtered starts as the same list object as items, so both show the full list until the
        // first filter pass.
        filtered = items;

        if (defaultValue != filtered.get(0)) {
            setDefaultValue(defaultValue);
        }

        jobTitleFilter = new JobTitleFilter();
    }

    public void setDefaultValue(final JobTitle defaultValue) {
        this.defaultValue = defaultValue;

        if (items != null && this.defaultValue != null) {
            if (!items.contains(this.defaultValue) && filtered.contains(this.defaultValue)) {
                items.add(0, this.defaultValue);
                filtered.add(0, this.defaultValue);
                notifyDataSetChanged();
            }
        }
    }

    public JobTitle getDefaultValue() {
        return defaultValue;
    }

    @Override
    protected View createViewFromResource(final int position, final View convertView, final ViewGroup parent, final int resource) {
        TextView view = (TextView) (convertView == null ? inflater.inflate(resource, parent, false) : convertView);
        JobTitle jobTitle = filtered.get(position);
        view.setText(jobTitle.name);
        return view;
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
        // Position doubles as the id, so ids refer to the current filtered list and change after
        // each filter pass.
        return position;
    }

    @Override
    public Filter getFilter() {
        return jobTitleFilter;
    }

    private class JobTitleFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<JobTitle> filter = new ArrayList<>();
            int i = 0;
            if (defaultValue != null) {
                filter.add(defaultValue);
                // Starting at 1 skips items[0], which the constructor made the default entry, so
                // the default is added once and is never dropped by a query it doesn't match.
                i = 1;
            }
            for (; i < items.size() ; ++i) {
                JobTitle jobTitle = items.get(i);
                // Case-insensitive substring test; e.g. "dri" keeps "Driver" and "Bus driver".
                if (jobTitle.name.toLowerCase().contains(constraint.toString().toLowerCase(Locale.getDefault())))
                    filter.add(jobTitle);
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = filter;
            filterResults.count = filter.size();
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filtered = (List<JobTitle>) results.values;
            notifyDataSetChanged();
        }
    }
}
