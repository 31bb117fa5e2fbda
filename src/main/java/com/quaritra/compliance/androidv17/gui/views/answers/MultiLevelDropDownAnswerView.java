/*
 * Shows a multi-level drop-down answer as a heading plus a read-only text field that opens a
 * filterable list dialog when tapped. The adapter is built once in the constructor. createView
 * wires the tap listener, fills the field from any stored answer, and lays out the heading, adding
 * an info icon when guidance text exists. Choosing an entry writes its text into the field and
 * saves its value, and resetValue clears both.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.adapters.MultiLevelDropDownAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.FilterDialog;
import com.quaritra.compliance.androidv17.json.entities.MultiLevelDropDown;
import com.quaritra.compliance.androidv17.parsers.MultiLevelDropDownParser;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.List;

public class MultiLevelDropDownAnswerView extends AnswerView implements View.OnClickListener {

    private final TextView textViewMainHeading;
    /**
     * Created in initValues from a fresh DataBundle and the answer; this same instance feeds every
     * FilterDialog opened from the field.
     */
    private MultiLevelDropDownAdapter multiLevelDropDownAdapter;
    private final EditText editTextMultiLevelDropDown;

    public MultiLevelDropDownAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        this.textViewMainHeading = new TextView(context);
        this.editTextMultiLevelDropDown = new EditText(context);
        // Not focusable but clickable, so a tap fires the click listener instead of opening the
        // keyboard, and the user can only pick from the list.
        this.editTextMultiLevelDropDown.setFocusable(false);
        this.editTextMultiLevelDropDown.setClickable(true);
        initValues();
    }

    private void initValues() {
        DataBundle bundle = new DataBundle();
        multiLevelDropDownAdapter = new MultiLevelDropDownAdapter(context, bundle, answer);
        // Both calls happen in the constructor, before any dialog can use the adapter.
        multiLevelDropDownAdapter.update();
        multiLevelDropDownAdapter.setResourceId(android.R.layout.simple_list_item_1);
    }

    @Override
    public void resetValue() {
        editTextMultiLevelDropDown.setText(null);
        // Saving null clears the stored answer as well as the shown text.
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        // Only the field is disabled; a disabled view receives no clicks, so it also stops opening
        // the dialog.
        editTextMultiLevelDropDown.setEnabled(false);
    }

    @Override
    protected View createView() {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // This single params object, with a 20-pixel top margin, is shared by the heading (or
        // heading row) and the text field.
        lParams.setMargins(0, 20, 0, 0);
        textViewMainHeading.setText(answer.answerText);

        // Listener setup and field filling run again each time the view is built.
        initListeners();
        initViewValues();
        LinearLayout mainLinearLayout = new LinearLayout(context);
        mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lParamsImageButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lParamsImageButton.gravity = Gravity.CENTER_VERTICAL;
        lParamsImageButton.setMargins(0, 0, 10, 0);
        // Guidance that is a single space counts as absent, so only real text adds the info icon,
        // whose click shows the guidance in a dialog.
        if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" ")) {
            ImageView infoImageView = new ImageView(context);
            infoImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));
            mainLinearLayout.addView(infoImageView, lParamsImageButton);
            mainLinearLayout.addView(textViewMainHeading, lParamsImageButton);
            infoImageView.setOnClickListener(this);
            mainLinearLayout.setLayoutParams(lParams);
            linearLayout.addView(mainLinearLayout);
        } else {
            textViewMainHeading.setLayoutParams(lParams);
            linearLayout.addView(textViewMainHeading);
        }
        editTextMultiLevelDropDown.setLayoutParams(lParams);
        linearLayout.addView(editTextMultiLevelDropDown);
        return linearLayout;
    }

    private void initViewValues() {
        if (answer.isAnswered()) {
            List<MultiLevelDropDown> items = MultiLevelDropDownParser.parse(answer.answerValues);
            // The stored value is matched against the parsed entries; with no match, index 0 is
            // used, so the first entry's text is shown.
            editTextMultiLevelDropDown.setText(items.get(getItemNumberByContent(answer.getAnswerValue(), items)).toString());
        }
    }

    private void initListeners() {
        editTextMultiLevelDropDown.setOnClickListener(view ->
                FilterDialog.show((FragmentActivity) context, multiLevelDropDownAdapter, (adapterView, view1, i, l) -> {
                    MultiLevelDropDown item = (MultiLevelDropDown) multiLevelDropDownAdapter.getItem(i);
                    editTextMultiLevelDropDown.setText(item.text);
                    saveValue(item.value);
                }));
    }

    /**
     * Linear, case-sensitive search by value that returns the first match, or 0 when nothing
     * matches.
     */
    private int getItemNumberByContent(String value, List<MultiLevelDropDown> items) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).value.equals(value)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onClick(View view) {
        // Only the info icon registers this class as its listener, so each click here shows the
        // question's guidance text under a fixed title.
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }
}
