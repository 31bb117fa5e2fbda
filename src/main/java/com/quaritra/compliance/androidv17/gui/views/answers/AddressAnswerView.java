/*
 * Shows an address question as eight text fields and stores them as one pipe-separated answer
 * string. The constructor reads any saved answer into the values array. getView then calls
 * createView, which fills each field from that array and attaches a watcher and a focus listener
 * to it. Typing updates the matching slot and sets the shared textChanged flag. When a field loses
 * focus while that flag is set, all slots are joined and saved through the base class, which then
 * clears the flag. resetValue and applyReadOnly touch the EditText array, so they need createView
 * to have run first.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.Iterator;

public class AddressAnswerView extends AnswerView implements View.OnClickListener {

    public static final String TAG = AddressAnswerView.class.getSimpleName();

    /**
     * Same order as FIELDS. A slot stays null until a saved piece or typed text fills it, and the
     * join writes a null as an empty piece.
     */
    private final String[] values;
    private final EditText[] editTexts;
    /**
     * One flag covers all eight fields, so a focus change away from any field saves the whole
     * address, even if the edit was in a different field.
     */
    private boolean textChanged;

    /**
     * The position in this array is the position in the stored pipe string, so reordering it
     * changes how existing saved answers are read back.
     */
    private static final int[] FIELDS = new int[] {
            R.id.unitNo,
            R.id.lotNo,
            R.id.streetNo,
            R.id.street,
            R.id.city_row,
            R.id.postCode,
            R.id.state_row,
            R.id.country
    };

    public AddressAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle){
        super(context, answer, question, auditBundle);
        this.values = new String[FIELDS.length];
        this.editTexts = new EditText[FIELDS.length];
        // Runs before any view exists, so createView can prefill the fields from values.
        getSavedValues();
    }

    @Override
    public void resetValue() {
        for(int i=0; i<FIELDS.length; i++){
            // Setting each field to empty fires its watcher, so every slot in values becomes ""
            // and textChanged turns true.
            editTexts[i].setText("");
        }
        // The base class stores null as an empty string, so the saved answer is cleared.
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        for(int i=0; i<FIELDS.length; i++){
            editTexts[i].setEnabled(false);
        }
    }

    @Override
    protected View createView(){
        View view = LayoutInflater.from(context).inflate(R.layout.answer_address, null);
        ((TextView) view.findViewById(R.id.text)).setText(formatAnswerText());
        for (int i=0 ; i < FIELDS.length; i++) {
            editTexts[i] = view.findViewById(FIELDS[i]);
            editTexts[i].setText(values[i]);
            // The watcher is added after setText, so prefilling a saved value does not mark the
            // field as edited.
            editTexts[i].addTextChangedListener(new InputTextWatcher(i));
            editTexts[i].setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        if(textChanged==true) {
                            saveValue();
                        }
                    }
                }
            });
        }
        // Starts the new view as unchanged, so a focus change alone does not rewrite the stored
        // answer.
        setTextChanged(false);
        ImageView info  = view.findViewById(R.id.ivInfo);
        info.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
        info.setOnClickListener(this);
        // The info icon appears only when guidance text is more than null, empty or a single
        // space.
        if (Strings.isNullOrEmpty(answer.guidanceInfo) || answer.guidanceInfo.equals(" ")) {
            info.setVisibility(View.GONE);
        } else {
            info.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void getSavedValues() {
        if (!answer.isAnswered()) {
            return;
        }
        // Example: "12 | | 5 | Main St" trims to "12", "", "5" and "Main St". The last four slots
        // stay null, and any piece after the eighth is ignored.
        Iterator<String> itr = Splitter.on('|').trimResults().split(answer.getAnswerValue()).iterator();
        for (int i=0; i<FIELDS.length && itr.hasNext(); i++) {
            values[i] = itr.next();
        }
    }

    private void saveValue(){
        String data= Joiner.on('|').useForNull("").join(values);
        // all address fields empty
        if(data.equals("|||||||") ) {
            data = "";
        }
        else
        {
            data = Joiner.on('|').useForNull("").join(values);
        }
        saveValue(data);
        // Clearing the flag stops later focus changes from saving again until something is typed.
        setTextChanged(false);
    }

    public void setTextChanged(boolean textChanged){
        this.textChanged =textChanged;
    };

    private class InputTextWatcher implements TextWatcher{

        private final int index;

        public InputTextWatcher(int index) {
            this.index = index;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // Records the latest text for this slot only. Saving waits until focus leaves the
            // field.
            values[index] = editable.toString();
            setTextChanged(true);
        }
    }

    @Override
    public void onClick(View view) {
        AlertDialogs alertDialog=new AlertDialogs();
        alertDialog.confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }
}
