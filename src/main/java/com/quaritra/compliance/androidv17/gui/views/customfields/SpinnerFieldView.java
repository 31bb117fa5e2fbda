/*
 * Shows a choice field as a drop-down of the field's active available values, with a blank entry
 * first. Two parallel arrays hold each entry's shown text and its stored value at the same index,
 * so the position picked in the spinner maps directly to the value saved. The initial position
 * comes from the saved value, or from the field's default when nothing is saved, and the listener
 * treats the first callback as that initial selection.
 */
package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldAvailableValue;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.helpers.CustomFieldAvailableValueHelper;
import com.quaritra.compliance.androidv17.gui.utils.CustomSpinner;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;

public class SpinnerFieldView extends CustomFieldView {

    /**
     * Same length as values, with "" at index 0 when available values exist.
     */
    private String[] spinnerTexts;
    private String[] values;

    private Spinner spinner;

    public SpinnerFieldView(CustomFieldItem customFieldItem,
                     DataBundle dataBundle,
                     View validationToAnchor) {
        super(customFieldItem, dataBundle, validationToAnchor);
    }

    @Override
    protected View getView(Context context) {
        // The spinner, its adapter and its listener are built once; later calls return the same
        // view.
        if (spinner == null) {
            initValues();
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, spinnerTexts);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner = new CustomSpinner(context);
            spinner.setAdapter(adapter);
            spinner.setSelection(getSelection());
            spinner.setEnabled(enabled);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // the first callback comes from the initial selection, not from the user
                boolean isItDefaultSelection = true;
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    if (isItDefaultSelection) {
                        isItDefaultSelection = false;
                        // with nothing saved, the shown default entry is stored as the value
                        if (getSavedValue() == null && position > 0) {
                            setCustomFieldValue(values[position]);
                        }
                    } else {
                        // Every later pick stores the value at that position, and picking the
                        // blank entry stores "".
                        setCustomFieldValue(values[position]);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            int weight = context.getResources().getInteger(R.integer.form_row_value_weight);
            setLayoutParams(spinner, weight, context);
        }

        return spinner;
    }

    /**
     * Example: with values ["", "a", "b"], a saved "b" gives 2, and with nothing saved and default
     * "a" it gives 1; a value not in the array gives -1 from indexOf.
     */
    private int getSelection() {
        int selected;
        String value = getSavedValue();

        // Only a null saved value falls back to the default, so a saved "" selects the blank
        // entry.
        if (value == null && !Strings.isNullOrEmpty(customField.defaultValue)) {
            value = customField.defaultValue;
        }
        selected = Arrays.asList(values).indexOf(value);

        return selected;
    }

    private void initValues() {
        // Runs once, because after that spinnerTexts is non-null.
        if (spinnerTexts == null) {
            // Without available values both arrays stay empty, with no blank entry; otherwise the
            // entries are loaded by the field item's customFieldId.
            if (customFieldAvailableValue == null) {
                spinnerTexts = new String[0];
                values = new String[0];
            } else {

                List<CustomFieldAvailableValue> activeCustomFields =
                        CustomFieldAvailableValueHelper.getInstance().getActiveCustomFields(customFieldItem.customFieldId);
                spinnerTexts = new String[activeCustomFields.size() + 1];
                values = new String[activeCustomFields.size() + 1];

                spinnerTexts[0] = "";
                values[0] = "";

                for (int i = 0; i < activeCustomFields.size(); i++) {
                    // Entries shift by one to leave index 0 for the blank.
                    spinnerTexts[i + 1] = activeCustomFields.get(i).text;
                    values[i + 1] = activeCustomFields.get(i).value;
                }
            }
        }
    }

}
