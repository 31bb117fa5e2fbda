/*
 * Restricts one section of a template under a given projection, naming optional role sets that may
 * view it and that may edit it. Each row has a database-generated integer Id. The template ID is
 * the only indexed column, so lookups by template use an index and lookups by projection or
 * section scan the table.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@SuppressWarnings("CanBeFinal")
@DatabaseTable(tableName = "QTemplateProjection_QSectionRestriction")
public class QTemplateProjectionQSectionRestriction {
    public static final String TABLE_NAME = "QTemplateProjection_QSectionRestriction";

    @DatabaseField(columnName = "QTemplateProjectionID", dataType = DataType.LONG, canBeNull = false)
    public long qTemplateProjectionID;

    public static final String COL_QTEMPLATE = "QTemplateID";
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, index = true, canBeNull = false)
    public long qTemplateId;

    public static final String COL_QSECTION_ID = "QSectionID";
    @DatabaseField(columnName = COL_QSECTION_ID, dataType = DataType.LONG, canBeNull = false)
    public long qSectionID;

    /**
     * Stored as a nullable Long, so a row with no view role set reads back as null rather than 0;
     * callers must check for null before unboxing.
     */
    @DatabaseField(columnName = "ViewAllowedRoleSetID", dataType = DataType.LONG_OBJ, canBeNull = true)
    public Long viewAllowedRoleSetID;

    /**
     * Same null handling as the view role set; either set may be present without the other.
     */
    @DatabaseField(columnName = "EditAllowedRoleSetID", dataType = DataType.LONG_OBJ, canBeNull = true)
    public Long editAllowedRoleSetID;

    @DatabaseField(columnName = "Id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;
}
