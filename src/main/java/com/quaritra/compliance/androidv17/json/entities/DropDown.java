package com.quaritra.compliance.androidv17.json.entities;

/**
 * One {"Text", "Value"} entry of a list answer's items. Lists show the text.
 */
public class DropDown {

    private String text;
    private String value;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return text;
    }
}
