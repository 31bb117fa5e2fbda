/*
 * Lets the user pick an answer from a list parsed out of answerValues, or type a new value that is
 * added to that list. The button shows the stored answer, a default or a prompt; clicking it opens
 * a filter dialog listing the items, with a text field and an add button. Picking an item or
 * adding a value saves and publishes it, and an add also dismisses the dialog. Added values also
 * go into the parsed JSON held in jsonObject and jsonArray, whose text replaces
 * answer.answerValues so the new item becomes part of the question's list.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.json.entities.DropDown;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditableListAnswerView extends TextAndButtonAnswerView implements AdapterView.OnItemClickListener {

    /**
     * Shared by the dialog's adapter and the add listener, so an added value appears in the list
     * the next time the dialog opens.
     */
    private List<DropDown> editableDropDownList;
    /**
     * Set each time the dialog opens; the add listener dismisses it.
     */
    private FilterDialog dialog;
    /**
     * Kept from parsing so added items can be appended; it stays null when answerValues was empty.
     */
    private JSONArray jsonArray;
    private JSONObject jsonObject;

    public EditableListAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question,
                                  AuditBundle bundle) {
        super(context, answer, question, bundle);
        editableDropDownList = getEditableDropDownList();
    }

    @Override
    protected String getButtonText() {
        // With no stored answer, a default applies only when the question or its section is
        // editable; otherwise the button shows the pick-a-value prompt.
        if (Strings.isNullOrEmpty(answer.getAnswerValue())) {
            DefaultValue defaultValue = null;
            if(answer.getQuestion().isEditable() || answer.getQuestion().getSection().isEditable()){
                defaultValue = new Gson().fromJson(answer.defaultValue, DefaultValue.class);
            }
            if(defaultValue != null && !Strings.isNullOrEmpty(defaultValue.AdditionalInfo)){
                return defaultValue.AdditionalInfo;
            }
            return context.getResources().getString(R.string.pickValue);
        }
        return answer.getAnswerValue();
    }

    @Override
    protected String getAnswerText() {
        return answer.answerText;
    }

    @Override
    protected void onButtonClicked() {

        final View view = LayoutInflater.from(context).inflate(R.layout.add_answer_value, null);

        EditText newValue = view.findViewById(R.id.newValue);
        Button add = view.findViewById(R.id.addValue);
        // The adapter wraps the same list instance and displays each DropDown through its
        // toString.
        ArrayAdapter<DropDown> dropdownAdapter = new ArrayAdapter(context,
                android.R.layout.simple_list_item_1, editableDropDownList);

        add.setOnClickListener(new AddValueClickListener(newValue));

        // This view acts as the dialog's item click listener, and the returned dialog is kept so
        // it can be dismissed after an add.
        dialog = FilterDialog.show((FragmentActivity) context, dropdownAdapter, this, view);
    }

    @Override
    public void resetValue() {
        // Clears the stored answer and restores the prompt text, while the list of values is kept.
        saveValue(null);
        button.setText(context.getResources().getString(R.string.pickValue));
    }

    private List<DropDown> getEditableDropDownList() {
        // Empty or null values give an empty list and leave the JSON fields null.
        if (Strings.isNullOrEmpty(answer.answerValues)) {
            return new ArrayList<>();
        }
        List<DropDown> eList = new ArrayList<>();
        try {
            jsonObject = new JSONObject(answer.answerValues);
            // Expects an Items array whose entries have Text and Value strings; a parse error is
            // printed and the items read up to that point are returned.
            jsonArray = jsonObject.getJSONArray("Items");
            for (int i = 0; i < jsonArray.length(); i++) {
                DropDown dropDownVal = new DropDown();
                JSONObject item = jsonArray.getJSONObject(i);
                dropDownVal.setText(item.getString("Text"));
                dropDownVal.setValue(item.getString("Value"));
                eList.add(dropDownVal);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eList;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The saved value is the clicked item's toString text.
        String value = parent.getItemAtPosition(position).toString();
        saveValue(value);
        publishValue(value);
    }

    @Override
    public void onClick(View v) {
        AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }

    private class AddValueClickListener implements View.OnClickListener {

        private final EditText newValue;

        AddValueClickListener(EditText newValue){
            this.newValue = newValue;
        }

        /**
         * Exact, case-sensitive match on Value, so Room 4 and room 4 count as distinct.
         */
        boolean containsValue(List<DropDown> dropDowns, String value){
            for(int i=0;i<dropDowns.size();i++){
                if(dropDowns.get(i).getValue().equals(value)){
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            String newText = null;
            Editable editable = newValue.getText();
            if (editable != null) {
                // Input is trimmed, so "  Room 4 " becomes "Room 4"; blank input saves nothing and
                // leaves the dialog open.
                newText = editable.toString().trim();
            }
            if (Strings.isNullOrEmpty(newText)) {
                return;
            }

            // A new value gets the same Text and Value; an existing one is not duplicated but is
            // still selected below.
            if (!containsValue(editableDropDownList,newText)) {
                JSONObject jo = new JSONObject();
                DropDown oj = new DropDown();
                try {
                    jo.put("Text", newText);
                    jo.put("Value", newText);
                    oj.setText(newText);
                    oj.setValue(newText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                editableDropDownList.add(oj);
                // No parsed item list exists when the answer had no values yet.
                if (jsonArray != null) {
                    jsonArray.put(jo);
                    answer.answerValues = jsonObject.toString();
                }
            }

            // Saving and publishing run for both new and existing values before the dialog closes.
            saveValue(newText);
            publishValue(newText);
            dialog.dismiss();
        }
    }

}
