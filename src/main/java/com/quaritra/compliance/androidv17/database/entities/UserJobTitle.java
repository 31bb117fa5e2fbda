/*
 * Maps a user-to-job-title link row keyed by a string id, with both the job title and user columns
 * indexed so either side can be looked up.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = UserJobTitle.TABLE_NAME)
public class UserJobTitle extends EntityWithIndexes{
    public static final String TABLE_NAME = "UserJobTitle";
    public static final String COL_JOB_TITLE_ID = "JobTitleID";
    public static final String COL_USER_ID = "UserID";

    /**
     * Starts non-null, matching the column's not-null rule before an id is assigned.
     */
    @DatabaseField(columnName = "UserJobTitleID", canBeNull = false, id = true, dataType = DataType.STRING)
    public String userJobTitleId = "";

    @DatabaseField(columnName = COL_JOB_TITLE_ID, index = true, canBeNull = false, dataType = DataType.STRING)
    public String jobTitleId;

    @DatabaseField(columnName = COL_USER_ID, index = true, canBeNull = false, dataType = DataType.LONG)
    public long userId;
}
