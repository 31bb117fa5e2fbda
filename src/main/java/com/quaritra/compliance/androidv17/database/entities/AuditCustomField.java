/*
 * Maps one value entered for a custom field on an audit to an ORMLite table row, with Gson reading
 * and writing the key fields under their column names. Each instance gets a random UUID string as
 * its primary key at construction. The three-argument constructor also stamps both timestamps, so
 * its result can be inserted as is.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = AuditCustomField.TABLE_NAME)
public class AuditCustomField extends EntityWithIndexes {
    public static final String TABLE_NAME = "AuditCustomField";
    public static final String COL_AUDIT_CUSTOM_FIELD = "AuditCustomFieldID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_CUSTOM_FIELD_ID = "CustomFieldID";

    /**
     * The default of 0 goes into the table definition; a new Java object already holds false here.
     */
    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    @SerializedName(COL_AUDIT_CUSTOM_FIELD)
    @DatabaseField(columnName = COL_AUDIT_CUSTOM_FIELD, id = true, dataType = DataType.STRING, canBeNull = false)
    public String auditCustomFieldId;

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING, canBeNull = false, index = true)
    public String auditId;

    @SerializedName(COL_CUSTOM_FIELD_ID)
    @DatabaseField(columnName = COL_CUSTOM_FIELD_ID, dataType = DataType.LONG, canBeNull = false, index = true)
    public long customFieldId;

    @DatabaseField(columnName = "AuditCustomFieldValue", dataType = DataType.STRING)
    public String auditCustomFieldValue;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * ORMLite and Gson both build objects through this no-arg constructor and then set fields, so
     * a loaded row's stored ID replaces the random one, while JSON without AuditCustomFieldID
     * keeps it.
     */
    public AuditCustomField() {
        auditCustomFieldId = UUID.randomUUID().toString();
    }

    public AuditCustomField(String auditId, long customFieldId, String auditCustomFieldValue) {
        // Calling this() first means the ID exists before the other fields are set.
        this();
        this.auditId = auditId;
        this.customFieldId = customFieldId;
        this.auditCustomFieldValue = auditCustomFieldValue;
        // Two separate Date objects, so changing one timestamp later leaves the other unchanged.
        this.createdDateTime = new Date();
        this.modifiedDateTime = new Date();
    }
}
