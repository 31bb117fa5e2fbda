/*
 * Maps the ORMLite table "EventTemplateConditionBeforeInitiate" to a shorter class name; each row,
 * keyed by a string id, belongs to one event template.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = EventTemplateCBI.TABLE_NAME)
public class EventTemplateCBI {
    public static final String TABLE_NAME = "EventTemplateConditionBeforeInitiate";
    public static final String COL_EVENT_TEMPLATE_ID = "EventTemplateID";
    public static final String COL_ID = "EventTemplateCBIID";

    /* Columns
     * ============
     */

    @DatabaseField(dataType = DataType.STRING, id = true, canBeNull = false, columnName = COL_ID)
    public String eventTemplateCBIID;

    /**
     * Holds the owning event template's id; canBeNull false makes an insert without it fail.
     */
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_EVENT_TEMPLATE_ID)
    public String EventTemplateID;

}
