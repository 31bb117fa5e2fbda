/*
 * Maps rows of ActionCategoryRoleRestriction, each linking one action category id to one specific
 * role id under an integer primary key, with a required modification time; the category column is
 * indexed for lookups by category.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "ActionCategoryRoleRestriction")
public class ActionCategoryRoleRestriction extends EntityWithIndexes{
    public static final String TABLE_NAME = "ActionCategoryRoleRestriction";
    public static final String COL_SPECIFIC_ROLE = "SpecificRoleID";

    /**
     * No dataType is given here, so ORMLite infers the column type from the int field.
     */
    @DatabaseField(columnName = "ID", id = true, canBeNull = false)
    public int id;

    @DatabaseField(columnName = "ActionCategoryID", canBeNull = false, dataType = DataType.LONG, index = true)
    public long actionCategoryID;

    @DatabaseField(columnName = "SpecificRoleID", canBeNull = false, dataType = DataType.LONG)
    public long specificRoleId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;
}
