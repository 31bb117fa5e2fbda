/*
 * Holds one dropdown entry as a tree node, where id and parentId link entries into a hierarchy and
 * toString returns text as the shown label.
 */
package com.quaritra.compliance.androidv17.json.entities;

import com.quaritra.compliance.androidv17.utils.TreeNode;

public class MultiLevelDropDown implements TreeNode {

    public String text;
    public String value;
    public String id;
    public String parentId;

    @Override
    public Object getParentId() {
        return parentId;
    }

    @Override
    public Object getId() {
        return id;
    }

    @Override
    public String toString() {
        return text;
    }
}
