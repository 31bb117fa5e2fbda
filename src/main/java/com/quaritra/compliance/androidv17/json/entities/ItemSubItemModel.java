/*
 * Wraps the Gson-read "Items" and "Categories" lists. Each getter returns a new empty ArrayList
 * when its list is null, so anything added to that returned list is not kept in the model.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ItemSubItemModel {

    @SerializedName("Items")
    @Expose
    private List<Item> items = null;

    public List<Category> getCategories() {
        return categories == null ? new ArrayList<>() : categories;
    }

    @SerializedName("Categories")
    @Expose
    private List<Category> categories = null;

    public List<Item> getItems() {
        return items == null ? new ArrayList<>() : items;
    }

}
