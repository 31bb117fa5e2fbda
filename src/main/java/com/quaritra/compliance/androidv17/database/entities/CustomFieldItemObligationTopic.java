/*
 * Maps an ORMLite table that links custom field items to obligation topics, one row per pair,
 * keyed by an id the database generates.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItemObligationTopic.TABLE_NAME)
public class CustomFieldItemObligationTopic {
    public static final String TABLE_NAME = "CustomFieldItemObligationTopic";
    public static final String COL_CUSTOM_FIELD_ITEM = "CustomFieldItemID";

    /*
    Columns
     */

    @DatabaseField(columnName = "Id", dataType = DataType.LONG, generatedId = true)
    public long id;

    /**
     * Indexed so finding every topic of one custom field item avoids a full scan; canBeNull false
     * makes an insert without the item id fail.
     */
    @DatabaseField(canBeNull = false, dataType = DataType.LONG, columnName = COL_CUSTOM_FIELD_ITEM, index = true)
    public long customFieldItemID;

    @DatabaseField(canBeNull = false, dataType = DataType.STRING, columnName = "ObligationTopicID")
    public String obligationTopicID;

}
