/*
 * Base for answer views drawn as a single Button, where subclasses decide what a click does
 * through onButtonClicked. The button is built in the constructor, so subclasses can set its text
 * before the view is created. Either createView variant attaches the shared listener, so clicks do
 * nothing before one of them runs.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;

public abstract class ButtonAnswerView extends AnswerView {
    protected final Button button;

    /**
     * Built once and reused, so every click from either createView variant ends in the subclass's
     * onButtonClicked.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onButtonClicked();
        }
    };

    public ButtonAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);

        button = new Button(context);
    }

    /**
     * Empty here: a plain button holds no value to clear, so subclasses that store one override
     * this.
     */
    @Override
    public void resetValue() {

    }

    public ButtonAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle, String tag) {
        super(context, answer, question, bundle);

        button = new Button(context);
        button.setText(tag);
    }

    @Override
    public void applyReadOnly() {
        button.setEnabled(false);
    }

    @Override
    protected View createView() {
        button.setText(formatAnswerText());
        button.setOnClickListener(listener);
        return button;
    }

    protected void publishValue(String text) {
        button.setText(text);
    }

    public View createView(String text) {
        // An empty text keeps the current label, such as the tag from the second constructor; a
        // null text throws here.
        if(!text.equalsIgnoreCase("")) {
            button.setText(text);
        }
        button.setOnClickListener(listener);
        return button;
    }

    protected abstract void onButtonClicked();
}
