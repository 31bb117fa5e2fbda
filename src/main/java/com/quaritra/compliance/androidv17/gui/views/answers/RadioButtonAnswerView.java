/*
 * Answer view showing one answer of a question as a RadioButton whose stored value is either
 * "Checked" or empty. Checking it clears "Checked" from the other radio-button answers of the same
 * question, so separate views act as one single-choice group. It also adds or removes the answer's
 * default finding and action. Every save notifies the listener and asks the bundle to recolour the
 * answer's section. createView applies the default value to answers never modified, and adds a
 * guidance icon that opens the guidance dialog when its right half is touched.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.FindingService;
import com.google.common.base.Strings;

public class RadioButtonAnswerView extends AnswerView implements CompoundButton.OnCheckedChangeListener {

    public static final String CHECKED = "Checked";
    private final RadioButton radioButton;
    private AuditQuestion question;
    private Audit audit;

    public RadioButtonAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        this.question = question;
        this.audit = bundle.getAudit();
        this.radioButton = new RadioButton(context);
    }

    @Override
    public RadioGroup.LayoutParams getLayoutParams() {
        int spacing = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = context.getResources().getDimensionPixelOffset(R.dimen.widgets_spacing_small);
        layoutParams.leftMargin = spacing;
        layoutParams.topMargin = spacing;
        return layoutParams;
    }

    @Override
    public void resetValue() {
        radioButton.setChecked(false);
    }


    @Override
    public void applyReadOnly() {
        radioButton.setEnabled(false);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Siblings are only touched when this answer becomes checked; unchecking it leaves them
        // alone.
        if (isChecked) {
            // Uncheck the other radio button answers of the same question
            for (AuditAnswerWrapper answerWrapper : answer.getQuestion().answers) {
                // Compared by reference so this answer itself is skipped; only sibling
                // radio-button answers currently storing "Checked" are cleared.
                if (answerWrapper != answer && answerWrapper.answerTypeCode == AnswerType.RADIO_BUTTON && CHECKED.equals(answerWrapper.getAnswerValue())) {
                    saveValue(answerWrapper, "");
                }
            }
        }
        // Runs on both checking and unchecking, so the default finding and action follow the
        // button state.
        setDefaultFindingAndAction(isChecked);
        saveValue(isChecked ? CHECKED : "");
    }

    /**
     * Overload that saves into any wrapper, used above to clear sibling answers. A null value is
     * stored as an empty string.
     */
    protected void saveValue(AuditAnswerWrapper answer, String value) {
        answer.setAnswerValue(value == null ? "" : value);
        if (listener != null) {
            listener.onAnswerValueChanged(answer);
        }
        bundle.markSectionColor(answer.getQuestion().getSection());
    }

    public boolean isChecked() {
        return answer.isAnswered();
    }

    @Override
    protected View createView() {
        // A null modified time is taken to mean the answer was never saved. The default is applied
        // only then, so it never overwrites a user's choice.
        if (answer.modifiedDateTime == null) {
            setDefaultValue();
        }
        if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
            Drawable img = ContextCompat.getDrawable(context, R.drawable.info_button_black);
            int height = img.getIntrinsicHeight();
            int width = img.getIntrinsicWidth();
            img.setBounds(0, 0, width, height);
            radioButton.setCompoundDrawables(null, null, img, null);
            radioButton.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Touches from half the icon width left of the button's right edge count
                        // as hits on the icon. With a 400 px button and a 48 px icon, x from 376
                        // counts. Returning true consumes the touch so the button does not toggle.
                        if (event.getX() >= (radioButton.getMeasuredWidth() - width / 2)) {
                            new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo),
                                    answer.guidanceInfo, context);
                            return true;
                        }
                    }
                    return false;
                }
            });
        }
        radioButton.setText(formatAnswerText());
        return radioButton;
    }

    public void fillValues() {
        if (answer.isAnswered()) {
            radioButton.setChecked(true);
        } else {
            radioButton.setChecked(false);
        }
    }

    @Override
    public void setDefaultValue() {
        // Defaults apply only when the question or its section is editable and a non-empty default
        // value exists.
        boolean canDefaultValue = answer.getQuestion().isEditable() || answer.getQuestion().getSection().isEditable().booleanValue();
        if (canDefaultValue && !Strings.isNullOrEmpty(answer.defaultValue)) {
            saveValue(CHECKED);
        }
    }

    private void setDefaultFindingAndAction(boolean needAddDefaultFinding) {
        FindingService.setAnswerDefaultFinding(needAddDefaultFinding, question, answer.answerId, audit);
        ActionService.setAnswerDefaultAction(needAddDefaultFinding, question, answer.answerId, audit);
    }
}
