/*
 * Answer view that takes a numerator and a denominator, shows their ratio as a percentage and
 * saves both inputs as JSON. createView places the inputs under the parent's text view, restores
 * saved values, then attaches one TextWatcher to both fields so every edit runs onChange. onChange
 * checks the input, updates the shared Values object, recomputes the percentage and saves only
 * when the denominator is non-zero. Only fields marked @Expose are serialized, so Percent is
 * recomputed after each load rather than read back.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import timber.log.Timber;

public class PercentCalculationAnswerView extends TextAnswerView {

    private static final String TAG = PercentCalculationAnswerView.class.getSimpleName();

    private EditText numerator;
    private EditText denominator;
    private EditText percent;
    private Toast toast;
    Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    Values values;

    public PercentCalculationAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        format.setRoundingMode(RoundingMode.UNNECESSARY);
    }

    static NumberFormat format = new DecimalFormat();

    @Override
    public void applyReadOnly() {
        numerator.setEnabled(false);
        denominator.setEnabled(false);
    }

    @Override
    protected View createView() {
        LinearLayout root = getLinearLayout(super.createView());
        View view = LayoutInflater.from(context).inflate(R.layout.answer_percent_calculation, null);
        numerator = view.findViewById(R.id.numerator);
        denominator = view.findViewById(R.id.denominator);
        percent = view.findViewById(R.id.percent);
        // Values are loaded before the watchers are attached, so filling the fields here neither
        // triggers onChange nor saves.
        loadValues();
        numerator.addTextChangedListener(watcher);
        denominator.addTextChangedListener(watcher);
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toast = Toast.makeText(context, R.string.toastIntervalRange, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return root;
    }

    private void loadValues() {
        if (answer.isAnswered()) {
            values = gson.fromJson(answer.getAnswerValue(), Values.class);
            // Double.toString shows whole numbers with a trailing ".0", e.g. a stored 25 appears
            // as 25.0.
            numerator.setText(Double.toString(values.Numerator));
            denominator.setText(Double.toString(values.Denumerator));
            calculatePercent();
        } else {
            values = new Values();
        }
    }

    /**
     * Runs on every change in either field. An empty field makes parseDouble throw, so the error
     * text is shown instead of a percentage.
     */
    private void onChange() {
        Editable nText = numerator.getText();
        Editable dText = denominator.getText();
        if (nText != null && dText != null) {
            try {
                // Inputs above 999999 are rejected with a toast and the field is put back to the
                // last accepted value. That setText fires the watcher again, which re-enters this
                // method with the restored text.
                if (Double.parseDouble(numerator.getText().toString()) > 999999) {
                    toast.show();
                    numerator.setText(String.valueOf(values.Numerator));
                } else {
                    values.setNumerator(Double.parseDouble(numerator.getText().toString()));
                }
                if (Double.parseDouble(denominator.getText().toString()) > 999999) {
                    toast.show();
                    denominator.setText(String.valueOf(values.Denumerator));
                } else {
                    values.setDenumerator(Double.parseDouble(denominator.getText().toString()));
                }
                // A zero denominator shows the divide-by-zero text and skips saving, so the stored
                // answer keeps its last pair with a non-zero denominator.
                if (values.Denumerator == 0) {
                    percent.setText(R.string.zeroDivide);
                } else {
                    calculatePercent();
                    save();
                }
            } catch (NumberFormatException e) {
                percent.setText(R.string.commonError);
            }
        } else {
            percent.setText("");
        }
    }

    private final TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            onChange();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    private void calculatePercent() {
        if (values.Denumerator != 0) {
            // E.g. 25 over 200 gives 0.125, times 100 is 12.5, shown as 12.50 %.
            values.Percent = (values.Numerator / values.Denumerator) * 100;
            percent.setText(formatPercent(values.Percent));
        } else {
            percent.setText(R.string.zeroDivide);
        }
    }

    private void save() {
        String result = null;
        try {
            result = gson.toJson(values);
            saveValue(result);
        } catch (Exception e) {
            Timber.e("Can't serialize values!", e);
        }
    }

    @Override
    public void resetValue() {
        // Each setText fires the watcher, which can put the error text in percent for empty input.
        // So percent is cleared last, and the stored value is set to null after that.
        numerator.setText("");
        denominator.setText("");
        percent.setText("");
        saveValue(null);
    }

    private String formatPercent(double value) {
        // Two decimals using the default locale's decimal separator, followed by a space and a
        // percent sign.
        return String.format("%.2f", value) + " %";
    }

    /**
     * Holds the two inputs and the derived percentage; Gson uses the field names as the JSON keys.
     */
    class Values {

        @Expose
        double Denumerator;
        @Expose
        double Numerator;
        double Percent;

        public double getPercent() {
            return Percent;
        }

        public void setPercent(double percent) {
            this.Percent = percent;
        }

        public double getDenumerator() {
            return Denumerator;
        }

        public void setDenumerator(double denumerator) {
            this.Denumerator = denumerator;
        }

        public double getNumerator() {
            return Numerator;
        }

        public void setNumerator(double numerator) {
            this.Numerator = numerator;
        }
    }


}
