/*
 * Maps a scheduled task to an ORMLite row. Each row has a string key, long codes for status,
 * interval type and object type, required template and scheduler strings, and an optional
 * scheduler date. It also holds an indexed auditee id and three optional ids of an action, an
 * audit standard and an audit to wait for. The class declares no constructor, so the key and
 * ModifiedDateTime must be set before a save.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "ScheduleTask")
public class ScheduleTask extends EntityWithIndexes {

  /**
   * A string primary key with no generator in this class.
   */
  @DatabaseField(canBeNull = false, columnName = "ScheduleTaskID", dataType = DataType.STRING, id = true)
  public String scheduleTaskId;

  @DatabaseField(canBeNull = false, columnName = "StatusCode", dataType = DataType.LONG)
  public long statusCode;

  @DatabaseField(canBeNull = false, columnName = "IntervalType", dataType = DataType.LONG)
  public long intervalType;

  @DatabaseField(canBeNull = false, columnName = "Template", dataType = DataType.STRING)
  public String template;

  @DatabaseField(canBeNull = false, columnName = "TaskScheduler", dataType = DataType.STRING)
  public String taskScheduler;

  @DatabaseField(canBeNull = false, columnName = "ObjectType", dataType = DataType.LONG)
  public long objectType;

  @DatabaseField(columnName = "SchedulerDate", dataType = DataType.DATE_LONG)
  public Date schedulerDate;

  /**
   * Indexed, so queries by AuditeeID avoid a full table scan.
   */
  @DatabaseField(columnName = "AuditeeID", dataType = DataType.STRING, index = true)
  public String auditeeId;

  /**
   * These three wait-for ids are nullable, so a task may reference any of them or none.
   */
  @DatabaseField(columnName = "WaitForCompletionOfActionID", dataType = DataType.STRING)
  public String waitForCompletionOfActionId;

  @DatabaseField(columnName = "WaitForCompletionOfAuditStandardID", dataType = DataType.STRING)
  public String waitForCompletionOfAuditStandardId;

  @DatabaseField(columnName = "WaitForCompletionOfAuditID", dataType = DataType.STRING)
  public String waitForCompletionOfAuditId;

  @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
  public Date createdDateTime;

  @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
  public Date modifiedDateTime;
}
