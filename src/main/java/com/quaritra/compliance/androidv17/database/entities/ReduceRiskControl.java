/*
 * Maps a risk-reducing control row, keyed by a string ID that the caller must set because it is
 * not generated. The COL_ constants name the columns that the annotations and queries share.
 * Several IDs are nullable Longs, while createdByUserId, statusId and companyId are primitive and
 * required, so they default to 0 when unset. IsNew marks a control created on the device and not
 * yet synced, and IsDeleted is a soft-delete flag. Both default to 0 in the schema. ClientID,
 * IsKeyControl and CreatedDateTime have neither a COL_ constant nor a @SerializedName.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Entity that represents Reduce Risk Control
 */
@DatabaseTable(tableName = ReduceRiskControl.TABLE_NAME)
public class ReduceRiskControl extends EntityWithIndexes {
    //region constants
    public static final String TABLE_NAME = "ReduceRiskControl";

    //region column names
    public static final String COL_ID = "ReduceRiskControlID";

    /**
     * ID of {@link ReduceRiskControlCategory}
     */
    public static final String COL_CATEGORY_ID = "CategoryID";
    /**
     * GroupID and CategoryID are indexed Long columns, so filtering by either uses an index.
     */
    public static final String COL_GROUP_ID = "GroupID";
    public static final String COL_OWNER_ID = "OwnerID";
    public static final String COL_CONTROL_TEXT = "ControlText";
    public static final String COL_CREATED_BY_USER_ID = "CreatedByUserID";
    public static final String COL_STATUS_ID = "StatusID";
    /**
     * AuditeeID and AuditQuestionID are string columns, while QuestionID is a Long; compare them
     * with matching types in queries.
     */
    public static final String COL_AUDITEE_ID = "AuditeeID";
    public static final String COL_QUESTION_ID = "QuestionID";
    public static final String COL_AUDIT_QUESTION_ID = "AuditQuestionID";
    /**
     * The schema default of "0" applies to rows inserted without this column, and the field itself
     * starts false.
     */
    public static final String COL_IS_NEW = "IsNew";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    /**
     * The CompanyID column is required and indexed, so a control parsed without CompanyID is
     * stored with company 0.
     */
    public static final String COL_COMPANY_ID = "CompanyID";
    /**
     * This constant uses the COLUMN_ prefix, not COL_, so search for both when renaming columns.
     */
    public static final String COLUMN_IS_DELETED = "IsDeleted";
    //endregion

    //endregion

    /**
     * Id of ReduceRiskControl. Saved as string and used as Id
     */
    @DatabaseField(id = true, columnName = COL_ID, dataType = DataType.STRING, canBeNull = false)
    @SerializedName("ReduceRiskControlID")
    public String reduceRiskControlId;


    @DatabaseField(columnName = "ClientID", dataType = DataType.LONG_OBJ)
    public Long clientId;
    /**
     * Category Id
     */
    @DatabaseField(columnName = COL_CATEGORY_ID, dataType = DataType.LONG_OBJ, index = true)
    @SerializedName("CategoryID")
    public Long categoryId;

    /**
     * Group Id
     */
    @DatabaseField(columnName = COL_GROUP_ID, dataType = DataType.LONG_OBJ, index = true)
    @SerializedName("GroupID")
    public Long groupId;

    /**
     * Owner
     */
    @DatabaseField(columnName = COL_OWNER_ID, dataType = DataType.LONG_OBJ)
    @SerializedName("OwnerID")
    public Long ownerId;

    /**
     * Control text
     */
    @DatabaseField(columnName = COL_CONTROL_TEXT, dataType = DataType.STRING)
    @SerializedName("ControlText")
    public String controlText;

    /**
     * Is Control key
     */
    @DatabaseField(canBeNull = false, columnName = "IsKeyControl", dataType = DataType.BOOLEAN)
    public boolean isKeyControl;


    /**
     * Created by user id
     */
    @DatabaseField(canBeNull = false, columnName = COL_CREATED_BY_USER_ID, dataType = DataType.LONG)
    @SerializedName("CreatedByUserID")
    public long createdByUserId;

    /**
     * Created date and time
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    /**
     * Modified date and time
     */
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;


    /**
     * ID of current status
     */
    @DatabaseField(canBeNull = false, columnName = COL_STATUS_ID, dataType = DataType.LONG)
    @SerializedName("StatusID")
    public long statusId;

    /**
     * ID of {@link com.quaritra.compliance.androidv17.database.entities.auditee.Auditee}
     */
    @DatabaseField(columnName = COL_AUDITEE_ID, dataType = DataType.STRING, index = true)
    @SerializedName("AuditeeID")
    public String auditeeId;

    /**
     * ID of {@link Question}
     */
    @DatabaseField(columnName = COL_QUESTION_ID, dataType = DataType.LONG_OBJ)
    @SerializedName("QuestionID")
    public Long questionID;

    /**
     * ID of {@link AuditQuestion}
     */
    @DatabaseField(columnName = COL_AUDIT_QUESTION_ID, dataType = DataType.STRING, index = true)
    @SerializedName("AuditQuestionID")
    public String auditQuestionId;

    /**
     * If this control is created offline and haven't been synced
     */
    @DatabaseField(columnName = COL_IS_NEW, dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isNew;

    /**
     * ID of company.
     */
    @DatabaseField(canBeNull = false, columnName = COL_COMPANY_ID, dataType = DataType.LONG, index = true)
    @SerializedName("CompanyID")
    public long companyId;

    /**
     * isDeleted is a soft-delete flag: the row stays, and readers must filter on it.
     */
    @DatabaseField(columnName = COLUMN_IS_DELETED, dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "0")
    public boolean isDeleted;

    /**
     * ORMLite needs a no-argument constructor to build rows from query results.
     */
    public ReduceRiskControl() {
    }
}
