/*
 * Holds a text, value and category id that Gson fills from "Text", "Value" and "CategoryId"; the
 * class has no setters.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item {

    @SerializedName("Text")
    @Expose
    private String text;

    @SerializedName("Value")
    @Expose
    private String value;

    @SerializedName("CategoryId")
    @Expose
    private String categoryId;

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Returns the text field alone, which is null if the JSON had no "Text" key.
     */
    @Override
    public String toString() {
        return text;
    }
}
