/*
 * Stores a category by numeric ID with a name, a score-check flag, a modification time and an
 * optional parent ID. Categories can nest through ParentQCategoryID. Only the ID column has a
 * public constant for building queries.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = QCategory.TABLE_NAME)
public class QCategory {

    public static final String TABLE_NAME = "QCategory";
    public static final String COL_ID = "QCategoryID";

    @DatabaseField(columnName = "QCategoryID", dataType = DataType.LONG, id = true, canBeNull = false)
    public long qCategoryId;

    @DatabaseField(columnName = "QCategoryName", dataType = DataType.STRING, canBeNull = false)
    public String qCategoryName;

    @DatabaseField(columnName = "IsScoreCheck", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isScoreCheck;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * Boxed so a category without a parent is stored as NULL. A primitive long would read back as
     * 0 and look like a real parent ID.
     */
    @DatabaseField(columnName = "ParentQCategoryID", dataType = DataType.LONG_OBJ)
    public Long parentQCategoryId;
}
