/*
 * Presents the inherited dropDownList in a dialog-style Spinner. A saved answer restores the
 * inherited selectedItem, while an answer that was never modified may instead preselect the
 * question's default. This view itself is registered as the item-selected listener.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.google.common.base.Strings;
import com.google.gson.Gson;

public class SpinnerAnswerView extends ListAnswerView {

    private final Spinner spinner;

    public SpinnerAnswerView(@NonNull final Context context, @NonNull final AuditAnswerWrapper answer, @NonNull final AuditQuestion question, @NonNull final AuditBundle bundle) {
        super(context, answer, question, bundle);
        spinner = new Spinner(context, Spinner.MODE_DIALOG);
    }

    @Override
    public void resetValue() {
        // Returns to position 0 and clears the stored value.
        spinner.setSelection(0);
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        spinner.setEnabled(false);
    }

    @Override
    protected void onViewCreated() {

    }

    @Override
    protected View getAnswerView() {
        final ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, dropDownList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Defaults apply only when the answer is unanswered and has no modified time.
        if (answer.isAnswered()) {
            spinner.setSelection(selectedItem);
        }
        else {
            if (answer.modifiedDateTime == null) {
                setDefaultValue();
            }
        }
        
        spinner.setOnItemSelectedListener(this);
        return spinner;
    }

    @Override
    protected void onValueClicked() {

    }

    @Override
    public void setDefaultValue() {
        DefaultValue defaultValue = null;

        // The default is read only when the question or its section is editable. Its
        // AdditionalInfo is matched against item values, and no match leaves position 0 selected.
        if(answer.getQuestion().isEditable() || answer.getQuestion().getSection().isEditable()) {
            defaultValue = new Gson().fromJson(answer.defaultValue, DefaultValue.class);
        }

        if (defaultValue != null && !Strings.isNullOrEmpty(defaultValue.AdditionalInfo)) {
            spinner.setSelection(getItemNumberByContent(defaultValue.AdditionalInfo));
        }
    }

    private int getItemNumberByContent(String defaultValue) {
        // Returns the first exact, case-sensitive match. For example, values "Low" and "High" with
        // default "High" give 1, while "high" gives 0.
        for (int i = 0; i < dropDownList.size(); ++i) {
            if (dropDownList.get(i).getValue().equals(defaultValue))
                return i;
        }
        return 0;
    }
}
