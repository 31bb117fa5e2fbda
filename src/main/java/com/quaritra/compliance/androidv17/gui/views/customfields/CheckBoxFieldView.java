/*
 * Builds the check-box list for a multi-select custom field and keeps the DataBundle value in step
 * with it. The saved JSON array is parsed once into a list of checked values. Each box starts
 * checked if its value is in that list. Every toggle edits the shared list and writes it back
 * through setCustomFieldValue. The layout is built on the first getView call and reused after
 * that.
 */
package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableValue;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldAvailableValueHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Field type 9: one check box per active available value. The answer is the JSON list of the
 * checked values, e.g. ["v1","v3"], or empty when nothing is checked.
 */
public class CheckBoxFieldView extends CustomFieldView {

    private LinearLayout linearLayout;

    public CheckBoxFieldView(CustomFieldItem customFieldItem, DataBundle dataBundle, View parentDivision) {
        super(customFieldItem, dataBundle, parentDivision);
    }

    @Override
    protected View getView(Context context) {
        // Later calls only reapply the layout params, so the boxes keep their state and listeners.
        if (linearLayout == null) {
            linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            String savedValue = getSavedValue();
            // A null or empty saved value means nothing is checked. Otherwise a JSON array such as
            // ["v1","v3"] becomes a mutable list that all the listeners share.
            final List<String> checkedValues = Strings.isNullOrEmpty(savedValue)
                    ? new ArrayList<>() : new ArrayList<>(Arrays.asList(new Gson().fromJson(savedValue, String[].class)));
            // Without an available-value record for the item, no boxes are added and the layout
            // stays empty.
            if (customFieldAvailableValue != null) {
                for (final CustomFieldAvailableValue availableValue
                        : CustomFieldAvailableValueHelper.getInstance().getActiveCustomFields(customFieldItem.customFieldId)) {
                    CheckBox checkBox = new CheckBox(context);
                    checkBox.setText(availableValue.text);
                    checkBox.setChecked(checkedValues.contains(availableValue.value));
                    checkBox.setEnabled(enabled);
                    checkBox.setOnCheckedChangeListener((button, isChecked) -> {
                        // Removing first and re-adding only when checked keeps each value in the
                        // list at most once. For example, checking v2 on ["v1","v3"] gives
                        // ["v1","v3","v2"].
                        checkedValues.remove(availableValue.value);
                        if (isChecked) {
                            checkedValues.add(availableValue.value);
                        }
                        // Unchecking the last box stores an empty string rather than "[]".
                        setCustomFieldValue(checkedValues.isEmpty() ? "" : new Gson().toJson(checkedValues));
                    });
                    linearLayout.addView(checkBox);
                }
            }
        }
        setLayoutParams(linearLayout, context.getResources().getInteger(R.integer.form_row_value_weight), context);
        return linearLayout;
    }
}
