/*
 * Base class for one question's answer widget. It holds the answer, question, bundle and context
 * given at construction and builds its view lazily through the subclass's createView. Subclasses
 * call saveValue, which writes the answer, notifies the registered listener, and asks the bundle
 * to recolour the question's section. Layout helpers supply the shared spacing for widgets.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.utils.Commons;

public abstract class AnswerView {

    protected final Context context;
    protected final AuditAnswerWrapper answer;
    protected final AuditBundle bundle;
    private final AuditQuestion question;
    private View view;
    /**
     * May stay null. saveValue checks it before notifying.
     */
    protected OnAnswerValueChangedListener listener;

    public interface EditedOutsideView{
        void onEditedOutside();
    }

     public AnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        this.context = context;
        this.answer = answer;
        this.bundle = bundle;
        this.question = question;
    }
    abstract protected View createView();

    /**
     * Does nothing here. Subclasses that support defaults override it.
     */
    public void setDefaultValue(){
    };

    public RadioGroup.LayoutParams getLayoutParams() {
        // Full width and natural height, with widget spacing on three sides and the smaller
        // spacing below.
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        int margin = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);
        layoutParams.topMargin = margin;
        layoutParams.leftMargin = margin;
        layoutParams.rightMargin = margin;
        layoutParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing_small);
        return layoutParams;
    }

    public View getView() {
        // createView runs only on the first call, and later calls return the same cached view.
        return view != null ? view : (view = createView());
    }

    abstract public void resetValue();

    public void setOnAnswerValueChangedListener(OnAnswerValueChangedListener listener){
        this.listener = listener;
    }

    public interface OnAnswerValueChangedListener {
        void onAnswerValueChanged(AuditAnswerWrapper answer);
    }

    protected void saveValue(String value) {
        // A null value becomes "", so the answer never holds null from this path.
        if (value != null) {
            answer.setAnswerValue(value);
        } else {
            answer.setAnswerValue("");
        }

        if (listener != null) {
            listener.onAnswerValueChanged(answer);
        }
        // Runs after the answer is updated and the listener is notified, so the section colour
        // reflects the new value.
        bundle.markSectionColor(question.getSection());
    }

    public abstract void applyReadOnly();

    protected String formatAnswerText() {
        return Commons.getMandatoryString(answer.answerText, answer.isMandatory);
    }

    protected LinearLayout getLinearLayout(View view) {
        // Wraps the given view in a vertical layout with widget spacing below it.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        int widgetsSpacing = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = widgetsSpacing;
        linearLayout.addView(view, layoutParams);
        return linearLayout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Views must have the same concrete class, equal answers, and equal cached views. Both
        // views being uncreated also counts as equal.
        if (o == null || getClass() != o.getClass()) return false;

        AnswerView that = (AnswerView) o;

        if (!answer.equals(that.answer)) return false;
        return view != null ? view.equals(that.view) : that.view == null;
    }

    @Override
    public int hashCode() {
        // Uses only the answer, so views that are equal always hash alike even though equals also
        // compares views.
        int result = answer.hashCode();
        return result;
    }

    protected class DefaultValue {
        String AdditionalInfo;
        int DefaultValueType;
}}
