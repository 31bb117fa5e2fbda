/*
 * ORMLite stores one test sample per row, keyed by a string ID the caller supplies. Each row links
 * a test type, an optional group, a creating user and an auditee, and carries free-form field
 * values and three flags. Only the ID and link fields carry Gson names, so JSON with those
 * capitalised keys fills them, while the dates, field values and flags are matched by their Java
 * field names. The constants give query code the table and column names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "TestSample")
public class TestSample {

    public static final String TABLE_NAME = "TestSample";

    public final String TEST_SAMPLE_ID = "TestSampleID";
    public static final String COL_GROUP = "GroupID";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_TEST_TYPE = "TestTypeID";
    public static final String COL_CREATED_BY_USER = "CreatedByUserID";

    @SerializedName("TestSampleID")
    @DatabaseField(columnName = "TestSampleID", dataType = DataType.STRING, canBeNull = false, id = true)
    public String testSampleId;

    @SerializedName("TestTypeID")
    @DatabaseField(columnName = "TestTypeID", dataType = DataType.STRING, canBeNull = false)
    public String testTypeId;

    @SerializedName("GroupID")
    @DatabaseField(columnName = "GroupID", dataType = DataType.LONG, canBeNull = true)
    public long groupId;

    @SerializedName("CreatedByUserID")
    @DatabaseField(columnName = "CreatedByUserID", dataType = DataType.LONG, canBeNull = true)
    public long createdByUserId;

    @SerializedName("AuditeeID")
    @DatabaseField(columnName = "AuditeeID", dataType = DataType.STRING, canBeNull = true)
    public String auditeeId;

    /**
     * DATE_LONG stores each timestamp as a long count of milliseconds since the epoch, and these
     * three columns are required, so a null Date cannot be saved in them.
     */
    @DatabaseField(columnName = "TestSampleDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date testSampleDateTime;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "FieldValues", dataType = DataType.STRING, canBeNull = true)
    public String fieldValues;

    /**
     * The three flags start as false on a new object, since primitive booleans cannot hold null.
     */
    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, canBeNull = true)
    public boolean isDeleted;

    @DatabaseField(columnName = "HasInvalidValues", dataType = DataType.BOOLEAN, canBeNull = true)
    public boolean hasInvalidValues;

    @DatabaseField(columnName = "HasWarningValues", dataType = DataType.BOOLEAN, canBeNull = true)
    public boolean hasWarningValues;
}
