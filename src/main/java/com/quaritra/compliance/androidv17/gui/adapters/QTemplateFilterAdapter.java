/*
 * Supplies a filterable list of templates, optionally headed by a shared default entry. Data comes
 * either from the list constructor or from update, which queries templates for the group and
 * auditee in the data bundle. Both paths go through setQTemplates, which sorts by name, prepends
 * the default when showDefaultTemplate is on, and resets filtered to the full list. getCount,
 * getItem and the row views read filtered, which DataFilter replaces on each search. qTemplateMap
 * lets selectValidTemplate swap the bundle's selection for the freshly loaded instance.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QTemplateFilterAdapter extends ChainedBaseAdapter {

    private List<QTemplate> qTemplateList;
    private List<QTemplate> filtered;
    private Map<Long, QTemplate> qTemplateMap;
    /**
     * Static, so one default template is shared by every instance of this adapter.
     */
    private static QTemplate defaultTemplate;
    /**
     * Read both when the list is built and when it is filtered. setShowDefaultTemplate should
     * therefore be called before the next update so that the two agree. The constructors always
     * build with the default shown.
     */
    private boolean showDefaultTemplate = true;

    public QTemplateFilterAdapter(Context context, List<QTemplate> templates) {
        // No data bundle is kept here; the given list is shown sorted, with the default entry
        // first.
        super(context, null);
        this.setQTemplates(templates);
    }

    public QTemplateFilterAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        this.setQTemplates(new HashMap<Long, QTemplate>());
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
        // The default entry reports id -1.
        return filtered.get(position).qTemplateId;
    }

    /**
     * Returns a Filter that allows the adapter to filter its data set. Filtering
     * is usually performed using a separate thread.
     *
     * @return a filter used to constrain this adapter's data set or null if this
     * adapter does not require filtering
     */
    @Override
    public Filter getFilter() {
        return new DataFilter();
    }

    /**
     * Updates the adapter.
     */
    @Override
    public void update() {
        QTemplateHelper helper = QTemplateHelper.getInstance();
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        // A missing group or auditee is replaced by a placeholder with a fixed id, so the query
        // can still run.
        if (group == null) {
            group = new Group();
            group.groupId = -2L;
        }
        if (auditee == null) {
            auditee = new Auditee();
            auditee.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        }
        List<QTemplate> templates = helper.getQTemplates(
                group.groupId,
                -2L,
                auditee.auditeeId,
                CmoApplication.getInstance().getLoggedInUser().userId,
                true);
        Map<Long, QTemplate> templateMap = new HashMap<>();
        // Keyed by qTemplateId, so a template repeated in the query result keeps only its last
        // occurrence.
        for (QTemplate template : templates) {
            templateMap.put(template.qTemplateId, template);
        }
        // The map must be replaced before selectValidTemplate runs, because that method looks the
        // selection up in it.
        setQTemplates(templateMap);
        selectValidTemplate();
    }

    /**
     * Created lazily under the class lock. Its name comes from the context of the first caller and
     * is not refreshed later.
     */
    public static synchronized QTemplate getDefaultTemplate(Context context) {
        if (defaultTemplate == null) {
            defaultTemplate = new QTemplate();
            defaultTemplate.qTemplateId = -1L;
            defaultTemplate.qTemplateName = context.getString(R.string.all_form);
        }
        return defaultTemplate;
    }

    public void setShowDefaultTemplate(boolean showDefaultTemplate) {
        this.showDefaultTemplate = showDefaultTemplate;
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resId) {
        TextView tv;
        if (convertView == null) {
            tv = (TextView)inflater.inflate(resId, parent, false);
        } else {
            tv = (TextView)convertView;
        }
        tv.setText(filtered.get(position).toString());
        return tv;
    }

    private QTemplateFilterAdapter setQTemplates(Map<Long, QTemplate> templates) {
        qTemplateMap = templates;
        // Keeps the map for selection lookups and builds the display list from its values; map
        // order does not matter because the list is sorted next.
        return setQTemplates(new ArrayList<>(templates.values()));
    }

    private QTemplateFilterAdapter setQTemplates(List<QTemplate> templates) {
        qTemplateList = new ArrayList<>(templates);
        Collections.sort(qTemplateList, new NameComparator());
        if (showDefaultTemplate) {
            qTemplateList.add(0, getDefaultTemplate(context));
        }
        filtered = new ArrayList<>(qTemplateList);
        return this;
    }

    /**
     * Leaves the bundle untouched when nothing is selected. Otherwise it stores the loaded
     * template with the same id; if that id is gone, it stores the default when the default is
     * shown, or null when it is not. Example: a selection with id 12, after a reload without 12,
     * becomes the default entry with id -1.
     */
    private void selectValidTemplate() {
        QTemplate selectedTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        if (selectedTemplate != null) {
            QTemplate qTemplate = qTemplateMap.get(selectedTemplate.qTemplateId);
            if (qTemplate == null && showDefaultTemplate) {
                qTemplate = getDefaultTemplate(context);
            }
            QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public class DataFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The search text and each name are lower-cased with the default locale, making the
            // match a case-insensitive substring test.
            final String search = constraint.toString().toLowerCase(Locale.getDefault());
            List<QTemplate> temp = new ArrayList<>();

            if (qTemplateList != null && qTemplateList.size() > 0) {
                int startIndex = 0;
                // When shown, the default entry sits at index 0, is kept whatever the search, and
                // is skipped by the loop.
                if (showDefaultTemplate) {
                    temp.add(qTemplateList.get(0));
                    startIndex = 1;
                }
                for (int i = startIndex; i < qTemplateList.size(); ++i) {
                    String name = qTemplateList.get(i).toString().toLowerCase(Locale.getDefault());
                    if (name.contains(search)) {
                        temp.add(qTemplateList.get(i));
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = temp;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Android runs this on the UI thread after performFiltering has run on a worker
            // thread. It swaps in the whole result list and redraws.
            filtered = (List<QTemplate>) results.values;
            notifyDataSetChanged();
        }
    }
}
