/*
 * Free-text answer view restricted to numbers: the inherited edit field accepts digits with an
 * optional decimal point and minus sign, so a value such as -3.5 can be typed.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.text.InputType;

import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;

public class NumericAnswerView extends EditTextAnswerView {
    public NumericAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle, true);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
    }
}
