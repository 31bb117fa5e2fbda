/*
 * Shows a field's active available values as one radio group and saves the chosen option's value
 * as a one-element JSON array. initValues loads the option texts and values once into parallel
 * arrays. fetchSavedValues parses the saved array into selectedValue, and a button starts checked
 * when its value appears there. The group is built on the first getView only and reused on later
 * calls; selecting a button replaces selectedValue and saves it.
 */
package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableValue;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldAvailableValueHelper;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RadioButtonFieldView extends CustomFieldView {

    private List<String> selectedValue = new ArrayList<>();
    private LinearLayout linearLayout;
    /**
     * Parallel to values: index i holds the label and the value of the same option.
     */
    private String[] radioButtonTexts;
    private String[] values;

    public RadioButtonFieldView(CustomFieldItem entity, DataBundle dataBundle, View parentDivision) {
        super(entity, dataBundle, parentDivision);
    }

    @Override
    protected View getView(Context context) {
        initValues();
        fetchSavedValues();

        if (linearLayout == null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(params);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            // With no options no group is built, so values, which stays null in that case, is
            // never indexed.
            if (radioButtonTexts.length > 0) {
                RadioGroup radioGroup = new RadioGroup(context);
                for (int i = 0; i < radioButtonTexts.length; i++) {
                    RadioButton rb = new RadioButton(context);
                    rb.setText(radioButtonTexts[i]);
                    // Ids start at 1, so option i gets id i+1; the listener subtracts 1 to get
                    // back to the array index.
                    rb.setId(i + 1);
                    boolean isChecked = isValuePresent(values[i]);
                    rb.setChecked(isChecked);
                    radioGroup.addView(rb);
                }

                setCheckedListener(radioGroup);
                linearLayout.addView(radioGroup);
            }

        }

        final int weight = context.getResources().getInteger(R.integer.form_row_value_weight);
        setLayoutParams(linearLayout, weight, context);
        return linearLayout;
    }

    private void initValues() {
        if (radioButtonTexts == null) {
            // The inherited field decides whether any options are loaded. Once radioButtonTexts is
            // set it is not queried again, so the options do not change after the first load.
            if (customFieldAvailableValue == null) {
                radioButtonTexts = new String[0];
            } else {
                List<CustomFieldAvailableValue> activeCustomFields =
                        CustomFieldAvailableValueHelper.getInstance().getActiveCustomFields(customFieldItem.customFieldId);
                String[] optionsTexts = new String[activeCustomFields.size()];
                String[] value = new String[activeCustomFields.size()];

                for (int i = 0; i < activeCustomFields.size(); i++) {
                    optionsTexts[i] = activeCustomFields.get(i).text;
                    value[i] = activeCustomFields.get(i).value;
                }

                radioButtonTexts = optionsTexts;
                values = value;
            }
        }
    }

    private void fetchSavedValues() {
        String savedAnswerValue = getSavedValue();

        // An empty answer leaves selectedValue as it is, initially an empty list, so no button
        // starts checked.
        if (Strings.isNullOrEmpty(savedAnswerValue)) {
            return;
        }

        Type type = new TypeToken<ArrayList<String>>() {
        }.getType();
        Gson gson = new Gson();
        // A saved answer such as ["B"] checks the button whose value is B.
        selectedValue = gson.fromJson(savedAnswerValue, type);
    }

    private boolean isValuePresent(String optionValue) {
        for (String value : selectedValue) {
            if (optionValue.equals(value)) {
                return true;
            }
        }
        return false;
    }

    private void setCheckedListener(RadioGroup radioGroup) {
        // The lambda ignores its arguments and reads the checked id from the group. For example,
        // the third button has id 3 and maps to values[2].
        radioGroup.setOnCheckedChangeListener((w, r) -> {
            // button ids start at 1, values at index 0
            int selectedId = radioGroup.getCheckedRadioButtonId() - 1;
            // The previous selection is dropped, so the saved answer holds only the latest choice,
            // such as ["C"].
            selectedValue = new ArrayList<>();
            selectedValue.add(values[selectedId]);
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            Gson gson = new Gson();
            setCustomFieldValue(gson.toJson(selectedValue, type));
        });
    }

}
