package com.quaritra.compliance.androidv17.json.mappers;

import com.quaritra.compliance.androidv17.json.entities.Category;
import com.quaritra.compliance.androidv17.json.entities.DropDownImprovedItems;
import com.quaritra.compliance.androidv17.json.entities.Item;
import com.quaritra.compliance.androidv17.json.entities.ItemSubItemModel;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Maps list of items and categories into a flat list.
 * Items without a category are added with an empty category id.
 * Before the first item of each category, the category name is added
 * with an empty category id (isCategory = true), followed by the actual items (isCategory = false).
 * So you have 2 different views in the list (head and normal)
 */
public class DropDownImprovedListMapper {

    private ItemSubItemModel itemSubItemModel;
    private List<DropDownImprovedItems> itemsList;

    public DropDownImprovedListMapper(ItemSubItemModel itemSubItemModel) {
        this.itemSubItemModel = itemSubItemModel;
        this.itemsList = new ArrayList<>();
        generateList();
    }

    /**
     * Each category header is emitted once, before the first item of that category. For example,
     * items A(c1), B(c1), C(c2) become [c1 header, A, B, c2 header, C].
     */
    private void generateList() {
        this.itemsList.clear();
        List<Category> categories = itemSubItemModel.getCategories();
        HashMap<String, String> categoryNameList = new HashMap<>();
        for (int i = 0; i < categories.size(); i++) {
            // Id to name lookup. A duplicate id keeps the last name.
            categoryNameList.put(itemSubItemModel.getCategories().get(i).getId(), itemSubItemModel.getCategories().get(i).getName());
        }
        List<Item> items = itemSubItemModel.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (Strings.isNullOrEmpty(items.get(i).getCategoryId())) {
                itemsList.add(new DropDownImprovedItems(items.get(i).getValue(), "", false));
            } else if (categoryNameList.containsKey(items.get(i).getCategoryId())) {
                itemsList.add(new DropDownImprovedItems(categoryNameList.get(items.get(i).getCategoryId()), "", true));
                itemsList.add(new DropDownImprovedItems(items.get(i).getValue(), items.get(i).getCategoryId(), false));
                // Removing the category ensures later items of the same category do not repeat the
                // header.
                categoryNameList.remove(items.get(i).getCategoryId());
            } else {
                itemsList.add(new DropDownImprovedItems(items.get(i).getValue(), items.get(i).getCategoryId(), false));
            }
        }
    }

    public List<DropDownImprovedItems> getItemsList() {
        if (this.itemsList == null) {
            return new ArrayList<>();
        }
        // The list is rebuilt and a blank row is inserted at position 0 on each call. This
        // mutates and returns the internal list.
        generateList();
        this.itemsList.add(0, new DropDownImprovedItems("","",false));
        return this.itemsList;
    }
}
