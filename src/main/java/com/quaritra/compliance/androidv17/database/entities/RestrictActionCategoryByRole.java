/*
 * Stores one row per role and action category pair. Its primary key is a string, unlike the long
 * keys in the other restriction tables, and nothing here generates that key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = RestrictActionCategoryByRole.TABLE_NAME)
public class RestrictActionCategoryByRole {
  public static final String TABLE_NAME =
    "RestrictActionCategoryByRole";
  public static final String COL_ACTION_CATEGORY = "ActionCategoryID";
  public static final String COL_SPECIFIC_ROLE = "SpecificRoleID";

  @DatabaseField(columnName = "RestrictActionCategoryByRoleID", dataType = DataType.STRING, canBeNull = false, id = true)
  public String restrictActionCategoryByRoleId;

  /**
   * The capitalised Java field names do not affect the stored columns, which come from the
   * constants.
   */
  @DatabaseField(columnName = COL_ACTION_CATEGORY, canBeNull = false, dataType = DataType.LONG)
  public long ActionCategoryId;

  @DatabaseField(columnName = COL_SPECIFIC_ROLE, canBeNull = false, dataType = DataType.LONG)
  public long SpecificRoleId;
}
