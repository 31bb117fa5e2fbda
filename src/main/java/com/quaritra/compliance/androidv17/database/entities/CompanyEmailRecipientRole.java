/*
 * Maps the CompanyEmailRecipientRole table, where each row records one specific role id. The row
 * key is generated by the database, and the role id is read from JSON under its column name.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CompanyEmailRecipientRole.TABLE_NAME)
public class CompanyEmailRecipientRole {
  public static final String TABLE_NAME = "CompanyEmailRecipientRole";
  private static final String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";
  /**
   * The database assigns this key on insert, so it stays 0 on objects that have not yet been
   * created through OrmLite.
   */
  @DatabaseField(generatedId = true, columnName = "id",
      canBeNull = false, dataType = DataType.INTEGER)
  public int id;

  /**
   * The same constant names both the JSON key and the column, so the two stay in step.
   */
  @SerializedName(COL_SPECIFIC_ROLE_ID)
  @DatabaseField(columnName = COL_SPECIFIC_ROLE_ID, canBeNull = false, dataType = DataType.LONG)
  public long specificRoleID;


}
