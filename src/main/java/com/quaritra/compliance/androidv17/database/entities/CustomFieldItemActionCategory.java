/*
 * Link table pairing a custom field item with an action category, one row per pair. Its key is
 * generated by the database on insert, and the item id column is indexed.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemActionCategory.TABLE_NAME)
public class CustomFieldItemActionCategory extends EntityWithIndexes {

	public static final String TABLE_NAME = "CustomFieldItemActionCategory";

	public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";
	public static final String COL_ACTION_CATEGORY = "ActionCategoryID";

	@DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
	public long id;

	/**
	 * Both link ids are NOT NULL primitives, so a field that is never set is stored as 0 rather
	 * than rejected.
	 */
	@DatabaseField(columnName = COL_CUSTOM_FIELD_ITEM, canBeNull = false, dataType = DataType.LONG, index = true)
	public long customFieldItemID;

	@DatabaseField(columnName = COL_ACTION_CATEGORY, canBeNull = false, dataType = DataType.LONG)
	public long actionCategoryID;

}
