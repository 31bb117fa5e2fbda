/*
 * Stores a template category by numeric ID with a name, modification time and optional parent. It
 * implements TreeNode so categories form a tree through their parent ID. The annotations use the
 * public constants directly, so a query built with COL_ID, COL_NAME or COL_PARENT_ID always
 * matches the mapped column.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = QTemplateCategory.TABLE_NAME)
public class QTemplateCategory implements TreeNode {
    public static final String TABLE_NAME = "QTemplateCategory";

    public static final String COL_ID = "QTemplateCategoryID";

    public static final String COL_PARENT_ID = "ParentQTemplateCategoryID";

    public static final String COL_NAME = "QTemplateCategoryName";

    @DatabaseField(columnName = COL_ID, dataType = DataType.LONG, id = true, canBeNull = false)
    public long qTemplateCategoryId;

    /**
     * The name column accepts null, so toString can return null for an unnamed category.
     */
    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String qTemplateCategoryName;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * Boxed so a category with no parent stores NULL, and getParentId then returns null.
     */
    @DatabaseField(columnName = COL_PARENT_ID, dataType = DataType.LONG_OBJ)
    public Long parentQTemplateCategoryId;

    /**
     * Autoboxes the primitive ID to Long, so it compares equal to another category's boxed parent
     * ID holding the same number.
     */
    @Override
    public Object getId() {
        return qTemplateCategoryId;
    }

    @Override
    public Object getParentId() {
        return parentQTemplateCategoryId;
    }

    @Override
    public String toString() {
        return qTemplateCategoryName;
    }

}
