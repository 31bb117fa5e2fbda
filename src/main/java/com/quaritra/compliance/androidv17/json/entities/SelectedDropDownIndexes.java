package com.quaritra.compliance.androidv17.json.entities;

/**
 * Positions of the chosen category (parent) and of the chosen item within it (child).
 */
public class SelectedDropDownIndexes {

    private int parentId;
    private int childId;

    public SelectedDropDownIndexes(int parentId, int childId) {
        this.parentId = parentId;
        this.childId = childId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public int getChildId() {
        return childId;
    }

    public void setChildId(int childId) {
        this.childId = childId;
    }
}
