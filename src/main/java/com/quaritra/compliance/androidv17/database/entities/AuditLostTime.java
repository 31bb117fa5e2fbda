/*
 * Links an audit question to a lost-time type and a user as one ORMLite row, with Gson mapping
 * each key field to its column name. The class has no base class, constructor or timestamps, so
 * the string primary key must be assigned before the row is saved, or the non-null ID column would
 * get null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AuditLostTime.TABLE_NAME)
public class AuditLostTime {
    public static final String TABLE_NAME = "AuditLostTime";
    public static final String COL_AUDIT_LOST_TIME = "AuditLostTimeID";
    public static final String COL_QUESTION = "AuditQuestionID";
    public static final String COL_LOST_TIME_TYPE = "LostTimeTypeID";
    public static final String COL_USER = "UserID";

    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    @SerializedName(COL_AUDIT_LOST_TIME)
    @DatabaseField(columnName = COL_AUDIT_LOST_TIME, id = true, dataType = DataType.STRING, canBeNull = false)
    public String auditLostTimeId;

    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.STRING, canBeNull = false)
    public String auditQuestionId;

    /**
     * The lost-time type is kept as a string ID, while userId is a long.
     */
    @SerializedName(COL_LOST_TIME_TYPE)
    @DatabaseField(columnName = COL_LOST_TIME_TYPE, dataType = DataType.STRING, canBeNull = false)
    public String lostTimeTypeId;

    @SerializedName(COL_USER)
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false)
    public long userId;
}
