/*
 * Lists the active question sections of an audit, each row with a checkbox and four answer
 * counters, and supports searching by section name. update() either rebuilds the list from the
 * audit bundle and snapshots it, or, when search text is set, filters that snapshot by name.
 * notifyDataSetChanged is overridden to run update first. Checkbox taps add sections to or remove
 * them from a checked list that outlives updates and decides each row's checked state. The
 * counters are recomputed from the bundle's questions and answers every time a row is bound.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class SectionsListAdapter extends BaseAdapter {
    /**
     * Source of sections, questions, answers and audit state.
     */
    private final AuditBundle auditBundle;
    private List<AuditQSection> items;
    /**
     * Snapshot of the active sections from the last update with empty search text; searches read
     * only this list.
     */
    private List<AuditQSection> allItems = new ArrayList<>();
    /**
     * Worked out on first use and then kept for the adapter's life.
     */
    private Boolean areSectionsEditable;
    /**
     * Empty by default, so the constructor's update loads sections from the bundle.
     */
    private String searchStr = "";
    private View.OnClickListener onClickListener;

    private final LayoutInflater inflater;
    /**
     * Holds the same section objects as the rows and is matched with contains, so the checked
     * state survives filtering and redraws.
     */
    private List<AuditQSection> checkedItems;

    public SectionsListAdapter(final Context context, final AuditBundle auditBundle) {
        this.auditBundle = auditBundle;
        checkedItems = new ArrayList<>();
        // One listener serves every row; it reads the section from the tag that getView sets on
        // the checkbox.
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                CheckBox box = (CheckBox) view;
                AuditQSection item = (AuditQSection) box.getTag();
                if (box.isChecked()) {
                    checkedItems.add(item);
                } else {
                    checkedItems.remove(item);
                }
            }
        };
        this.inflater = LayoutInflater.from(context);
        // Runs last because update needs the bundle and calls notify.
        update();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public List<AuditQSection> getItems() {
        return items;
    }

    /**
     * A list set here is cleared and refilled by the next update that has search text, or replaced
     * by one without.
     */
    public void setItems(List<AuditQSection> items) {
        this.items = items;
    }

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(final int position) {
        // Ids come from the section's hashCode, so hasStableIds depends on that hash not changing.
        return items.get(position).hashCode();
    }

    @Override
    public View getView(final int position, final View v, final ViewGroup group) {
        // A new holder is made on each bind; a passed row is reused, so only inflation is skipped.
        ViewHolder viewHolder = new ViewHolder(v, group);

        AuditQSection item = items.get(position);
        // Enabled only when the audit is still open and the section itself is editable.
        viewHolder.sectionCheckBox.setEnabled(getAreSectionsEditable() && item.isEditable());
        viewHolder.sectionCheckBox.setTag(item);
        // Checked state comes from checkedItems, not from the view, so a recycled row shows its
        // new section's state.
        viewHolder.sectionCheckBox.setChecked(checkedItems.contains(item));
        String sectionText = item.getPositionName() + " " + item.qSectionName;
        viewHolder.sectionName.setText(sectionText);
        viewHolder.sectionName.setTextColor(item.color);

        setCounters(viewHolder, item);

        return viewHolder.root;
    }

    /**
     * Counts visible questions as all, not rated, mandatory not rated and mandatory rated; e.g. a
     * visible mandatory question whose answers all lack visible values, and that is not marked not
     * applicable, adds one to all, not rated and mandatory not rated.
     */
    private void setCounters(ViewHolder viewHolder, AuditQSection item) {
        int allCount = 0;
        int nrCount = 0;
        int mnrCount = 0;
        int mrCount = 0;

        List<AuditQuestion> questionsBySection = auditBundle.getQuestions(item);
        for (AuditQuestion question : questionsBySection) {
            if (question == null) continue;
            if (question.isVisible(true)) {
                allCount++;
                // a question without answers counts as rated
                boolean notRated = false;
                List<AuditAnswerWrapper> answers = auditBundle.getAnswers(question);
                // With answers present, a question marked not applicable counts as rated even when
                // no answer has a value.
                if (!answers.isEmpty()) {
                    notRated = !question.isNotApplicable;
                    for (AuditAnswerWrapper auditAnswerWrapper : answers) {
                        if (auditAnswerWrapper != null && auditAnswerWrapper.isVisible(true) && auditAnswerWrapper.hasValue()) {
                            notRated = false;
                            break;
                        }
                    }
                }
                if (notRated) {
                    nrCount++;
                    if (question.isMandatory) {
                        mnrCount++;
                    }
                } else {
                    if (question.isMandatory) {
                        mrCount++;
                    }
                }
            }
        }

        viewHolder.allcount.setText(String.valueOf(allCount));
        viewHolder.nr.setText(String.valueOf(nrCount));
        viewHolder.mnrcount.setText(String.valueOf(mnrCount));
        viewHolder.mrcount.setText(String.valueOf(mrCount));
    }

    public AuditQSection findSectionById(String id, List<AuditQSection> possibleSections) {
        // A null candidate list falls back to the current, possibly filtered, rows.
        final List<AuditQSection> possibleItems = possibleSections == null ? items : possibleSections;

        // A null or empty id finds nothing.
        if (Strings.isNullOrEmpty(id)) {
            return null;
        }

        for (AuditQSection existingItem : possibleItems) {
            if (id.equals(existingItem.getId())) {
                return existingItem;
            }
        }

        return null;
    }

    public List<AuditQSection> getCheckedItems() {
        return checkedItems;
    }

    public void update() {
        if (Strings.isNullOrEmpty(searchStr)) {
            // A new list is built each time, so allItems stays a separate copy of the active
            // sections.
            items = Lists.newArrayList(Iterables.filter(auditBundle.getAuditSectionsList(), auditBundle.ACTIVE_SECTION));

            allItems.clear();
            allItems.addAll(items);
        } else {
            // The current list is emptied and refilled in place, so a list from getItems or
            // setItems changes with it.
            items.clear();
            for (AuditQSection item : allItems) {
                // Case-insensitive in the default locale, e.g. "exit" matches "Fire Exits".
                if (item.qSectionName.toLowerCase().contains(searchStr.toLowerCase())) {
                    items.add(item);
                }
            }
        }
        // The superclass method is called directly because the override would call update again.
        super.notifyDataSetChanged();
    }

    public void updateSearchStr(String searchStr) {
        // Only stores the text; it takes effect on the next update or notifyDataSetChanged.
        this.searchStr = searchStr;
    }

    /**
     * Counts the answers of the question that report isSelected.
     */
    private int countSelectedAnswers(AuditQuestion question) {
        int selectedAnswers = 0;
        List<AuditAnswerWrapper> answers = auditBundle.getAnswers(question);
        for (AuditAnswerWrapper auditAnswerWrapper : answers) {
            if (auditAnswerWrapper.isSelected()) selectedAnswers++;
        }
        return selectedAnswers;
    }

    private Boolean getAreSectionsEditable() {
        if (null == this.areSectionsEditable) {

            // Without a bundle it answers false and caches nothing.
            if (auditBundle == null) return false;

            Audit audit = auditBundle.getAudit();

            // Sections are editable only while the audit is neither closed nor completed.
            if (!audit.isClosed && !audit.isCompleted()) {
                this.areSectionsEditable = true;
            } else {
                this.areSectionsEditable = false;
            }
        }
        return this.areSectionsEditable;
    }

    @Override
    public void notifyDataSetChanged() {
        // update already notifies observers, so each call here notifies them twice.
        update();
        super.notifyDataSetChanged();
    }

    /**
     * Finds the views of a new or recycled row and attaches the shared checkbox listener.
     */
    private class ViewHolder {
        private final View root;
        private final CheckBox sectionCheckBox;
        private final TextView sectionName;
        private final TextView allcount;
        private final TextView nr;
        private final TextView mnrcount;
        private final TextView mrcount;

        ViewHolder(View v, ViewGroup parent) {
            if (null == v) {
                this.root = inflater.inflate(R.layout.audit_info_item, parent, false);
            } else {
                this.root = v;
            }
            this.sectionCheckBox = this.root.findViewById(R.id.sectionCheckBox);
            this.sectionName = this.root.findViewById(R.id.sectionName);
            this.allcount = this.root.findViewById(R.id.ALLcount);
            this.nr = this.root.findViewById(R.id.NRcount);
            this.mnrcount = this.root.findViewById(R.id.MNRcount);
            this.mrcount = this.root.findViewById(R.id.MRcount);
            sectionCheckBox.setOnClickListener(onClickListener);
        }
    }
}
