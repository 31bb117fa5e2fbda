/*
 * Stands in for custom field types that have no dedicated view, showing a fixed "unsupported" text
 * in the value column with the usual row weight.
 */
package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.utils.DataBundle;

public class UnsupportedCustomFieldView extends CustomFieldView {

    TextView tv;

    public UnsupportedCustomFieldView(CustomFieldItem customFieldItem,
                               DataBundle dataBundle,
                               View validationToAnchor) {
        super(customFieldItem, dataBundle, validationToAnchor);
    }

    @Override
    protected View getView(Context context) {
        // The label is created and laid out on the first call only; later calls return it
        // unchanged.
        if (tv == null) {
            tv = new TextView(context);
            tv.setText(context.getResources().getString(R.string.unsupported_custom_field));

            int weight = context.getResources().getInteger(R.integer.form_row_value_weight);
            setLayoutParams(tv, weight, context);
        }
        return tv;
    }
}
