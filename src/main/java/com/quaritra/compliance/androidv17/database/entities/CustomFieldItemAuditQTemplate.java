/*
 * Link table pairing a custom field item with a template, one row per pair. It has a
 * database-generated id, and the item id is indexed.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemAuditQTemplate.TABLE_NAME)
public class CustomFieldItemAuditQTemplate {

    public static final String TABLE_NAME = "CustomFieldItemAuditQTemplate";

    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";
    public static final String COL_UNIQUE_TEMPLATE = "UniqueTemplateID";

    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    @DatabaseField(columnName = COL_CUSTOM_FIELD_ITEM, canBeNull = false, dataType = DataType.LONG, index = true)
    public long customFieldItemID;

    /**
     * The template is referenced by a string id, unlike the numeric targets of the other
     * CustomFieldItem link tables, and it must not be null.
     */
    @DatabaseField(columnName = COL_UNIQUE_TEMPLATE, canBeNull = false, dataType = DataType.STRING)
    public String uniqueTemplateID;
}
