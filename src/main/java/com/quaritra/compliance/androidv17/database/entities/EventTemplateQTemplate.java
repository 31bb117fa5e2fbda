/*
 * Maps an ORMLite table linking event templates to q templates with an auto-initiate flag;
 * extending EntityWithIndexes lets drop-index and create-index statements be built from its
 * indexed fields.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = EventTemplateQTemplate.TABLE_NAME)
public class EventTemplateQTemplate extends EntityWithIndexes {
    public static final String TABLE_NAME = "EventTemplateQTemplate";
    public static final String COL_EVENT_TEMPLATE_ID = "EventTemplateID";
    public static final String COL_QTEMPLATE_ID = "QTemplateID";
    public static final String COL_AUTO_INITIATE = "AutoInitiate";

    /* Columns
     * ============
     */
    @DatabaseField(dataType = DataType.INTEGER, generatedId = true, canBeNull = false, columnName = "EventTemplateQTemplateID")
    public int id;

    /**
     * One of two indexed columns; given this table's name, getDisableIndexesQuery names its index
     * "EventTemplateQTemplate_EventTemplateID_idx" from table, column and suffix.
     */
    @DatabaseField(dataType = DataType.STRING, index = true, canBeNull = false, columnName = COL_EVENT_TEMPLATE_ID)
    public String eventTemplateId;

    /**
     * The other indexed column, with the index name "EventTemplateQTemplate_QTemplateID_idx".
     */
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, index = true, columnName = COL_QTEMPLATE_ID)
    public long qTemplateId;

    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = COL_AUTO_INITIATE)
    public boolean autoInitiate;
}
