/*
 * Maps a job title to an action category in one row. The row is keyed by a long id that the caller
 * must supply, since nothing here generates it. All three columns are non-null, and only the
 * category column is indexed.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(
               tableName = ResponsibleActionCategoryByJobTitle.TABLE_NAME)
public class ResponsibleActionCategoryByJobTitle {
    public static final String TABLE_NAME =
            "ResponsibleActionCategoryByJobTitle";
    public static final String COL_JOB_TITLE_ID = "JobTitleID";
    public static final String RESPONSIBLE_ACTION_CATEGORY_BY_JOB_TITLE_ID =
            "ResponsibleActionCategoryByJobTitleID";
    public static final String COL_ACTION_CATEGORY_ID =
            "ActionCategoryID";

    /**
     * The job title key is a string, while the category and row keys are longs.
     */
    @DatabaseField(columnName = COL_JOB_TITLE_ID, dataType = DataType.STRING, canBeNull = false)
    public String jobTitleID;

    @DatabaseField(columnName = COL_ACTION_CATEGORY_ID, index = true, dataType = DataType.LONG, canBeNull = false)
    public long actionCategoryID;

    @DatabaseField(columnName = RESPONSIBLE_ACTION_CATEGORY_BY_JOB_TITLE_ID, dataType = DataType.LONG, id = true, canBeNull = false)
    public long responsibleActionCategoryByJobTitleID;
}
