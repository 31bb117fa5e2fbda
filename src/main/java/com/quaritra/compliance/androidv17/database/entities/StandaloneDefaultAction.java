/*
 * ORMLite maps each StandAloneDefaultAction row to one object, keyed by an ID the caller supplies
 * rather than one the database generates. The action text is required, while the category link and
 * due-date value are optional.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "StandAloneDefaultAction")
public class StandaloneDefaultAction extends EntityWithIndexes {

    /**
     * Same string as the CategoryID column name, for queries that filter by category.
     */
    public static final String COL_CATEGORY_ID = "CategoryID";

    @DatabaseField(columnName = "DefaultActionID", dataType = DataType.LONG, id = true, canBeNull = false, index = true)
    public long defaultActionId;

    @DatabaseField(columnName = "CategoryID", dataType = DataType.LONG_OBJ, index = true)
    public Long categoryId;

    @DatabaseField(columnName = "DefaultActionText", dataType = DataType.STRING, canBeNull = false)
    public String defaultActionText;

    @DatabaseField(columnName = "DefaultActionDueDate", dataType = DataType.INTEGER_OBJ)
    public Integer defaultActionDueDate;

}
