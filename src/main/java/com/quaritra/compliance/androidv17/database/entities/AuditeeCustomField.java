/*
 * Holds the value one auditee has for one custom field. Each row is keyed by its own string id and
 * indexed on both the auditee id and the custom field id. Every instance starts with a fresh
 * random UUID as its key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = AuditeeCustomField.TABLE_NAME)
public class AuditeeCustomField extends EntityWithIndexes {

    public static final String TABLE_NAME = "AuditeeCustomField";
    public static final String COL_AUDITEE_ID = "AuditeeID";
    public static final String COL_CUSTOM_FIELD_ID = "CustomFieldID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * This initializer runs for every instance, including those ORMLite builds when reading rows,
     * where the stored key then overwrites the fresh UUID.
     */
    @DatabaseField(columnName = "AuditeeCustomFieldID", canBeNull = false, id = true, dataType = DataType.STRING)
    public String auditeeCustomFieldId = UUID.randomUUID().toString();

    @DatabaseField(columnName = AuditeeCustomField.COL_AUDITEE_ID, canBeNull = false, index = true, dataType = DataType.STRING)
    public String auditeeId;

    @DatabaseField(columnName = AuditeeCustomField.COL_CUSTOM_FIELD_ID, canBeNull = false, index = true, dataType = DataType.LONG)
    public long customFieldId;

    /**
     * Stored as text and may be null.
     */
    @DatabaseField(columnName = "AuditeeCustomFieldValue", dataType = DataType.STRING)
    public String auditeeCustomFieldValue;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = AuditeeCustomField.COL_MODIFIED_DATE_TIME, canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Boxed Long so the column can stay null when no user is recorded.
     */
    @DatabaseField(columnName = "UpdatedByUserID", dataType = DataType.LONG_OBJ)
    public Long updatedByUserId;
}
