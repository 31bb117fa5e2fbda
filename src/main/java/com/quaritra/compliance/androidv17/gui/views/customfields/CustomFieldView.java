package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomField;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableRole;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableValue;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldAvailableRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldAvailableValueHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.androidv17.services.CustomFieldService;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.quaritra.compliance.androidv17.utils.DataBundle;

/**
 * Base of the custom field views: create() builds a row with the field's title (starred when
 * mandatory) and the value view the subclass makes in getView(Context). The value is kept in the
 * DataBundle under the item's key. A field the user's roles may not edit is disabled.
 */
public abstract class CustomFieldView {

    public enum CustomFieldViewType {
        /** Title and value side by side, sharing the row by the form row weights. */
        LINEAR_LAYOUT_VIEW_TYPE
    }

    protected final CustomFieldItem customFieldItem;
    protected final CustomField customField;
    protected final CustomFieldAvailableValue customFieldAvailableValue;
    protected final CustomFieldAvailableRole customFieldAvailableRole;
    protected boolean enabled;

    private final DataBundle dataBundle;
    private CustomFieldViewType viewType;
    private TextView title;
    private View view;

    /**
     * The third argument is the view the field is placed in; the rows are added to it by the caller.
     */
    public CustomFieldView(CustomFieldItem customFieldItem, DataBundle dataBundle, View parent) {
        this.customFieldItem = customFieldItem;
        this.dataBundle = dataBundle;
        customField = CustomFieldHelper.getInstance().getByCustomFieldItem(customFieldItem);
        customFieldAvailableValue = CustomFieldAvailableValueHelper.getInstance().getByCustomFieldItem(customFieldItem);
        customFieldAvailableRole = CustomFieldAvailableRoleHelper.getInstance().getByCustomFieldItem(customFieldItem);
        enabled = CustomFieldService.isCFIEditableByRole(customFieldItem);
    }

    protected abstract View getView(Context context);

    /**
     * Does nothing unless a subclass reacts to a tap on its row.
     */
    protected void onClick() {
    }

    /**
     * Without a view type (null) the title is placed above the value.
     */
    public void setViewType(CustomFieldViewType viewType) {
        this.viewType = viewType;
    }

    /**
     * false makes the field read-only; it must be called before create.
     */
    public void applyReadOnly(boolean enabled) {
        this.enabled = this.enabled && enabled;
    }

    public View create(Context context) {
        LinearLayout row = new LinearLayout(context);
        boolean sideBySide = viewType == CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE;
        row.setOrientation(sideBySide ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        title = new TextView(context);
        TextViewCompat.setTextAppearance(title, R.style.EditActionFormHeader);
        if (sideBySide) {
            title.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        }
        title.setText(Commons.getMandatoryString(customField.customFieldName, CustomFieldService.isCustomFieldMandatory(customFieldItem)));
        setLayoutParams(title, context.getResources().getInteger(R.integer.form_row_title_weight), context);
        row.addView(title);
        row.addView(getView(context));
        row.setOnClickListener(v -> onClick());
        view = row;
        return row;
    }

    public View getView() {
        return view;
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setTitleColorIfDisabled(int color) {
        if (!enabled) {
            title.setTextColor(color);
        }
    }

    public CustomField getCustomField() {
        return customField;
    }

    public CustomFieldItem getCustomFieldItem() {
        return customFieldItem;
    }

    protected String getSavedValue() {
        return CustomFieldItemHelper.getCustomFieldValueFromBundle(dataBundle, customFieldItem);
    }

    protected void setCustomFieldValue(String value) {
        CustomFieldItemHelper.putCustomFieldValueToBundle(dataBundle, customFieldItem, value);
    }

    /**
     * Side by side, the view takes the given share of the row's width, with the form row margins
     * (dp); otherwise it spans the row.
     */
    protected void setLayoutParams(View view, int weight, Context context) {
        LinearLayout.LayoutParams params;
        if (viewType == CustomFieldViewType.LINEAR_LAYOUT_VIEW_TYPE) {
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
            params.setMargins(dp(context, R.integer.form_row_margin_left_int), dp(context, R.integer.form_row_margin_top_int),
                    dp(context, R.integer.form_row_margin_right_int), dp(context, R.integer.form_row_margin_top_int));
        } else {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        view.setLayoutParams(params);
    }

    private static int dp(Context context, int integerResource) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                context.getResources().getInteger(integerResource), context.getResources().getDisplayMetrics());
    }
}
