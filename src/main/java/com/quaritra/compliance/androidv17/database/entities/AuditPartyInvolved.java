/*
 * Records that a user is involved in an audit, optionally with an involvement type, as an ORMLite
 * row keyed by a random UUID string made in the constructor. The audit and involvement type
 * columns are indexed. The isNew and isDeleted flags default to 0 in the table definition and to
 * false in a fresh object.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "AuditPartyInvolved")
public class AuditPartyInvolved extends EntityWithIndexes {
    public static final String COL_ID = "AuditPartyInvolvedID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_USER = "UserID";
    public static final String COL_INVOLVEMENT_TYPE = "InvolvementTypeID";

    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    @DatabaseField(columnName = "IsNew", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isNew;

    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String auditPartyInvolvedId;

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING, canBeNull = false, index = true)
    public String auditId;

    @SerializedName(COL_USER)
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false)
    public long userId;

    /**
     * Long object rather than long, so the involvement type can be absent and stored as NULL.
     */
    @SerializedName(COL_INVOLVEMENT_TYPE)
    @DatabaseField(columnName = COL_INVOLVEMENT_TYPE, dataType = DataType.LONG_OBJ, index = true)
    public Long involvementTypeId;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * ORMLite and Gson use this constructor and then set fields, so a stored or supplied ID
     * replaces the generated one.
     */
    public AuditPartyInvolved() {
        auditPartyInvolvedId = UUID.randomUUID().toString();
    }
}
