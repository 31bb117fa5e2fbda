/*
 * Records which user or company is responsible for an action category. Both columns are boxed
 * Longs, so either can be null. The long primary key is not generated here, so it must be supplied
 * before the row is saved.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ResponsibleActionCategory.TABLE_NAME)
public class ResponsibleActionCategory extends EntityWithIndexes {
    public static final String TABLE_NAME = "ResponsibleActionCategory";
    public static final String COL_ACTION_CATEGORY_ID = "ActionCategoryID";
    public static final String COL_RESPONSIBLE_USER_ID = "ResponsibleUserID";

    /**
     * Indexed so that queries filtering on ActionCategoryID avoid a full table scan.
     */
    @DatabaseField(columnName = COL_ACTION_CATEGORY_ID, index = true, canBeNull = false, dataType = DataType.LONG)
    public long actionCategoryID;

    /**
     * Not static, yet still usable in the annotation below, because a final String initialised
     * with a literal is a compile-time constant.
     */
    public final String RESPONSIBLE_ACTION_CATEGORY_ID = "ResponsibleActionCategoryID";

    @DatabaseField(columnName = RESPONSIBLE_ACTION_CATEGORY_ID, canBeNull = false, id = true, dataType = DataType.LONG)
    public long responsibleActionCategoryID;

    @DatabaseField(columnName = COL_RESPONSIBLE_USER_ID, canBeNull = true, dataType = DataType.LONG_OBJ)
    public Long responsibleUserID;

    @DatabaseField(columnName = "ResponsibleCompanyID", canBeNull = true, dataType = DataType.LONG_OBJ)
    public Long responsibleCompanyID;

    @DatabaseField(
                   columnName = "ModifiedDateTime",
                   canBeNull = false,
                   dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
