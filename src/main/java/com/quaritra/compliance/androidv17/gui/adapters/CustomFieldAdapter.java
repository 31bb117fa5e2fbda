/*
 * Supplies one custom field view per custom field item for an action, a finding or an audit, on
 * top of ChainedBaseAdapter. update picks the item list from the caller code given at construction
 * and from the entity read out of the DataBundle. createViewFromResource then looks up each item's
 * field definition and builds the matching kind of CustomFieldView. The list starts empty, so the
 * adapter shows nothing until update runs with a recognised code.
 */
package com.quaritra.compliance.androidv17.gui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.types.CustomFieldType;
import com.quaritra.compliance.androidv17.database.types.OwnerType;
import com.quaritra.compliance.androidv17.gui.views.customfields.CustomFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.DatePickerFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.EditTextFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.SpinnerFieldView;
import com.quaritra.compliance.androidv17.gui.views.customfields.UnsupportedCustomFieldView;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class CustomFieldAdapter extends ChainedBaseAdapter {

    public static final String TAG = CustomFieldAdapter.class.getSimpleName();

    private List<CustomFieldItem> customFieldItems;

    /**
     * Caller code from OwnerType that selects which items update loads.
     */
    private final int type;

    /**
     * Stays false when the three-argument constructor is used.
     */
    private boolean isReadOnly;

    public CustomFieldAdapter(Context context, DataBundle databundle, int caller) {
        super(context, databundle);
        this.type = caller;
        setCustomFieldItems(new ArrayList<>());
    }

    public CustomFieldAdapter(Context context, DataBundle databundle, int caller, boolean readOnly) {
        super(context, databundle);
        isReadOnly = readOnly;
        this.type = caller;
        setCustomFieldItems(new ArrayList<>());
    }

    @Override
    protected View createViewFromResource(int position, View view, ViewGroup viewGroup, int id) {
        View root = null;

        CustomFieldItem customField = customFieldItems.get(position);

        // The item only points to its field definition; the type comes from the definition fetched
        // through CustomFieldHelper.
        int customFieldType = CustomFieldHelper.getInstance().getByCustomFieldItem(customField).customFieldType;

        CustomFieldView customFieldView;

        // Text and multiline fields share EditTextFieldView, and the multiline case just turns off
        // single-line input. The three list-like types share SpinnerFieldView. An unknown type is
        // logged and gets UnsupportedCustomFieldView, so every position still gets a view.
        switch (customFieldType) {

            case CustomFieldType.TEXT_BOX:
                customFieldView = new EditTextFieldView(customField, dataBundle, null);
                break;

            case CustomFieldType.DROP_DOWN:
                customFieldView = new SpinnerFieldView(customField, dataBundle, null);
                break;

            case CustomFieldType.CALENDAR:
                customFieldView = new DatePickerFieldView(customField, dataBundle, null);
                break;

            case CustomFieldType.MULTILINE_TEXT_BOX:
                customFieldView = new EditTextFieldView(customField, dataBundle, null);
                ((EditTextFieldView) customFieldView).setSingleLine(false);
                break;

            case CustomFieldType.AJAX_DROP_DOWN:
                customFieldView = new SpinnerFieldView(customField, dataBundle, null);
                break;

            case CustomFieldType.USER_LIST:
                customFieldView = new SpinnerFieldView(customField, dataBundle, null);
                break;

            default:
                Timber.w("unsupported cutom field type");
                customFieldView = new UnsupportedCustomFieldView(customField, dataBundle, null);
                break;

        }

        customFieldView.applyReadOnly(!isReadOnly);
        // A fresh view is built on every call; the recycled view passed in is not reused.
        root = customFieldView.create(context);

        return root;
    }

    @Override
    public int getCount() {
        return customFieldItems.size();
    }


    @Override
    public Object getItem(int position) {
        return customFieldItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items that share a customFieldId report the same id.
        return customFieldItems.get(position).customFieldId;
    }

    @Override
    public Filter getFilter() {
        // No filtering is offered, so callers asking for a filter get null.
        return null;
    }

    /**
     * Caller codes: OwnerType.ACTION (6) loads action fields, FINDING (7) loads finding category
     * fields, AUDIT (9) loads template fields. Any other code leaves the current list unchanged.
     */
    @Override
    public void update() {

        CustomFieldItemHelper customFieldItemHelper = CustomFieldItemHelper.getInstance();

        switch (type) {

            case OwnerType.ACTION:
                getCustomFieldItemsForAction();
                break;

            case OwnerType.FINDING:
                // Finding fields come only from the category read from the bundle. Unlike the
                // other two cases, no shared field list is added, and a bundle without a category
                // fails here.
                List<CustomFieldItem> customFieldItems = customFieldItemHelper.getByFindingCategory(FindingCategoryHelper.getObjectFromBundle(dataBundle).categoryId);
                setCustomFieldItems(customFieldItems);
                break;

            case OwnerType.AUDIT:
                getCustomFieldsForQTemplate();
                break;
        }

    }

    private void getCustomFieldItemsForAction() {

        Action action = ActionHelper.getObjectFromBundle(dataBundle);


        List<CustomFieldItem> customFieldItems = new ArrayList<>();

        // Category-specific items come first, followed by those for all actions. addAll does not
        // remove duplicates, so an item returned by both queries appears twice. The action must be
        // in the bundle, since its category id is read directly.
        List<CustomFieldItem> itemCandidates = CustomFieldItemHelper.getInstance().getByActionCategory(action.actionCategoryId);
        customFieldItems.addAll(itemCandidates);

        itemCandidates = CustomFieldItemHelper.getInstance().getForAllActions();
        customFieldItems.addAll(itemCandidates);

        setCustomFieldItems(customFieldItems);
    }

    private void getCustomFieldsForQTemplate() {

        QTemplate qTemplate = QTemplateHelper.getObjectFromBundle(dataBundle);

        List<CustomFieldItem> customFieldItems = new ArrayList<>();

        // Without a template, only the fields common to all templates are shown.
        if (qTemplate != null) {

            List<CustomFieldItem> itemCandidates = CustomFieldItemHelper.getInstance().getByUniqueQTemplateId(qTemplate.uniqueTemplateId);
            customFieldItems.addAll(itemCandidates);
        }

        List<CustomFieldItem> itemCandidates = CustomFieldItemHelper.getInstance().getForAllQtemplates();
        customFieldItems.addAll(itemCandidates);

        setCustomFieldItems(customFieldItems);

    }

    private void setCustomFieldItems(List<CustomFieldItem> customFieldItems) {
        // Copies into a new list, so later changes to the passed list do not alter what the
        // adapter shows.
        this.customFieldItems = new ArrayList<>(customFieldItems);
    }
}
