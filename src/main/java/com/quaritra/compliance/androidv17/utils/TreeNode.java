/*
 * An identifiable entity that also reports its parent's id.
 */
package com.quaritra.compliance.androidv17.utils;

public interface TreeNode extends Identifiable {

    Object getParentId();
}
