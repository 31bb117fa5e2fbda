/*
 * Maps a specific role to an action category in one row. The row is keyed by a caller-supplied
 * long id, and all three columns are non-null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ResponsibleActionCategoryByRole.TABLE_NAME)
public class ResponsibleActionCategoryByRole extends EntityWithIndexes {
  public static final String TABLE_NAME =
    "ResponsibleActionCategoryByRole";
  public static final String COLUMN_ID = "ResponsibleActionCategoryByRoleID";
  public static final String COL_ACTION_CATEGORY_ID = "ActionCategoryID";
  public static final String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";
  private static final String INDEX_ACTIONCATEGORY_ID =
    "responsibleactioncat_idx_actioncategoryid";

  @DatabaseField(
    columnName = COL_SPECIFIC_ROLE_ID,
    canBeNull = false,
    dataType = DataType.LONG
  )
  public long specificRoleID;

  /**
   * The explicit indexName replaces ORMLite's generated index name. Renaming it creates a
   * differently named index, and the old one is not dropped by this annotation.
   */
  @DatabaseField(
    columnName = COL_ACTION_CATEGORY_ID,
    indexName = INDEX_ACTIONCATEGORY_ID,
    index = true,
    canBeNull = false,
    dataType = DataType.LONG
  )
  public long actionCategoryID;

  @DatabaseField(
    columnName = COLUMN_ID,
    canBeNull = false,
    id = true,
    dataType = DataType.LONG
  )
  public long responsibleActionCategoryByRoleID;
}
