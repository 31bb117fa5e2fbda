/*
 * Stores one row per job title and action category pair, under a caller-supplied long key. Every
 * column is non-null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/***********
 This entity denies a specific ActionCategory per JobTitle
 */
@DatabaseTable(tableName = RestrictActionCategoryByJobTitle.TABLE_NAME)
public class RestrictActionCategoryByJobTitle {

  public static final String TABLE_NAME = "RestrictActionCategoryByJobTitle";

  public static final String COL_ACTION_CATEGORY = "ActionCategoryID";
  /**
   * An instance field rather than static, but still a compile-time constant, so the annotation
   * below can use it.
   */
  public final String COL_ID = "RestrictActionCategoryByJobTitleID";

  @DatabaseField(
    columnName = COL_ACTION_CATEGORY,
    canBeNull = false,
    dataType = DataType.LONG
  )
  public long actionCategoryID;

  /**
   * The job title key is stored as a string, matching ResponsibleActionCategoryByJobTitle.
   */
  @DatabaseField(columnName = "JobTitleID", dataType = DataType.STRING, canBeNull = false)
  public String jobTitleID;

  @DatabaseField(
    columnName = COL_ID,
    canBeNull = false,
    id = true,
    dataType = DataType.LONG
  )
  public long restrictActionCategoryByJobTitleID;
}
