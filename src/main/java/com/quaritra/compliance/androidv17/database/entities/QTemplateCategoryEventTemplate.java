/*
 * Links an event template, by string ID, to an optional template category, an optional template
 * class and an optional severity. All three links are nullable and indexed, so a row may name any
 * combination of them. The string primary key comes with the data rather than being generated, and
 * ModifiedDateTime is required.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = QTemplateCategoryEventTemplate.TABLE_NAME)
public class QTemplateCategoryEventTemplate extends EntityWithIndexes {

    public static final String TABLE_NAME = "QTemplateCategoryEventTemplate";
    /**
     * Column names for query code. They duplicate the literals in the annotations below and must
     * change together with them.
     */
    public static final String COL_CATEGORY_ID = "QTemplateCategoryID";
    public static final String COL_EVENT_TEMPLATE_ID = "EventTemplateID";
    public static final String COL_CLASS_ID = "QTemplateClassID";
    public static final String COL_SEVERITY_ID = "SeverityID";

    /**
     * The field is named id, but its column is QTemplateCategoryEventTemplateID, so raw queries
     * must use that column name, not "id".
     */
    @DatabaseField(columnName = "QTemplateCategoryEventTemplateID", dataType = DataType.STRING, canBeNull = false, id = true)
    public String id;

    @DatabaseField(columnName = "EventTemplateID", dataType = DataType.STRING, canBeNull = false, index = true)
    public String eventTemplateId;

    @DatabaseField(columnName = "QTemplateCategoryID", dataType = DataType.LONG_OBJ, index = true)
    public Long qTemplateCategoryId;

    @DatabaseField(columnName = "QTemplateClassID", dataType = DataType.LONG_OBJ, index = true)
    public Long qTemplateClassId;

    @DatabaseField(columnName = "SeverityID", dataType = DataType.STRING, index = true)
    public String severityId;

    /**
     * Stored as epoch milliseconds and must be set before the row is saved.
     */
    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;
}
