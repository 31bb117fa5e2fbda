/*
 * Shows an answer as a checkbox whose state is stored as "Checked" or as an empty string. Each
 * change also sets or clears the default finding and action for this answer in the audit.
 * createView restores the stored state, or applies the default for answers never modified, before
 * attaching the listener, so restoring neither saves nor touches findings. With guidance text, the
 * checkbox and an info icon that opens the guidance dialog share a row; otherwise the bare
 * checkbox is returned.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.FindingService;
import com.google.common.base.Strings;

public class CheckBoxAnswerView extends AnswerView implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    public static final String CHECKED = "Checked";
    private final CheckBox checkBox;

    private AuditQuestion question;
    private Audit audit;

    public CheckBoxAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);

        checkBox = new CheckBox(context);
        this.question = question;
        this.audit = bundle.getAudit();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking stores "", the same value an unanswered checkbox has.
        saveValue(isChecked ? CHECKED : "");
        setDefaultFindingAndAction(isChecked);
    }

    @Override
    public void resetValue() {
        // The listener is already attached by now, so unchecking a checked box also saves "" and
        // clears the default finding and action.
        checkBox.setChecked(false);
    }

    @Override
    public void applyReadOnly() {
        checkBox.setEnabled(false);
    }

    @Override
    protected View createView() {
        checkBox.setText(formatAnswerText());
        if (this.answer.isAnswered()) {
            checkBox.setChecked(true);
        } else if (this.answer.modifiedDateTime == null) {
            setDefaultValue();
        }
        // Attached only after the initial state is set, so restoring or defaulting does not fire
        // onCheckedChanged.
        checkBox.setOnCheckedChangeListener(this);

        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.gravity = Gravity.CENTER_VERTICAL;
        buttonParams.setMargins(10, 0, 10, 0);

        if (!Strings.isNullOrEmpty(this.answer.guidanceInfo) && !this.answer.guidanceInfo.equals(" ")) {
            ImageView imageView = new ImageView(this.context);
            imageView.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.info_button_black));
            linearLayout.addView(checkBox, buttonParams);
            linearLayout.addView(imageView, buttonParams);
            imageView.setOnClickListener(this);
        } else {
            return checkBox;
        }
        return linearLayout;
    }

    @Override
    public void setDefaultValue() {
        // Any non-empty default value checks the box, whatever its content, but only when the
        // question or its section is editable.
        if ((this.answer.getQuestion().isEditable()
             || this.answer.getQuestion().getSection().isEditable() == true)
            && !Strings.isNullOrEmpty(this.answer.defaultValue)) {
            checkBox.setChecked(true);
        }
    }

    /**
     * Both services get the same flag and answer id, so findings and actions follow the checkbox
     * together.
     */
    private void setDefaultFindingAndAction(boolean isChecked) {
        FindingService.setAnswerDefaultFinding(isChecked, this.question, this.answer.answerId, this.audit);
        ActionService.setAnswerDefaultAction(isChecked, this.question, this.answer.answerId, this.audit);
    }

    @Override
    public void onClick(View view) {
        AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.confirmationDialog(this.context.getResources().getString(R.string.syncScreenInfo), this.answer.guidanceInfo, this.context);
    }
}
