package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.utils.DataBundle;

/**
 * EditTextFieldView is responsible for text field view,
 * display the default value and allow user to enter values
 */
public class EditTextFieldView extends CustomFieldView
{
    private EditText editText;
    private boolean singleLine = true;
    /**
     * After every edit the full current text is written back as the field value, so the stored
     * answer always matches the box.
     */
    private final TextWatcher watcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            setCustomFieldValue(s.toString());
        }
    };

    /**
     * Class Constructor
     *
     * @param entity         the associated CustomFieldItem entity
     * @param dataBundle     the DataBundle container
     * @param parentDivision the parent division
     */
    public EditTextFieldView(CustomFieldItem entity, DataBundle dataBundle, View parentDivision)
    {
        super(entity, dataBundle, parentDivision);
    }

    /**
     * public setter for singleLine. If true, text field will limit input to a single line
     *
     * @param singleLine boolean to enforce single line editText
     */
    public void setSingleLine(boolean singleLine)
    {
        this.singleLine = singleLine;
    }

    @Override
    public View getView(Context context)
    {
        // The EditText is built only once and reused. A setSingleLine call made after the first
        // getView has no effect on it.
        if (editText == null)
        {
            editText = new EditText(context);

            // The saved text is set before the watcher is attached, so loading it does not write
            // the value back.
            editText.setText(getSavedValue());
            editText.setSingleLine(singleLine);

            if (!singleLine)
            {
                editText.setMinLines(3);
                editText.setGravity(Gravity.TOP);
            }

            editText.addTextChangedListener(watcher);
            editText.setEnabled(enabled);
        }

        // Layout params are applied on every call, including when the existing EditText is reused.
        int weight = context.getResources().getInteger(R.integer.form_row_value_weight);
        setLayoutParams(editText, weight, context);
        return editText;
    }


    /**
     * Only valid after getView has created the EditText. Setting text fires the watcher, which
     * also updates the stored value.
     */
    public void setEditText(String value)
    {
        editText.setText(value);
    }
}
