/*
 * Link table pairing a custom field item with a finding category, keyed by a database-generated
 * id.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemFindingCategory.TABLE_NAME)
public class CustomFieldItemFindingCategory {
    public static final String TABLE_NAME = "CustomFieldItemFindingCategory";

    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";
    public static final String COL_FINDING_CATEGORY = "FindingCategoryID";

    /**
     * With generatedId the database assigns this on insert, and ORMLite copies it back into the
     * object after create.
     */
    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    /**
     * Only this column is indexed. The finding category id column has no index.
     */
    @DatabaseField(columnName = COL_CUSTOM_FIELD_ITEM, canBeNull = false, dataType = DataType.LONG, index = true)
    public long customFieldItemID;

    @DatabaseField(columnName = COL_FINDING_CATEGORY, canBeNull = false, dataType = DataType.LONG)
    public long findingCategoryID;
}
