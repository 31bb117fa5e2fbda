/*
 * Maps CompanyRiskLevel rows: a caller-keyed id, four required risk level strings and two
 * timestamps, of which only the modified time is required.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "CompanyRiskLevel")
public class CompanyRiskLevel {
  /**
   * Natural key, not generated, so the caller must assign it before the row is created.
   */
  @DatabaseField(columnName = "CompanyRiskLevelID", dataType = DataType.LONG,
			  canBeNull = false, id = true)
  public long companyRiskLevelId;

  /**
   * The four risk level strings sit in NOT NULL columns, so each one must be set before insert.
   */
  @DatabaseField(columnName = "RiskLevel1", dataType = DataType.STRING,
          canBeNull = false)
  public String riskLevel1;

  @DatabaseField(columnName = "RiskLevel2", dataType = DataType.STRING,
          canBeNull = false)
  public String riskLevel2;

  @DatabaseField(columnName = "RiskLevel3", dataType = DataType.STRING,
          canBeNull = false)
  public String riskLevel3;

  @DatabaseField(columnName = "RiskLevel4", dataType = DataType.STRING,
          canBeNull = false)
  public String riskLevel4;

  /**
   * Stored as epoch milliseconds and required.
   */
  @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG,
          canBeNull = false)
  public Date modifiedDateTime;

  /**
   * Unlike modifiedDateTime, this column is nullable, so callers must allow for null.
   */
  @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
  public Date createdDateTime;
}
