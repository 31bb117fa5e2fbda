/*
 * Shows a question's answer options in a dialog-style spinner and stores the chosen option's value
 * as the answer. createView lays out the question text, with an info icon that opens the guidance
 * when guidance is present. It then fills the spinner from the JSON in answerValues and attaches
 * the selection listener before restoring a saved answer. lastSelectedPosition is shared by
 * createView, the listener and resetValue: the listener saves only when the reported position
 * differs from it, so restoring or resetting a selection does not write the answer back. Saved
 * values are mapped to spinner positions by matching item values, falling back to the first item.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.adapters.DropDownImprovedAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.json.entities.DropDownImprovedItems;
import com.quaritra.compliance.androidv17.json.entities.ItemSubItemModel;
import com.quaritra.compliance.androidv17.json.mappers.DropDownImprovedListMapper;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.List;

public class DropDownImprovedAnswerView extends AnswerView implements View.OnClickListener{

    private Spinner spinnerItem;
    /**
     * Parsed option list that backs the spinner adapter; it is filled by initValues and searched
     * by getItemIndexByContent, so both depend on createView having run first.
     */
    private List<DropDownImprovedItems> improvedItemsList;
    /**
     * Position last shown or saved; the selection listener ignores callbacks that report this same
     * position.
     */
    private int lastSelectedPosition;

    public DropDownImprovedAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
    }

    @Override
    protected View createView() {

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams txtViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        txtViewParams.setMargins(0, 20, 0, 0);

        TextView textView = new TextView(context);
        spinnerItem = new Spinner(context, Spinner.MODE_DIALOG);
        spinnerItem.setLayoutParams(txtViewParams);
        textView.setText(answer.answerText);
        LinearLayout horizontalLinearLayout = new LinearLayout(context);
        horizontalLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams infoButtonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoButtonParams.gravity = Gravity.CENTER_VERTICAL;
        infoButtonParams.setMargins(0, 0, 10, 0);

        // Guidance consisting of a single space is treated as missing.
        if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {

            ImageView info = new ImageView(context);
            info.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
            // Icon and text share the same wrap-content params, so the text sits right of the icon
            // with a 10 px gap and both are centred vertically.
            horizontalLinearLayout.addView(info, infoButtonParams);
            horizontalLinearLayout.addView(textView, infoButtonParams);
            info.setOnClickListener(this);
            horizontalLinearLayout.setLayoutParams(txtViewParams);
            linearLayout.addView(horizontalLinearLayout);
        }

        else {

            textView.setLayoutParams(txtViewParams);
            linearLayout.addView(textView);
        }
        linearLayout.addView(spinnerItem);

        // Adapter and listener must exist before the saved answer is selected below, because
        // getItemIndexByContent reads the list that initValues builds.
        initValues();
        initListeners();

        if(answer.isAnswered()){
            spinnerItem.setSelection(getItemIndexByContent(answer.getAnswerValue()));
        }
        // Recorded after the restore so the spinner's own callback for the position it already
        // shows returns early instead of saving the same answer again.
        lastSelectedPosition = spinnerItem.getSelectedItemPosition();

        return linearLayout;
    }

    private void initValues() {

        // answerValues holds JSON of an item/sub-item model; the mapper turns it into the flat
        // list the adapter shows, and that same list is kept for value lookups.
        ItemSubItemModel itemSubItem = new Gson().fromJson(answer.answerValues, ItemSubItemModel.class);
        improvedItemsList = new DropDownImprovedListMapper(itemSubItem).getItemsList();
        DropDownImprovedAdapter adapter = new DropDownImprovedAdapter(context, improvedItemsList);
        spinnerItem.setAdapter(adapter);
    }

    private void initListeners() {

        spinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Repeats of the current position, including the callback after the initial
                // layout, are skipped so only a real change is saved.
                if (position == lastSelectedPosition) {
                    return;
                }
                lastSelectedPosition = position;
                DropDownImprovedItems selectedItem = (DropDownImprovedItems) parent.getAdapter().getItem(position);
                saveValue(selectedItem.getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Linear search by item value that returns the first match or 0 when nothing matches; with
     * values A, B, C the content B gives 1 and Z gives 0, so an unknown value shows the first
     * item.
     */
    private int getItemIndexByContent(String content){

        for (int i = 0; i < improvedItemsList.size(); i++){
            if(improvedItemsList.get(i).getValue().equals(content)){
                return i;
            }
        }
        return 0;
    }

    @Override
    public void resetValue() {
        spinnerItem.setSelection(0);
        // Set before saving null so the listener's callback for position 0 returns early and
        // cannot overwrite the cleared answer with the first item's value.
        lastSelectedPosition = 0;
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        spinnerItem.setEnabled(false);
    }

    @Override
    public void setDefaultValue() {
        DefaultValue defaultValue = null;
        // The default only applies when the question or its section is editable; otherwise
        // defaultValue stays null and nothing changes.
        if(answer.getQuestion().isEditable() || answer.getQuestion().getSection().isEditable()){
            defaultValue = new Gson().fromJson(answer.defaultValue, DefaultValue.class);
        }

        if(defaultValue != null && !Strings.isNullOrEmpty(defaultValue.AdditionalInfo)){
            // lastSelectedPosition is not updated here, so a default at a different position
            // reaches the listener and is saved as the answer.
            spinnerItem.setSelection(getItemIndexByContent(defaultValue.AdditionalInfo));
        }
    }

    @Override
    public void onClick(View v) {
        // Opened from the info icon, this shows the guidance text under the syncScreenInfo title.
        AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }

}
