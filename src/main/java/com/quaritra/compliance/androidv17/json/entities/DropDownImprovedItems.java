/*
 * Stores a value, a parent id and a group flag, all set by the constructor. No setters exist, but
 * the fields are not final.
 */
package com.quaritra.compliance.androidv17.json.entities;

public class DropDownImprovedItems {

    private String value;
    private String parentId;
    private boolean isGroup;

    public DropDownImprovedItems(String value, String parentId, boolean isGroup ){
        this.value = value;
        this.parentId = parentId;
        this.isGroup = isGroup;
    }

    public String getValue() {
        return value;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getParentId() {
        return parentId;
    }
}
