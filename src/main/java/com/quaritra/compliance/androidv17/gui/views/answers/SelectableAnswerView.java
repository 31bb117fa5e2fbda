/*
 * Base for answers chosen by tapping a single text label. Subclasses react to the tap in
 * onValueClicked and show the chosen value through publishValue. createView places the label under
 * the parent's view, then calls onViewCreated so subclasses can fill the label once it is in the
 * layout.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;

public abstract class SelectableAnswerView extends TextAnswerView {
    /**
     * One shared listener instance, so getAnswerView can attach it and applyReadOnly can detach
     * it.
     */
    private final View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            onValueClicked();
        }
    };

    private final TextView value;

    public SelectableAnswerView(final Context context, final AuditAnswerWrapper auditAnswer, final
    AuditQuestion
            auditQuestion, final AuditBundle auditBundle) {
        super(context, auditAnswer, auditQuestion, auditBundle);

        value = new TextView(context);
    }

    @Override
    public void applyReadOnly() {
        // Removing the click listener makes the label inert. Because getAnswerView sets the
        // listener again, read-only mode holds only when this runs after createView.
        value.setOnClickListener(null);
    }

    @Override
    protected View createView() {
        LinearLayout linearLayout = getLinearLayout(super.createView());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(getAnswerView(), layoutParams);
        onViewCreated();
        return linearLayout;
    }

    protected View getAnswerView() {
        // Uses the small widget spacing as padding on all four sides. The text size of 16 is in
        // scale-independent pixels, so it follows the user's font-size setting.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing_small);
        value.setPadding(padding, padding, padding, padding);
        value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        value.setOnClickListener(listener);
        return value;
    }

    protected abstract void onValueClicked();

    protected void publishValue(final String text) {
        value.setText(text);
    }

    protected abstract void onViewCreated();
}
