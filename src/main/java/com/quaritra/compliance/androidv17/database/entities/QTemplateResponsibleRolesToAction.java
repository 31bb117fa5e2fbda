/*
 * Pairs a template ID with a specific role ID, one pair per row, under an id generated by the
 * database. Neither column is indexed. Nothing here stops the same pair from being stored twice.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QTemplateResponsibleRolesToAction")
public class QTemplateResponsibleRolesToAction {
    @DatabaseField(columnName = "id", dataType = DataType.LONG, canBeNull = false, generatedId = true)
    public long id;

    public static final String COL_QTEMPLATE = "QTemplateID";
    /**
     * Spelled qTemplateID, unlike qTemplateId in the other entities, so reflection or code that
     * relies on field names must match this exact case.
     */
    @SerializedName("QTemplateID")
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false)
    public long qTemplateID;

    public static final String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";
    @SerializedName("SpecificRoleID")
    @DatabaseField(columnName = COL_SPECIFIC_ROLE_ID, dataType = DataType.LONG, canBeNull = false)
    public long specificRoleID;
}
