/*
 * Maps the definition of one custom field for ORMLite: its name, type code, allowed-values string,
 * default value, and whether date and time parts are shown. The numeric id is supplied by the
 * application, and CustomFieldItem and CustomFieldAvailableValue refer to it through a
 * CustomFieldID column.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomField.TABLE_NAME)
public class CustomField extends EntityWithIndexes {

    public static final String TABLE_NAME = "CustomField";

    public static final String COL_ID = "CustomFieldID";

    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.LONG)
    public long customFieldId;

    @DatabaseField(columnName = "CustomFieldName", dataType = DataType.STRING)
    public String customFieldName;

    @DatabaseField(columnName = "CustomFieldValues", dataType = DataType.STRING)
    public String customFieldValues;

    @DatabaseField(columnName = "CustomFieldType", dataType = DataType.INTEGER, canBeNull = false)
    public int customFieldType;

    /**
     * Primitive booleans map to NOT NULL BOOLEAN columns, so every row carries an explicit true or
     * false.
     */
    @DatabaseField(columnName = "IsShowDate", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowDate;

    @DatabaseField(columnName = "IsShowTime", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowTime;

    @DatabaseField(columnName = "DefaultValue", dataType = DataType.STRING)
    public String defaultValue;

}
