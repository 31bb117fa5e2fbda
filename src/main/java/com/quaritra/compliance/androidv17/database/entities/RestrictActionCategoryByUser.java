/*
 * Stores one row per user and action category pair, under a caller-supplied long key. All three
 * columns are non-null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = RestrictActionCategoryByUser.TABLE_NAME)
public class RestrictActionCategoryByUser {
    public static final String TABLE_NAME =
            "RestrictActionCategoryByUser";
    public static final String COL_ACTION_CATEGORY =
            "ActionCategoryID";
    public static final String COL_USER = "UserID";
    /**
     * An instance field, but a compile-time constant, so the annotation on the key column can use
     * it.
     */
    public final String RESTRICT_ACTION_CATEGORY_BY_USER_ID =
            "RestrictActionCategoryByUserID";

    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false)
    public long userID;

    @DatabaseField(columnName = COL_ACTION_CATEGORY, dataType = DataType.LONG, canBeNull = false)
    public long actionCategoryID;

    /**
     * The key column name comes from the constant above.
     */
    @DatabaseField(columnName = RESTRICT_ACTION_CATEGORY_BY_USER_ID, dataType = DataType.LONG, id = true, canBeNull = false)
    public long restrictActionCategoryByUserID;
}
