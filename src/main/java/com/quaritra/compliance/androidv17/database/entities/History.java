/*
 * Maps one row of the History table, which records serialized data about an object together with
 * the object's id, a numeric object type, when the operation happened and which user it belongs
 * to. Every column is declared non-null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = History.TABLE_NAME)
public class History {
    public static final String TABLE_NAME = "History";

    /**
     * Same text as the ObjectGuidID column name, so code can name that column without repeating
     * the literal.
     */
    public static final String OBJECT_GUID_ID = "ObjectGuidID";

    @DatabaseField(canBeNull = false, columnName = "HistoryID", dataType = DataType.STRING, id = true)
    public String historyID;
    @DatabaseField(canBeNull = false, columnName = "ObjectGuidID", dataType = DataType.STRING)
    public String objectGuidID;
    @DatabaseField(canBeNull = false, columnName = "ObjectType", dataType = DataType.LONG)
    public long objectType;
    @DatabaseField(canBeNull = false, columnName = "OperationDateTime", dataType = DataType.DATE_LONG)
    public Date operationDateTime;
    @DatabaseField(canBeNull = false, columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
    @DatabaseField(canBeNull = false, columnName = "SerializedData", dataType = DataType.STRING)
    public String serializedData;
    /**
     * Indexed, so lookups by user avoid a full table scan.
     */
    @DatabaseField(canBeNull = false, columnName = "UserID", dataType = DataType.LONG, index = true)
    public long userId;
}
