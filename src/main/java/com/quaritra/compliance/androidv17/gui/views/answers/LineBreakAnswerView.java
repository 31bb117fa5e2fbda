/*
 * Question type that takes no input: it adds a TextView with no text, and its reset and read-only
 * hooks do nothing.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;

public class LineBreakAnswerView extends AnswerView {
    public LineBreakAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion auditQuestion, AuditBundle auditBundle) {
        super(context, answer, auditQuestion, auditBundle);
    }

    /**
     * Nothing to clear, since this view holds no value.
     */
    @Override
    public void resetValue() {

    }

    @Override
    public void applyReadOnly() {

    }

    @Override
    protected View createView() {
        // No text is set, so no answer is ever saved.
        return new TextView(context);
    }
}
