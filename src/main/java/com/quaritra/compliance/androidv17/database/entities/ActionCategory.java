/*
 * Maps the ActionCategory table to a node of a category tree: getId and getParentId let TreeNode
 * code link each category to its parent by id, with a null parent marking a root. The nested
 * RestrictTypes enum pairs three restriction kinds with integer ids.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "ActionCategory")
public class ActionCategory implements TreeNode{
    public static final String TABLE_NAME = "ActionCategory";
    public static final String COL_ID = "ActionCategoryID";

    public enum RestrictTypes{
        /**
         * Ids are fixed: ByUser is 0, ByJobTitle is 1, ByRole is 2.
         */
        ByUser(0), ByJobTitle(1), ByRole(2);
        int id;
        RestrictTypes(int id){
            this.id = id;
        }

        public int getId(){
            return this.id;
        }

        /**
         * Linear search over values(): getById(2) returns ByRole, and any id outside 0 to 2, such
         * as 5, returns null. As an instance method it must be called on an existing constant.
         */
        public RestrictTypes getById(int id){
            for(RestrictTypes types : RestrictTypes.values())
                if(id == types.id)
                    return types;
            return null;
        }
    }

    @DatabaseField(columnName = COL_ID, dataType = DataType.LONG, id = true, canBeNull = false)
    public long actionCategoryId = 0;

    @DatabaseField(columnName = "CategoryName", dataType = DataType.STRING, canBeNull = false)
    public String categoryName;

    @DatabaseField(columnName = "ResponsibleType", dataType = DataType.INTEGER, canBeNull = false)
    public int responsibleType;

    @DatabaseField(columnName = "ParentActionCategoryID", dataType = DataType.LONG_OBJ)
    public Long parentActionCategoryId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "RestrictActionCaterogyType", dataType = DataType.INTEGER, canBeNull = false)
    public int restrictActionCategoryType;

    @DatabaseField(columnName = "AdvanceReminderDays", dataType = DataType.LONG_OBJ)
    public Long advanceReminderDays;

    /**
     * Autoboxes the primitive id to a Long, while getParentId returns a Long that may be null for
     * a root category.
     */
    @Override
    public Object getId() {
        return actionCategoryId;
    }

    @Override
    public Object getParentId() {
        return parentActionCategoryId;
    }

    @Override
    public String toString(){
        return categoryName;
    }
}
