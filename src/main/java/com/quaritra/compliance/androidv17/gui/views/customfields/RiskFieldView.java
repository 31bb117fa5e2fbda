/*
 * Shows a risk custom field as a button labelled with the formatted risk level of a matrix cell,
 * and stores that cell as two comma-separated codes. Tapping the button registers this view on the
 * application event bus and opens the risk matrix screen. The selection event then saves the
 * value, redisplays it and unregisters the view. The order of the two codes follows the company's
 * transponate flag, which is also passed to getCellForCodes when the value is read back.
 */
package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.events.RiskMatrixCellSelectedEvent;
import com.quaritra.compliance.androidv17.gui.activities.RiskMatrixActivity;
import com.quaritra.compliance.androidv17.gui.formatters.RiskFormatter;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class RiskFieldView extends CustomFieldView {

    private Button riskButton;
    private EventBus eventBus;
    /**
     * Last cell resolved from a stored string or received in an event; saveRiskValue builds the
     * stored string from it.
     */
    private RiskMatrix.CellInfo cell;

    public RiskFieldView(CustomFieldItem customFieldItem,
                  DataBundle dataBundle,
                  View validationToAnchor) {
        super(customFieldItem, dataBundle, validationToAnchor);
    }

    @Override
    protected View getView(Context context) {
        // The button is built and filled once and reused on later calls, while layout params are
        // reapplied on every call.
        if (riskButton == null) {
            riskButton = new Button(context);
            populateValue();
            riskButton.setOnClickListener(view -> {
                // Registration happens on each click and is undone in onCellSelected, so the view
                // listens for a selection from the moment the matrix screen is opened.
                eventBus = CmoApplication.getInstance().getEventBus();
                eventBus.register(this);
                RiskMatrixActivity.startActivity(context);
            });
        }

        int weight = context.getResources().getInteger(R.integer.form_row_value_weight);
        setLayoutParams(riskButton, weight, context);
        return riskButton;
    }

    @Subscribe
    public void onCellSelected(RiskMatrixCellSelectedEvent riskMatrixCellSelectedEvent) {
        // The cell is replaced even when nothing was selected, but only a real selection is saved
        // and shown.
        cell = riskMatrixCellSelectedEvent.getCell();
        if (!riskMatrixCellSelectedEvent.isNothingSelected()) {
            saveRiskValue();
            populateValue();
        }
        // The bus was set in the click handler, so it is non-null whenever this handler runs.
        eventBus.unregister(this);
    }

    private void saveRiskValue() {
        String value = "";
        // Example: likelihood code 3 and consequence code 5 give "3,5" with the flag set and "5,3"
        // without it; a null cell stores "".
        if (CmoApplication.getInstance().getCompany().isTransponateRiskMatrixUsed) {
            if (cell != null) {
                value = cell.likelihood.code + "," + cell.consequence.code;
            }
        } else {
            value = cell != null ? cell.consequence.code + "," + cell.likelihood.code : value;
        }
        setCustomFieldValue(value);
    }

    private void populateValue() {

        String value = getSavedValue();
        List<String> values = new ArrayList<>();

        if (!Strings.isNullOrEmpty(value)) {
            values = Arrays.asList(value.split(","));
        }

        // A null saved value does not equal "", so it goes to the else branch with an empty list
        // and falls back to the default value.
        if (Objects.equals(value, "")) {
            riskButton.setText(value);
        } else {
            RiskMatrix riskMatrix = RiskMatrix.getInstance();
            if (values.size() == 2) {
                // Integer.parseInt throws NumberFormatException if either part is not a number,
                // for example with "low,5".
                cell = riskMatrix.getCellForCodes(
                        Integer.parseInt(values.get(0)),
                        Integer.parseInt(values.get(1)),
                        CmoApplication.getInstance().getCompany().isTransponateRiskMatrixUsed);
                riskButton.setText(RiskFormatter.formatRiskLevel(cell));
                // Saving again rewrites the stored string from the resolved cell, in the order the
                // current flag gives.
                saveRiskValue();
            } else {
                // The default is tried when the saved string does not split into exactly two
                // parts; if the default does not split into two either, the button text is left as
                // it was.
                if (!Strings.isNullOrEmpty(customField.defaultValue)) {
                    values = Arrays.asList(customField.defaultValue.split(","));
                    if (values.size() == 2) {
                        cell = riskMatrix.getCellForCodes(
                                Integer.parseInt(values.get(0)),
                                Integer.parseInt(values.get(1)),
                                CmoApplication.getInstance().getCompany().isTransponateRiskMatrixUsed);
                        riskButton.setText(RiskFormatter.formatRiskLevel(cell));
                        saveRiskValue();
                    }
                }
            }
        }
    }

}
