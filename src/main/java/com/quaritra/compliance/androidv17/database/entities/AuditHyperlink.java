/*
 * Stores a titled link attached to an audit question in the AuditQuestionHyperlinks table and
 * exposes it through the Hyperlink interface. Field initializers give each new object a random
 * UUID and the current creation and modified times. Persistence goes through the
 * AuditHyperlinkHelper singleton: save() writes with createOrUpdate, while delete() either hands a
 * new row to the helper's delete or soft-deletes an existing one by setting isDeleted and writing
 * it back.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.androidv17.interfaces.Hyperlink;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = AuditHyperlink.TABLE_NAME)
public class AuditHyperlink extends EntityWithIndexes implements Hyperlink {

    /**
     * The table name differs from the class name, and getHyperlinkClassName reports the class
     * name, not this value.
     */
    public static final String TABLE_NAME = "AuditQuestionHyperlinks";

    public static final String COL_ID = "AuditQuestionHyperlinkID";
    public static final String COL_QUESTION_ID = "AuditQuestionID";
    public static final String COL_CREATED_BY_USER = "UserID";
    public static final String COL_IS_NEW = "IsNew";
    public static final String COL_IS_DELETED = "IsDeleted";

    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true, dataType = DataType.STRING)
    public String auditQuestionHyperlinkId = UUID.randomUUID().toString();

    @SerializedName(COL_QUESTION_ID)
    @DatabaseField(columnName = COL_QUESTION_ID, canBeNull = false, dataType = DataType.STRING, index = true)
    public String auditQuestionId;

    @DatabaseField(columnName = "OriginalItemID", canBeNull = true, dataType = DataType.STRING)
    public String originalItemId;

    @DatabaseField(columnName = "Title", canBeNull = false, dataType = DataType.STRING)
    public String title;

    @DatabaseField(columnName = "Hyperlink", canBeNull = false, dataType = DataType.STRING)
    public String hyperlink;

    @SerializedName(COL_CREATED_BY_USER)
    @DatabaseField(columnName = COL_CREATED_BY_USER, canBeNull = false, dataType = DataType.LONG)
    public long createdByUserId;

    @DatabaseField(columnName = "IsConfidential", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isConfidential;

    @DatabaseField(columnName = COL_IS_NEW, canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isNew;

    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime = new Date();

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime = new Date();


    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public String getHyperlink() {
        return this.hyperlink;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }

    @Override
    public void setModifiedDateTime(Date modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    /**
     * A row still flagged isNew is passed to the helper's delete. Any other row is kept and marked
     * deleted with a fresh modified time, and both are set before createOrUpdate so the write
     * carries them.
     */
    @Override
    public void delete() {
        if (isNew) {
            AuditHyperlinkHelper.getInstance().delete(this);
        } else {
            this.isDeleted = true;
            this.setModifiedDateTime(new Date());
            AuditHyperlinkHelper.getInstance().createOrUpdate(this);
        }
    }

    /**
     * Only changes the field; nothing is written until save() or another write runs.
     */
    @Override
    public void markAsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public void save() {
        AuditHyperlinkHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public String getHyperlinkClassName() {
        return AuditHyperlink.class.getSimpleName();
    }

    @Override
    public HyperlinkType getHyperlinkType() {
        return HyperlinkType.AUDIT;
    }

    @Override
    public void setOwnerEntityId(String id) {
        this.auditQuestionId = id;
    }

    @Override
    public void setCreatedUser(long createdUserId) {
        this.createdByUserId = createdUserId;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }


    @Override
    public String getHyperlinkId() {
        return this.auditQuestionHyperlinkId;
    }

    /**
     * Returns the same string as getHyperlinkId, typed as Object.
     */
    @Override
    public Object getId() {
        return this.auditQuestionHyperlinkId;
    }

    /**
     * Returns null if no title has been set yet.
     */
    @Override
    public String toString() {
        return title;
    }
}
