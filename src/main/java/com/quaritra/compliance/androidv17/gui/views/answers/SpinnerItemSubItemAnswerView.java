/*
 * Two linked dropdowns, both built from the answerValues JSON: the first lists categories and the
 * second lists the items of the chosen category. Each list starts with a blank placeholder at
 * position 0. valuesSubItem is kept index-aligned with valuesItems, so a category position picks
 * its item list directly. Choosing an item stores that item's value, and a saved answer is
 * restored by searching every list for that value. The check counter suppresses the first category
 * callback when a saved selection has already been loaded.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.json.entities.Category;
import com.quaritra.compliance.androidv17.json.entities.Item;
import com.quaritra.compliance.androidv17.json.entities.ItemSubItemModel;
import com.quaritra.compliance.androidv17.json.entities.SelectedDropDownIndexes;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SpinnerItemSubItemAnswerView extends AnswerView {

    /**
     * Position 0 is always the blank Category added in initValues.
     */
    protected List<Category> valuesItems;
    /**
     * Entry i holds the item list for valuesItems entry i, and each list starts with a blank Item.
     */
    protected List<List<Item>> valuesSubItem;
    private final Spinner spinnerItem;
    private final Spinner spinnerSubItem;
    private final TextView textViewItem;
    private final TextView textViewSubItem;
    /**
     * Counts category selection callbacks. The item list is rebuilt only once the count exceeds 1.
     */
    private int check;
    
    public SpinnerItemSubItemAnswerView(@NonNull final Context context, @NonNull final AuditAnswerWrapper answer, @NonNull final AuditQuestion question, @NonNull final AuditBundle bundle) {
        super(context, answer, question, bundle);
        spinnerItem = new Spinner(context, Spinner.MODE_DIALOG);
        spinnerSubItem = new Spinner(context, Spinner.MODE_DIALOG);
        textViewItem = new TextView(context);
        textViewSubItem = new TextView(context);
        initValues();
    }

    private void initValues() {
        // Gson returns null for null input, which leaves an empty category list before the
        // placeholder is added.
        final ItemSubItemModel itemSubItemPojo = new Gson().fromJson(answer.answerValues, ItemSubItemModel.class);

        valuesItems = itemSubItemPojo == null ? new ArrayList<Category>() : itemSubItemPojo.getCategories();

        valuesItems.add(0, new Category());

        valuesSubItem = new ArrayList<>();
        final List<Item> firstSubItemList = new ArrayList<Item>();
        firstSubItemList.add(new Item());
        valuesSubItem.add(0, firstSubItemList);

        // Without JSON only the two placeholders exist.
        if (Strings.isNullOrEmpty(answer.answerValues)) {
            return;
        }

        check = 0;
        List<Item> subItemList;
        // Example: categories with ids "a" and "b", plus items x in category "A" and y in category
        // "b", give valuesSubItem [[blank], [blank, x], [blank, y]]. Ids are compared
        // case-insensitively, and an item matching no category appears in no list.
        for (int i = 1; i < valuesItems.size(); i++) {
            subItemList = new ArrayList<Item>();
            subItemList.add(0, new Item());
            List<Item> items = itemSubItemPojo.getItems();
            for (int j = 0; j < items.size(); j++) {
                if (valuesItems.get(i).getId().equalsIgnoreCase(items.get(j).getCategoryId())) {
                    subItemList.add(items.get(j));
                }
            }
            valuesSubItem.add(subItemList);
        }

    }

    @Override
    public void resetValue() {
        // Both spinners go back to the placeholder position and the stored value is cleared.
        spinnerItem.setSelection(0);
        spinnerSubItem.setSelection(0);
        saveValue(null);
    }

    @Override
    public void applyReadOnly() {
        spinnerItem.setEnabled(false);
        spinnerSubItem.setEnabled(false);
    }

    @Override
    protected View createView() {
        LinearLayout viewAnswerLayout = new LinearLayout(context);
        viewAnswerLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        viewAnswerLayout.setOrientation(LinearLayout.VERTICAL);

        LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 20 px top margin is in raw pixels and is shared by both labels through one params
        // object.
        textViewLayoutParams.setMargins(0, 20, 0, 0);
        textViewItem.setLayoutParams(textViewLayoutParams);
        textViewSubItem.setLayoutParams(textViewLayoutParams);

        // The category label shows the answer text, and the item label shows the advancedSettings
        // text.
        textViewItem.setText(answer.answerText);
        textViewSubItem.setText(answer.advancedSettings);

        viewAnswerLayout.addView(textViewItem);
        viewAnswerLayout.addView(spinnerItem);
        viewAnswerLayout.addView(textViewSubItem);
        viewAnswerLayout.addView(spinnerSubItem);

        SelectedDropDownIndexes selectedDropDownIndexes;

        final ArrayAdapter itemAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, valuesItems);
        itemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerItem.setAdapter(itemAdapter);

        // The item adapter gets a copy of the placeholder list because ArrayAdapter works on the
        // list it is given. Without the copy, the clear and addAll below would empty valuesSubItem
        // entry 0.
        final ArrayAdapter itemSubItemAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, new ArrayList<>(valuesSubItem.get(0)));
        itemSubItemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSubItem.setAdapter(itemSubItemAdapter);

        initListeners();

        // A saved value selects its category, refills the item adapter with that category's list
        // and selects the item. If the value is not found, both spinners stay on their
        // placeholders.
        if (answer.isAnswered()) {
            selectedDropDownIndexes = getSubItemIndexByContent(answer.getAnswerValue());
            spinnerItem.setSelection(selectedDropDownIndexes.getParentId());
            itemSubItemAdapter.clear();
            itemSubItemAdapter.addAll(valuesSubItem.get(selectedDropDownIndexes.getParentId()));
            spinnerSubItem.setSelection(selectedDropDownIndexes.getChildId());
        }
        else {
            if (answer.modifiedDateTime == null) {
                setDefaultValue();
            }
        }

        // For an unanswered view, check becomes 1 here, so the first category callback already
        // rebuilds the item list. For an answered view it stays 0, so that first callback only
        // reaches 1 and the list loaded above is kept.
        if (!answer.isAnswered()) {
            check++;
        }
        return viewAnswerLayout;
    }

    @Override
    public void setDefaultValue() {
        // Only the category spinner is preselected, by matching AdditionalInfo against category
        // names, and only when the question or its section is editable.
        DefaultValue defaultValue = null;

        if(answer.getQuestion().isEditable() || answer.getQuestion().getSection().isEditable()) {
            defaultValue = new Gson().fromJson(answer.defaultValue, DefaultValue.class);
        }

        if (defaultValue != null && !Strings.isNullOrEmpty(defaultValue.AdditionalInfo)) {
            spinnerItem.setSelection(getItemNumberByContent(defaultValue.AdditionalInfo));
        }
    }

    private int getItemNumberByContent(String defaultValue) {
        // The first exact name match wins, and a miss returns the placeholder position 0.
        for (int i = 0; i < valuesItems.size(); ++i) {
            if (valuesItems.get(i).getName().equals(defaultValue))
                return i;
        }
        return 0;
    }

    /**
     * Starts at 1 in both loops to skip the placeholders. It matches on item value.
     */
    private SelectedDropDownIndexes getSubItemIndexByContent(String itemValue) {
        // The first match in category-then-item order wins. With the example above, value y gives
        // (2, 1), and an unknown value gives (0, 0).
        SelectedDropDownIndexes selectedDropDownIndexes = new SelectedDropDownIndexes(0, 0);
        for (int i = 1; i < valuesItems.size(); i++) {
            for (int j = 1; j < valuesSubItem.get(i).size(); j++) {
                if (valuesSubItem.get(i).get(j).getValue().equals(itemValue)) {
                    selectedDropDownIndexes.setParentId(i);
                    selectedDropDownIndexes.setChildId(j);
                    return selectedDropDownIndexes;
                }
            }
        }
        return selectedDropDownIndexes;
    }

    private void initListeners() {
        spinnerItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Past the first counted callback, each category change gives the item spinner a
                // fresh adapter over that category's list.
                check++;
                if (check > 1) {
                    final ArrayAdapter itemSubItemAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, valuesSubItem.get(position));
                    itemSubItemAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinnerSubItem.setAdapter(itemSubItemAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerSubItem.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected Item's value is stored as the answer; the placeholder's value is
                // stored the same way.
                final Item selectedItem = (Item) adapterView.getItemAtPosition(position);
                saveValue(selectedItem.getValue());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

}
