/*
 * Shows a numeric score answer as a slider paired with an editable number field, both bounded by a
 * maximum read from the answer's values, and keeps the two in step. Dragging the slider writes the
 * number into the field. The field's watcher then clamps that number, saves it and moves the
 * slider, and releasing the slider saves once more. The layout is inflated in the constructor and
 * attached below the parent's view in createView.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.google.common.base.Strings;

import timber.log.Timber;

public class ScoreAnswerView extends TextAnswerView {

    public static final String TAG = ScoreAnswerView.class.getSimpleName();

    LinearLayout view;
    EditText currentScore;
    TextView maxValueTextView;
    AuditAnswerWrapper answer;
    SeekBar seekBarScore;
    /**
     * Upper bound for both the slider and typed values; it is 0 when the answer's values string is
     * empty, so the only score accepted then is 0.
     */
    private int maxValue;
    private final Context context;

    public ScoreAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle) {
        super(context, answer, question, auditBundle);
        this.answer = answer;
        // The maximum is truncated toward zero, so a stored "10.0" or "10.9" both give 10.
        maxValue = answer.answerValues.isEmpty() ? 0 : (int) Double.parseDouble(answer.answerValues);
        this.context = context;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        view = (LinearLayout) layoutInflater.inflate(R.layout.answer_score, null);
        currentScore = view.findViewById(R.id.currentValue);
        maxValueTextView = view.findViewById(R.id.maxValue);
        seekBarScore = view.findViewById(R.id.seekBarScore);
        int progress = 0;
        // A stored score such as "7.5" loads as 7, while a non-numeric one is logged and the view
        // starts at 0.
        if (!Strings.isNullOrEmpty(answer.getAnswerValue())) {
            try {
                progress = (int)Double.parseDouble(answer.getAnswerValue());
            } catch (NumberFormatException e) {
                Timber.d("cannot parse score answer");
            }
        }
        // The text is set before the watcher is attached, so loading the stored score does not
        // save it again.
        currentScore.setText(String.valueOf(progress));
        currentScore.addTextChangedListener(textWatcher);
        // Max must be set before progress because SeekBar clamps progress to its current max;
        // under the default max of 100, a stored 150 out of 200 would show as 100.
        seekBarScore.setMax(maxValue);
        seekBarScore.setProgress(progress);
    }

    @Override
    public void applyReadOnly() {
        seekBarScore.setEnabled(false);
        currentScore.setEnabled(false);
    }

    @Override
    protected View createView() {
        seekBarScore.setMax(maxValue);
        maxValueTextView.setText(String.valueOf(maxValue));

        seekBarScore.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are copied into the field. The watcher's own setProgress calls
                // arrive with fromUser false, which stops the two listeners from triggering each
                // other in a loop.
                if (fromUser) {
                    currentScore.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves the final position on release, in addition to the saves the watcher
                // already makes for each text change during the drag.
                saveValue(String.valueOf(seekBar.getProgress()));
            }
        });

        LinearLayout linearLayout = getLinearLayout(super.createView());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(view, layoutParams);
        return linearLayout;
    }

    /**
     * Handles both typed input and text pushed in by the slider, so every score change is saved
     * through this watcher.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String textString = editable.toString();
            int value;
            try {
                value = Integer.parseInt(textString);
            } catch (NumberFormatException e) {
                // text is empty or not a number while the user is editing
                return;
            }
            // Any out-of-range input, above max or negative, is replaced by maxValue. With max 10,
            // typing 15 saves "10" and sets the text to "10", which reruns this watcher through
            // the else branch to save "10" again and move the slider.
            if (value > maxValue || value < 0) {
                saveValue(String.valueOf(maxValue));
                currentScore.setText(String.valueOf(maxValue));
            } else {
                saveValue(String.valueOf(value));
                seekBarScore.setProgress(value);
            }
        }
    };

    @Override
    public void resetValue() {
        // Once the listener is set, the setText below runs the watcher, which saves "0", so
        // saveValue(null) must stay last to clear the answer.
        seekBarScore.setProgress(0);
        currentScore.setText(String.valueOf(0));
        saveValue(null);

    }
}
