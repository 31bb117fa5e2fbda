package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A category of ItemSubItemModel; Items name it by CategoryId. Spinners show the name, which is
 * empty for the blank placeholder.
 */
public class Category {

    @SerializedName("Id")
    @Expose
    private String id;

    @SerializedName("Name")
    @Expose
    private String name = "";

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
