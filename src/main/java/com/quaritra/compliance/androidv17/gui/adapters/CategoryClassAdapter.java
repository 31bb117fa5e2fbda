/*
 * Edits the category, class and severity rows of a template. items holds the
 * QTemplateClassCategory records, and categories and classes are parallel lists with one entry per
 * row, so adding and removing a row touches all three at the same index. Each row view builds a
 * category adapter with a class adapter chained behind it, plus a severity spinner. Choosing a
 * category loads that category's classes into the DataBundle and refreshes the chain, whose
 * listener then restores the row's class. Choosing a class can fix the severity from a lookup and
 * lock that spinner.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.QTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.androidv17.database.entities.Severity;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateClassHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.SeverityHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CategoryClassAdapter extends ExtendedBaseAdapter {

    private final List<QTemplateClassCategory> items = new ArrayList<>();
    private final List<QTemplateCategory> categories = new ArrayList<>();
    private final List<QTemplateClass> classes = new ArrayList<>();
    /**
     * This list is shared by every row, and a blank entry is inserted at index 0 the first time a
     * row is drawn.
     */
    private final List<QTemplateCategory> qTemplateCategories;
    private DataBundle dataBundle;
    public CategoryClassAdapter(Context context, DataBundle dataBundle) {
        super(context);
        qTemplateCategories = QTemplateCategoryHelper.getListFromBundle(dataBundle);
        this.dataBundle = dataBundle;
        List<QTemplateClassCategory> qTemplateClassCategories = QTemplateClassCategoryHelper.getListFromBundle(dataBundle);
        if (qTemplateClassCategories != null) {
            this.items.addAll(qTemplateClassCategories);
            // The placeholders carry only ids, and these are what selectValidCategory and
            // selectValidClass pass to getItemPosition to restore a row's choices.
            for (QTemplateClassCategory classCategory : items) {
                QTemplateCategory templateCategory = new QTemplateCategory();
                templateCategory.qTemplateCategoryId = classCategory.qTemplateCategoryId;
                categories.add(templateCategory);
                QTemplateClass templateClass = new QTemplateClass();
                templateClass.qTemplateClassId = classCategory.qTemplateClassId;
                classes.add(templateClass);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after a row is removed.
        return position;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    public void addNewItem() {
        items.add(new QTemplateClassCategory());
        // A null category or class means there is nothing to preselect for the new row.
        categories.add(null);
        classes.add(null);
        notifyDataSetChanged();
    }

    private void removeItem(int position) {
        items.remove(position);
        categories.remove(position);
        classes.remove(position);
        notifyDataSetChanged();
    }

    public List<QTemplateClassCategory> getItems() {
        // Returns the backing list itself, so callers see later edits.
        return items;
    }

    public List<QTemplateCategory> getCategorys() {
        return categories;
    }

    @Override
    protected View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
        // A recycled convertView is reused, but a new holder and new listeners are made on each
        // bind, and the listeners capture this row's position.
        ViewHolder holder = new ViewHolder(convertView, parent);
        holder.remove.setOnClickListener(view -> removeItem(position));
        QTemplateCategory emptyCategory = new QTemplateCategory();
        emptyCategory.qTemplateCategoryName = " ";
        emptyCategory.qTemplateCategoryId = 0L;
        emptyCategory.modifiedDateTime = new Date();
        // The check on id 0 at index 0 stops a second blank from being added on every bind.
        // Spinner index 0 then means no category.
        if (qTemplateCategories.isEmpty() || qTemplateCategories.get(0).qTemplateCategoryId != 0L) {
            qTemplateCategories.add(0, emptyCategory);
        }
        QTemplateCategoriesAdapter qTemplateCategoriesAdapter = new QTemplateCategoriesAdapter(context, dataBundle);
        qTemplateCategoriesAdapter.setQTemplateCategories(qTemplateCategories);
        QTemplateClassesAdapter qTemplateClassesAdapter = new QTemplateClassesAdapter(context, dataBundle);
        // The class adapter depends on the category adapter, and the listener runs on the main
        // thread after each update to reselect the row's saved class.
        ChainedAdapters chainedAdapters = new ChainedAdapters.Builder()
                .addMainAdapter(qTemplateCategoriesAdapter)
                .addDependentAdapter(qTemplateClassesAdapter, qTemplateCategoriesAdapter)
                .setOnAdaptersUpdatedListener(() -> {
                    selectValidClass(holder, qTemplateClassesAdapter, position);
                })
                .build();
        holder.type.setAdapter(qTemplateClassesAdapter);
        List<Severity> severities = SeverityHelper.getInstance().getSeverity();
        List<String> severityList = new ArrayList<>();
        List<String> severityIdList = new ArrayList<>();
        // Both lists start with a blank, so spinner index i maps to severities.get(i - 1). With
        // severities [A, B], choosing index 2 stores B's severityId, and index 0 stores "".
        severityList.add(0, " ");
        severityIdList.add(0, " ");
        for (Severity severity : severities) {
            severityList.add(severity.name);
            severityIdList.add(severity.severityId);
        }
        holder.severity.setClickable(true);
        ArrayAdapter<String> severityArrayAdapter =  new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, severityList);
        holder.severity.setAdapter(severityArrayAdapter);
        selectValidSeverity(holder, severityIdList, position);
        holder.severity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                if (i > 0)
                    items.get(position).severityId = severities.get(i - 1).severityId;
                else items.get(position).severityId = "";
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        holder.type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                QTemplateClassCategory  qTemplateClassCategory = items.get(position);
                QTemplateClass classClass = (QTemplateClass) parent.getItemAtPosition(i);
                // The chosen class replaces this row's entry in classes, so a later rebind
                // preselects it.
                classes.remove(position);
                classes.add(position, classClass);
                qTemplateClassCategory.qTemplateClassId = classClass.qTemplateClassId;
                Severity severity = SeverityHelper.getInstance().getSeverity(qTemplateClassCategory.qTemplateCategoryId, qTemplateClassCategory.qTemplateClassId);
                if (severity != null) {
                    // This local position is the severity spinner index and shadows the row
                    // position. It is found by name, so the first severity with a matching name is
                    // selected.
                    int position = severityList.indexOf(severity.name);
                    qTemplateClassCategory.severityId = severity.severityId;
                    holder.severity.setSelection(position);
                    holder.severity.setClickable(false);
                    holder.severity.setEnabled(false);
                } else if (holder.category.getSelectedItemPosition() > 0) {
                    holder.severity.setClickable(true);
                    holder.severity.setEnabled(true);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        holder.category.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                QTemplateClassCategory qTemplateClassCategory = items.get(position);
                QTemplateCategory category = (QTemplateCategory) parent.getItemAtPosition(i);
                categories.remove(position);
                categories.add(position, category);
                qTemplateClassCategory.qTemplateCategoryId = category.qTemplateCategoryId;
                // The category, the current class and the class list are written to the bundle
                // before updateAdapters queues the class adapter's background update. The template
                // must already be in the bundle, because its qTemplateId is read without a null
                // check.
                QTemplateCategoryHelper.putObjectToBundle(dataBundle, category);
                QTemplateClassHelper.putObjectToBundle(dataBundle, classes.get(position));
                QTemplate template = QTemplateHelper.getObjectFromBundle(dataBundle);
                List<QTemplateClass> qTemplateClasses = QTemplateClassHelper.getInstance().getQTemplateClasses(category.qTemplateCategoryId, template.qTemplateId);
                QTemplateClassHelper.putMapToBundle(dataBundle, qTemplateClasses);
                chainedAdapters.updateAdapters(qTemplateClassesAdapter);
                qTemplateClassesAdapter.setQTemplateClasses(qTemplateClasses);
                // Index 0 is the blank category, so severity is cleared, reset to the blank and
                // locked.
                if (i == 0) {
                    qTemplateClassCategory.severityId = "";
                    holder.severity.setSelection(0);
                    holder.severity.setClickable(false);
                    holder.severity.setEnabled(false);
                } else {
                    holder.severity.setClickable(true);
                    holder.severity.setEnabled(true);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The adapter is set after the listeners, so the selection made by selectValidCategory
        // reaches the category listener, and that listener reloads the classes.
        holder.category.setAdapter(qTemplateCategoriesAdapter);
        selectValidCategory(holder, qTemplateCategoriesAdapter, position);
        return holder.root;
    }

    private void selectValidCategory(ViewHolder holder, QTemplateCategoriesAdapter adapter,  int position) {
        QTemplateCategory category = categories.get(position);
        if (category != null) {
            int categoryPosition = adapter.getItemPosition(category);
            holder.category.setSelection(categoryPosition);
        }
    }

    private void selectValidSeverity(ViewHolder holder,  List<String> severityIds,  int position) {
        QTemplateClassCategory category = items.get(position);
        if (severityIds != null) {
            // The row position is reused to hold the spinner index, which matches severityIds
            // because both lists begin with the blank.
            position = severityIds.indexOf(category.severityId);
            holder.severity.setSelection(position);
        }
    }

    private void selectValidClass(ViewHolder holder, QTemplateClassesAdapter adapter, int position) {
        QTemplateClass qTemplateClass = classes.get(position);
        if (qTemplateClass != null) {
            int classPosition = adapter.getItemPosition(qTemplateClass);
            holder.type.setSelection(classPosition);
        }
        // An empty class list marks the row with class id -1.
        if (adapter.getCount() == 0)
            items.get(position).qTemplateClassId = -1L;
    }

    private class ViewHolder {
        public final View root;
        public final Spinner category;
        public final Spinner type;
        public final Spinner severity;
        public final ImageButton remove;
        ViewHolder(View view, ViewGroup parent) {
            if (view == null)
                view = inflater.inflate(R.layout.item_category_type_severity, parent, false);

            this.root = view;
            this.category =  root.findViewById(R.id.category);
            this.type =  root.findViewById(R.id.type);
            this.severity =  root.findViewById(R.id.severity);
            this.remove =  root.findViewById(R.id.remove);
        }
    }
}
