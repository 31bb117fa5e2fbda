/*
 * Maps one row of the NonComplianceCategory table, a finding category that may point to a parent
 * category. Through TreeNode it exposes its own id and its parent id, which lets categories be
 * arranged as a tree.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Represents a logging database finding category row
 */
@DatabaseTable(tableName = FindingCategory.TABLE_NAME)
public class FindingCategory implements TreeNode {
	public static final String TABLE_NAME = "NonComplianceCategory";
	public static final String COL_CATEGORY_ID = "CategoryID";

	@DatabaseField(columnName = COL_CATEGORY_ID, id = true, canBeNull = false, dataType = DataType.LONG)
	public long categoryId;

	/**
	 * Can be null, and getParentId passes that null on unchanged.
	 */
	@DatabaseField(columnName = "ParentCategoryID", dataType = DataType.LONG_OBJ)
	public Long parentCategoryId;

	@DatabaseField(columnName = "CategoryName", dataType = DataType.STRING, defaultValue = "")
	public String categoryName;

	@DatabaseField(columnName = "PercentScoreReduction", dataType = DataType.LONG_OBJ)
	public Long percentScoreReduction;

	@DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
	public Date modifiedDateTime;

	@Override
	public String toString() {
		return this.categoryName;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getId() {
		// Autoboxes the primitive key to a Long, the same type getParentId returns, so an id and a
		// parent id compare as equal values.
		return this.categoryId;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getParentId() {
		return this.parentCategoryId;
	}
}
