/*
 * Provides a filterable, name-sorted list of templates and keeps the bundle's template selection
 * consistent with it. The constructor shows every stored template. update reloads the templates
 * for the group, auditee type, auditee and user held in the data bundle, writes the result into
 * the bundle, then re-resolves the selection against that bundle list. getCount, getItem and the
 * row views read filtered, which starts as the whole list and is replaced by DataFilter's results.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.AuditeeType;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.NameComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QTemplatesAdapter extends ChainedBaseAdapter {

    private List<QTemplate> qTemplates;
    private List<QTemplate> filtered;

    public QTemplatesAdapter(Context context, DataBundle dataBundle) {
        super(context, dataBundle);
        this.setQTemplates(QTemplateHelper.getInstance().queryForAll());
    }

    @Override
    public boolean hasStableIds() {
        return true;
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
        return filtered.get(position).qTemplateId;
    }

    @Override
    public Filter getFilter() {
        return new DataFilter();
    }

    @Override
    public void update() {
        QTemplateHelper helper = QTemplateHelper.getInstance();
        Group group = GroupHelper.getObjectFromBundle(dataBundle);
        AuditeeType auditeeType = AuditeeTypeHelper.getObjectFromBundle(dataBundle);
        Auditee auditee = AuditeeHelper.getObjectFromBundle(dataBundle);
        User user = UserHelper.getObjectFromBundle(dataBundle);
        // Without an auditee, a fixed id is used so the query still receives one.
        String auditeeId = (auditee == null) ? "238976ce-684e-486d-afe8-2075d6ee9366" : auditee.auditeeId;
        List<QTemplate> templates = helper.getQTemplates(group.groupId, auditeeType.auditeeTypeId, auditeeId, user.userId, true);
        // The list goes into the bundle before selectValidQTemplate runs, because that method
        // reads the list back from the bundle rather than from this adapter.
        QTemplateHelper.putListToBundle(dataBundle, templates);
        this.setQTemplates(templates);
        selectValidQTemplate();
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resId) {
        TextView tv;
        if (convertView == null) {
            tv = (TextView)inflater.inflate(resId, parent, false);
        } else {
            tv = (TextView)convertView;
        }
        tv.setText(filtered.get(position).qTemplateName);
        return tv;
    }

    private QTemplatesAdapter setQTemplates(List<QTemplate> qTemplates) {
        this.qTemplates = new ArrayList<>(qTemplates);
        Collections.sort(this.qTemplates, new NameComparator());
        // filtered is the same list object as qTemplates until a filter result replaces it.
        this.filtered = this.qTemplates;
        return this;
    }

    /**
     * Stores the template from the bundle list that has the selected id, so the bundle holds the
     * freshly loaded instance. If no id matches, the selection is cleared to null; with no
     * selection, nothing changes.
     */
    private void selectValidQTemplate() {
        QTemplate selectedTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);
        if (selectedTemplate == null)
            return;
        List<QTemplate> list = QTemplateHelper.getListFromBundle(dataBundle);
        for (QTemplate qTemplate : list) {
            if (qTemplate.qTemplateId == selectedTemplate.qTemplateId) {
                QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
                return;
            }
        }
        QTemplateHelper.putObjectToBundle(dataBundle, null);
    }

    private class DataFilter extends  Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<QTemplate> result = new ArrayList<>();
            // Always filters from the full qTemplates list, so a shorter search after a longer one
            // brings items back.
            for (QTemplate qTemplate : qTemplates) {
                // Case-insensitive substring match on the name; for example, "fire" keeps "Fire
                // Safety Check" and drops "Kitchen Audit".
                if (qTemplate.qTemplateName.toLowerCase()
                        .contains(constraint.toString().toLowerCase()))
                    result.add(qTemplate);
            }
            // An anonymous FilterResults subclass whose initializer block sets count and values.
            FilterResults filterResults = new FilterResults() {{
                count = result.size();
                values = result;
            }};
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the displayed list and redraws; qTemplates itself is left unchanged.
            filtered = (List<QTemplate>) results.values;
            notifyDataSetChanged();
        }
    }
}
