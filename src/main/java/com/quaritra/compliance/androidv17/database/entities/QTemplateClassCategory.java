/*
 * Maps a row that ties a template class to a template category by their numeric IDs. The row is
 * keyed by an ID the application supplies rather than one the database generates. It also carries
 * a required modification time, stored as epoch milliseconds, and an optional severity.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "QTemplateClassCategory")
public class QTemplateClassCategory extends EntityWithIndexes {
    public static final String TABLE_NAME = "QTemplateClassCategory";

    @DatabaseField(columnName = "QTemplateClassCategoryID", dataType = DataType.LONG, canBeNull = false, id = true)
    public long qTemplateClassCategoryId;

    /**
     * Indexed together with qTemplateCategoryId, so rows can be found quickly from either side of
     * the link.
     */
    @DatabaseField(columnName = "QTemplateClassID", dataType = DataType.LONG, index = true, canBeNull = false)
    public long qTemplateClassId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * Column name exposed for query builders; the annotation below repeats it as a literal, so
     * both must change together.
     */
    public static final String COLUMN_QTEMPLATE_CATEGORY_ID = "QTemplateCategoryID";
    @DatabaseField(columnName = "QTemplateCategoryID", dataType = DataType.LONG, index = true, canBeNull = false)
    public long qTemplateCategoryId;

    /**
     * Held as a nullable string rather than a number, and indexed so rows can be filtered by
     * severity.
     */
    @DatabaseField(columnName = "SeverityID", dataType = DataType.STRING, index = true, canBeNull = true)
    public String severityId;
}
