/*
 * Stores one link between an auditee, by its string id, and an auditee type, by its numeric id,
 * with both columns indexed. A link gets a fresh random UUID key whenever it is constructed.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

@DatabaseTable(tableName = AuditeeAuditeeType.TABLE_NAME)
public class AuditeeAuditeeType extends EntityWithIndexes {

    public static final String TABLE_NAME = "AuditeeAuditeeType";
    public static final String COL_ID = "AuditeeAuditeeTypeID";
    public static final String COL_AUDITEE_TYPE = "AuditeeTypeID";
    public static final String COL_AUDITEE_ID = "AuditeeID";

    /**
     * The app chooses this string key and the database does not generate it, so the key must be
     * filled before an insert; both constructors do this.
     */
    @DatabaseField(columnName = AuditeeAuditeeType.COL_ID, generatedId = false, canBeNull = false, id = true, dataType = DataType.STRING)
    public String auditeeAuditeeTypeId;

    @DatabaseField(columnName = AuditeeAuditeeType.COL_AUDITEE_ID, canBeNull = false, index = true, dataType = DataType.STRING)
    public String auditeeId;

    @DatabaseField(columnName = AuditeeAuditeeType.COL_AUDITEE_TYPE, canBeNull = false, index = true, dataType = DataType.LONG)
    public long auditeeTypeId;

    /**
     * ORMLite also calls this constructor when loading a row, and then replaces the UUID made here
     * with the stored key.
     */
    public AuditeeAuditeeType() {
        this.auditeeAuditeeTypeId = UUID.randomUUID().toString();
    }

    public AuditeeAuditeeType(String auditeeId, long auditeeTypeId) {
        this.auditeeId = auditeeId;
        this.auditeeTypeId = auditeeTypeId;
        this.auditeeAuditeeTypeId = UUID.randomUUID().toString();
    }
}
