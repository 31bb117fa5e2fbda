/*
 * Base for answer views that pick one entry from a list of text/value pairs. The constructor
 * parses the answer's JSON options into dropDownList, puts a blank entry first, and then finds
 * where the stored answer sits in that list. Subclasses build their widget from these two fields.
 * Click and selection callbacks both end in onItemClick, which saves and publishes a value only
 * when it differs from the current one.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.json.entities.DropDown;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ListAnswerView extends SelectableAnswerView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {

    List<DropDown> dropDownList;
    int selectedItem;

    ListAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        // Must run before getSelectedItem, which searches this list.
        dropDownList = getValues();
        selectedItem = getSelectedItem();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selection events from spinner-style widgets go through the click path, so both kinds of
        // widget save values the same way.
        onItemClick(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String value = ((DropDown) parent.getItemAtPosition(position)).getValue();
        // The comparison ignores case, so picking an entry whose value differs from the stored
        // answer only in letter case saves nothing.
        if (!answer.getAnswerValue().equalsIgnoreCase(value)) {
            saveValue(value);
            publishValue(value);
        }
    }

    private List<DropDown> getValues() {
        List<DropDown> list = new ArrayList<>();
        if (Strings.isNullOrEmpty(answer.answerValues)) return list;

        try {
            // Expects an object shaped like {"Items":[{"Text":..,"Value":..}]}. A parse error
            // stops the loop, and the entries added before it are still returned.
            JSONObject answerValues = new JSONObject(answer.answerValues);
            JSONArray itemsJSONArray = answerValues.getJSONArray("Items");

            // The blank entry is always at index 0, so three items under Items give a four-entry
            // list in which index 0 means no choice.
            DropDown emptyDropDown = new DropDown();
            emptyDropDown.setText("");
            emptyDropDown.setValue("");
            list.add(emptyDropDown);

            if (itemsJSONArray != null) {
                for (int i = 0; i < itemsJSONArray.length(); i++) {
                    JSONObject object = itemsJSONArray.getJSONObject(i);
                    DropDown dropDown = new DropDown();
                    dropDown.setText(object.getString("Text"));
                    dropDown.setValue(object.getString("Value"));
                    list.add(dropDown);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private int getSelectedItem() {
        if (answer.isAnswered()) {
            for (int i = 0; i < dropDownList.size(); i++) {
                if (dropDownList.get(i).getValue().equals(answer.getAnswerValue())) {
                    return i;
                }
            }
        }
        // Falls back to 0, the blank entry, when the answer is unanswered or its value matches no
        // entry; matching here is case-sensitive.
        return 0;
    }
}
