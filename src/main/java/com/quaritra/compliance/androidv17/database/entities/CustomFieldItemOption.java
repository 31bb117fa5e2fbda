/*
 * Maps an ORMLite table holding one on/off flag per option of a custom field item; each row pairs
 * an item id with an option id and stores the flag in value.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "CustomFieldItemOption")
public class CustomFieldItemOption {

    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";
    public static final String COL_OPTION = "OptionID";

    /**
     * These are the option ids that have names here; a row whose optionID equals one of them
     * carries that option's state in value.
     */
    public static final int MANDATORY_OPTION = 0;
    public static final int SHOW_ON_WORKFLOW_DASHBOARD_OPTION = 14;

    /*
    Columns
     */

    @DatabaseField(columnName = "Id", dataType = DataType.LONG, generatedId = true)
    public long id;

    @DatabaseField(canBeNull = false, dataType = DataType.LONG, columnName = COL_CUSTOM_FIELD_ITEM)
    public long customFieldItemID;

    @DatabaseField(canBeNull = false, dataType = DataType.INTEGER, columnName = COL_OPTION)
    public int optionID;

    @DatabaseField(canBeNull = false, dataType = DataType.BOOLEAN, columnName = "Value")
    public boolean value;
}
