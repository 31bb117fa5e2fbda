/*
 * Adapts an ActionCategory entity to TreeNode, so a category can be placed by its id and parent
 * id, and exposes its name, category id and responsible type. A wrapper can be stored in and read
 * back from a DataBundle under one fixed key.
 */
package com.quaritra.compliance.androidv17.database.wrappers;

import androidx.annotation.NonNull;

import com.quaritra.compliance.androidv17.database.entities.ActionCategory;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.TreeNode;

public class ActionCategoryWrapper implements TreeNode {
	private static final String KEY = "ActionCategoryWrapper";

	/**
	 * Codes to compare against getResponsibleType(); -1 stands for no responsible type.
	 */
	public static final int ActionCategoryResponsibleTypeNone = -1;
	public static final int ActionCategoryResponsibleTypeUsers = 0;
	public static final int ActionCategoryResponsibleTypeJobTitle = 1;
	public static final int ActionCategoryResponsibleTypeRole = 2;

	private final ActionCategory actionCategory;

	public static void putObjectToBundle(DataBundle bundle, ActionCategoryWrapper categoryWrapper){
		bundle.putObject(KEY, categoryWrapper);
	}

	/**
	 * Reads from the same KEY that putObjectToBundle writes; the cast throws if an object of
	 * another type was stored there.
	 */
	public static ActionCategoryWrapper getObjectFromBundle(DataBundle bundle){
		return (ActionCategoryWrapper) bundle.getObject(KEY);
	}

	/**
	 * Rejecting null here means the null checks in getId, getParentId and toString never take
	 * their null branch.
	 */
	public ActionCategoryWrapper(ActionCategory actionCategory) {
		if (actionCategory == null){
			throw new NullPointerException("actionCategory is null");
		}
		this.actionCategory = actionCategory;
	}

	@Override
	public Object getId() {
		return actionCategory == null ? null :  actionCategory.getId();
	}

	@Override
	public Object getParentId() {
		return actionCategory == null ? null : actionCategory.getParentId();
	}

	@NonNull
	@Override
	public String toString() {
		return actionCategory == null ? "" : actionCategory.categoryName;
	}

	public long getCategoryId() {
		return actionCategory.actionCategoryId;
	}

	public int getResponsibleType(){
		return actionCategory.responsibleType;
	}

}
