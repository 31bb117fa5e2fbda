/*
 * Link table pairing a custom field item with an auditee type. It is keyed by a database-generated
 * id and indexed on the item id.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemAuditeeType.TABLE_NAME)
public class CustomFieldItemAuditeeType extends EntityWithIndexes {
    public static final String TABLE_NAME = "CustomFieldItemAuditeeType";

    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";
    public static final String COL_AUDITEE_TYPE_ID = "AuditeeTypeID";

    @DatabaseField(columnName = "Id", generatedId = true, dataType = DataType.LONG)
    public long id;

    /**
     * A primitive long that is never assigned is stored as 0, which NOT NULL does not reject.
     */
    @DatabaseField(columnName = COL_CUSTOM_FIELD_ITEM, canBeNull = false, dataType = DataType.LONG, index = true)
    public long customFieldItemID;

    @DatabaseField(columnName = COL_AUDITEE_TYPE_ID, canBeNull = false, dataType = DataType.LONG)
    public long auditeeTypeID;
}
