/*
 * Links a questionnaire template to a specific role within a role set. The rows are keyed by an
 * integer that the database generates.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = RoleSetItem.TABLE_NAME)
public class RoleSetItem {
    public static final String TABLE_NAME = "RoleSetItem";
    public static final String COL_QTEMPLATE = "QTemplateId";

    @DatabaseField(columnName = COL_QTEMPLATE, index = true, canBeNull = false, dataType = DataType.LONG)
    public long qTemplateId;

    /**
     * generatedId means the database assigns the value on insert; the field stays 0 until the row
     * is created.
     */
    @DatabaseField(columnName = "Id", generatedId = true, canBeNull = false, dataType = DataType.INTEGER)
    public int id;

    @DatabaseField(columnName = "SpecificRoleID", canBeNull = false, dataType = DataType.LONG)
    public long specificRoleID;

    @DatabaseField(columnName = "RoleSetID", canBeNull = false, dataType = DataType.LONG)
    public long roleSetID;

}
