/*
 * Presents a free-text answer in an EditText, single- or multi-line, optionally under the question
 * text, and saves the text when editing ends. Saving is driven by two flags: doneTyping, set by
 * the Done/Search/Enter action or by the keyboard closing, and textChanged, set by the text
 * watcher and by the keyboard closing. The focus listener saves on focus loss when either flag is
 * set, and the watcher saves on every accepted change once doneTyping is set. When enabled, a
 * regex from the advanced settings marks invalid text with an error on the field and keeps the
 * watcher from saving it. createView fills in a default only for answers never answered or
 * modified.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.json.entities.TextBoxAnswerSettings;
import com.quaritra.compliance.androidv17.keyboardVisibilityEvent.KeyboardVisibilityEvent;
import com.quaritra.compliance.androidv17.keyboardVisibilityEvent.KeyboardVisibilityEventListener;
import com.google.common.base.Strings;
import com.google.gson.Gson;

public class EditTextAnswerView extends TextAnswerView {

    protected final EditText editText;
    /**
     * Set by the watcher for accepted edits and when the keyboard closes; cleared when the field
     * loses focus.
     */
    private boolean textChanged;
    /**
     * Once set it stays set unless Shift+Enter is pressed, so later accepted edits are saved while
     * they are typed.
     */
    private boolean doneTyping;
    private boolean singleLine;
    private TextBoxAnswerSettings textBoxAnswerSettings;

    public EditTextAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle,
                              boolean singleLine) {
        super(context, answer, question, bundle);
        this.singleLine = singleLine;

        editText = new EditText(context);

        // Parsed once here; the regex flag, pattern and error message that createView and the
        // watcher read all come from it.
        textBoxAnswerSettings = TextBoxAnswerSettings.fromAdvancedSettings(answer.advancedSettings);

        editText.setOnTouchListener((v, event) -> {
            int action = event.getAction();

            if (v.getId() == editText.getId()) {
                // Stops a scrolling parent from taking the gesture while the finger is on the
                // field, so a multi-line field can scroll its own text; the parent is released
                // again on ACTION_UP.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            // Returning false lets the EditText handle the touch normally.
            return false;
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // A plain Enter or an IME action ends typing, hides the keyboard and is
                    // consumed; Shift+Enter falls through with false so a line break is inserted.
                    if (event == null || !event.isShiftPressed()) {
                        doneTyping = true;
                        // the user is done typing.
                        InputMethodManager in = (InputMethodManager) textView.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (in != null) {
                            in.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                        }
                        return true; // consume.
                    } else {
                        doneTyping = false;
                        // Insert return symbol
                    }
                }
                return false; // pass on to other listeners.
            }
        });

        // The context must be an Activity for this cast; closing the keyboard is treated as
        // finishing the edit.
        KeyboardVisibilityEvent.setEventListener(
                (Activity) context,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if (!isOpen) {
                            doneTyping = true;
                            textChanged = true;
                            // The save happens only when the text differs from the stored answer,
                            // which avoids a redundant write.
                            if (!answer.getAnswerValue().equals(editText.getText().toString())) {
                                saveValue(editText.getText().toString());
                            }
                            // When the field had focus, clearFocus runs the focus listener with
                            // focus lost, which resets textChanged, and the field then takes focus
                            // back.
                            editText.clearFocus();
                            editText.requestFocus();
                        }
                    }
                });
    }

    @Override
    public RadioGroup.LayoutParams getLayoutParams() {
        // A multi-line field with no question text is returned bare by createView, so here it gets
        // the fixed multi-line height and a small top margin; every other case keeps the parent's
        // params.
        if (!singleLine && isAnswerTextEmpty()) {
            final Resources resources = context.getResources();
            final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    resources
                            .getDimensionPixelSize(
                                    R.dimen.answer_multiline_edit_text_height));
            params.topMargin = resources.getDimensionPixelOffset(R.dimen.widgets_spacing_small);
            return params;
        } else {
            return super.getLayoutParams();
        }
    }

    @Override
    public void resetValue() {
        // Text is cleared first because the watcher may save it when doneTyping is set; saving
        // null afterwards makes the cleared state the stored one.
        editText.setText("");
        saveValue(null);
    }

    @Override
    protected View createView() {
        editText.setText(answer.getAnswerValue());
        editText.setGravity(Gravity.TOP);
        editText.setSingleLine(singleLine);
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // A stored answer that fails the regex is flagged at once, with the cursor moved to its
        // end; the check runs only when both the answer and the pattern are non-empty.
        if (!Strings.isNullOrEmpty(answer.getAnswerValue())
                && !Strings.isNullOrEmpty(textBoxAnswerSettings.getRegexPattern())) {
            boolean result = validateRegex(answer.getAnswerValue(), textBoxAnswerSettings.getRegexPattern());
            if (!result) {
                editText.requestFocus();
                editText.setSelection(editText.getText().length());
                editText.setError(textBoxAnswerSettings.getRegexErrorMessage());
            } else {
                editText.setError(null);
            }
        }
        // Runs before the watcher is attached below, so filling in the default does not trigger a
        // watcher save.
        if (!answer.isAnswered() && answer.modifiedDateTime == null){setDefaultValue();}

        editText.setOnFocusChangeListener((view, isFocused) -> {
            // Focus loss saves only after an edit or a finished typing action, and only when the
            // text differs from the stored answer.
            if (!isFocused && (textChanged || doneTyping)) {
                textChanged = false;
                if (!answer.getAnswerValue().equals(editText.getText().toString())) {
                    saveValue(editText.getText().toString());
                }
            }
        });
        // Added after every initial setText call so that loading the stored or default text is not
        // handled as user input.
        editText.addTextChangedListener(watcher);

        // Without question text the bare field is the whole view; otherwise it is appended to the
        // linear layout built by the parent, with the fixed multi-line height or a wrap-content
        // height.
        if (isAnswerTextEmpty()) {
            return editText;
        } else {
            final LinearLayout linearLayout = getLinearLayout(super.createView());
            LinearLayout.LayoutParams editTextLayoutParams = null;
            if (!singleLine) {
                editTextLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        context.getResources()
                                .getDimensionPixelSize(R.dimen.answer_multiline_edit_text_height));
            } else {
                editTextLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            linearLayout.addView(editText, editTextLayoutParams);
            return linearLayout;
        }
    }

    @Override
    public void applyReadOnly() {
        editText.setEnabled(false);
    }

    private boolean isAnswerTextEmpty() {
        // Whitespace-only text such as two spaces counts as empty.
        return Strings.isNullOrEmpty(answer.answerText) || answer.answerText.trim().isEmpty();
    }

    @Override
    public void setDefaultValue() {
        DefaultValue defaultValue = null;
        // Only the question's own editable flag is checked here, not its section's.
        if(answer.getQuestion().isEditable()){
            defaultValue = new Gson().fromJson(answer.defaultValue, DefaultValue.class);
        }
        if(defaultValue != null && !Strings.isNullOrEmpty(defaultValue.AdditionalInfo)){
            editText.setText(defaultValue.AdditionalInfo);
        }
    }

    /**
     * String.matches needs the whole input to match: with the pattern \d+ the input 123 passes and
     * 12a fails. An invalid pattern throws, is printed and yields false, so such a regex flags
     * every non-empty input.
     */
    private boolean validateRegex(String input, String regex) {
        try {
            if (input.matches(regex)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //watches text in EditText
    private final TextWatcher watcher = new TextWatcher(){
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            editText.requestFocus();
        } //beforeTextChanged
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // With the regex enabled, empty text clears any error and returns early; otherwise the
            // text is checked against the pattern and the error is shown or cleared.
            if (textBoxAnswerSettings.getRegexEnabled() == true){
                if (editText.getText().toString().isEmpty()){
                    editText.setError(null);
                    return;
                }
                else {
                    if (!Strings.isNullOrEmpty(editText.getText().toString()) && !Strings.isNullOrEmpty(textBoxAnswerSettings.getRegexPattern())) {
                        boolean result = validateRegex(editText.getText().toString(), textBoxAnswerSettings.getRegexPattern());
                        if (result == false) {
                            editText.setError(textBoxAnswerSettings.getRegexErrorMessage());
                        } else {
                            editText.setError(null);
                        }
                    }
                }
            }
            editText.requestFocus();
        } //onTextChanged
        public void afterTextChanged(Editable s) {
            // Text counts as accepted when the regex is off, when text or pattern is empty, or
            // when the text matches. Only accepted text sets textChanged, and it is saved
            // immediately once doneTyping is set; rejected text leaves textChanged as it was.
            if (textBoxAnswerSettings.getRegexEnabled() != true || (Strings.isNullOrEmpty(editText.getText().toString()) || Strings.isNullOrEmpty(textBoxAnswerSettings.getRegexPattern()) || validateRegex(editText.getText().toString(), textBoxAnswerSettings.getRegexPattern()) == true)) {
                textChanged = true;
                if (doneTyping) {
                    saveValue(editText.getText().toString());
                    editText.requestFocus();
                }
            }
        } //afterTextChanged
    };
}
