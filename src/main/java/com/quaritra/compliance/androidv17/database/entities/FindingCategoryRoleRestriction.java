/*
 * Maps one row of FindingCategoryRoleRestriction, pairing a finding category id with a specific
 * role id. The class has no methods; it is read and written only through its public fields.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = FindingCategoryRoleRestriction.TABLE_NAME)
public class FindingCategoryRoleRestriction {
	public static final String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";
	public static final String COL_FINDING_CATEGORY_ID = "FindingCategoryID";
	public static final String TABLE_NAME = "FindingCategoryRoleRestriction";

	/**
	 * The key column name is private, while the role and category column names are public.
	 */
	private static final String COL_ID = "ID";

	@DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.LONG)
	public long ID;

	@DatabaseField(columnName = COL_SPECIFIC_ROLE_ID, canBeNull = false, dataType = DataType.LONG)
	public long specificRoleID;

	@DatabaseField(columnName = COL_FINDING_CATEGORY_ID, canBeNull = false, dataType = DataType.LONG)
	public long findingCategoryID;
}
