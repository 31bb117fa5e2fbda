/*
 * Answer view for a range answer: a text field with an OK button, plus an info icon that opens
 * guidance. The constructor parses the answer's JSON answerValues into a RangeAnswer, leaving it
 * null when there are none. The field shows the stored value, and the OK listener saves the text
 * as typed. The class itself handles clicks on the info icon.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.json.entities.RangeAnswer;
import com.quaritra.compliance.androidv17.parsers.RangeAnswerParser;
import com.google.common.base.Strings;

import org.json.JSONException;

public class RangeAnswerView extends AnswerView implements View.OnClickListener {

    private EditText range;
    private Button ok;
    private final RangeAnswer rangeAnswer;

    public RangeAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        // Null or empty answerValues leave rangeAnswer null instead of failing.
        if (Strings.isNullOrEmpty(answer.answerValues)) {
            rangeAnswer = null;
        } else {
            try {
                rangeAnswer = RangeAnswerParser.parse(answer.answerValues);
            } catch (JSONException e) {
                // Malformed JSON aborts construction of the view with an unchecked exception that
                // includes the raw text.
                throw new RuntimeException("RangeAnswerView: malformed answer values: (" + answer.answerValues + ")");
            }
        }
    }

    @Override
    public void resetValue() {
        // Saves null, then clears the field. No text watcher is attached, so clearing the field
        // does not save again.
        saveValue(null);
        range.setText("");
    }

    @Override
    public void applyReadOnly() {
        range.setEnabled(false);
        ok.setEnabled(false);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(context).inflate(R.layout.answer_range, null);
        ImageView informationImg = view.findViewById(R.id.ivInfo);
        informationImg.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
        informationImg.setOnClickListener(this);
        // The icon is hidden when guidance is null, empty or a single space.
        if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
            informationImg.setVisibility(View.VISIBLE);
        } else {
            informationImg.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.answerText)).setText(formatAnswerText());
        range = view.findViewById(R.id.answerValue);
        range.setText(answer.getAnswerValue());
        ok = view.findViewById(R.id.ok);
        ok.setOnClickListener(okListener);
        return view;
    }

    private final View.OnClickListener okListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Saves only when OK is pressed, not while typing, so unconfirmed edits are not
            // stored.
            Editable input = range.getText();
            if (input != null) {
                saveValue(input.toString());
                fireEvents();
            }
        }
    };

    private void fireEvents() {

    }

    /**
     * Handles clicks on the info icon, which createView registers with this view as listener.
     */
    @Override
    public void onClick(View v) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo),
                answer.guidanceInfo, context);
    }


}
