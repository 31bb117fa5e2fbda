/*
 * Link table pairing a custom field item with a specific role id, one row per pair, with a
 * database-generated key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemEditByRole.TABLE_NAME)
public class CustomFieldItemEditByRole {
    public static final String TABLE_NAME = "CustomFieldItemEditByRole";

    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";

    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    /**
     * Both the item and the role columns are indexed, so lookups from either side use an index.
     * The other item link tables index only the item.
     */
    @DatabaseField(columnName = COL_CUSTOM_FIELD_ITEM, canBeNull = false, dataType = DataType.LONG, index = true)
    public long customFieldItemID;

    @DatabaseField(columnName = "SpecificRoleID", canBeNull = false, dataType = DataType.LONG, index = true)
    public long specificRoleID;
}
