/*
 * Stores a file attached to an audit question as a row of the AuditQuestionAttachments table, and
 * serves it through the Attachable and MediaAttach contracts. Removal depends on isNew: a new row
 * is deleted outright together with its file, while any other row is kept, flagged isDeleted and
 * saved again. Every persisting method goes through AuditAttachmentHelper. updateParent stamps the
 * owning AuditQuestion so that its modified time follows changes to the attachment.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.utils.Attachable;
import com.quaritra.compliance.androidv17.interfaces.MediaAttach;
import com.quaritra.compliance.androidv17.services.AttachmentService;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Represents AuditQuestionAttachments table from local (SQLite) database.
 */


@DatabaseTable(tableName = AuditAttachment.TABLE_NAME)
public class AuditAttachment extends EntityWithIndexes implements Attachable, MediaAttach {
    public static final String TABLE_NAME = "AuditQuestionAttachments";
    /**
     * String primary key that is not generated here, so setAttachmentId or the JSON must supply it
     * before saving, since the column is declared non-null.
     */
    public static final String COL_ID = "AuditQuestionAttachmentID";
    public static final String COL_QUESTION_ID = "AuditQuestionID";
    public static final String COL_LOCAL_PATH = "LocalPath";
    public static final String COL_IS_NEW = "IsNew";
    public static final String COL_IS_DELETED = "IsDeleted";


    @SerializedName(value = "AuditQuestionAttachmentID")
    @DatabaseField(columnName = COL_ID, dataType = DataType.STRING, canBeNull = false, id = true)
    public String auditAttachmentId;

    /**
     * Holds the server-side file ID in the UploadedFileID column. getServerPath, setServerPath and
     * setAttachmentPath all read or write this one field.
     */
    @SerializedName(value = "UploadedFileID")
    @DatabaseField(columnName = "UploadedFileID", dataType = DataType.STRING, canBeNull = false)
    public String attachmentPath;

    @DatabaseField(columnName = "OriginalFileName", dataType = DataType.STRING)
    public String originalFileName;

    @DatabaseField(columnName = "AttachmentTypeCode", dataType = DataType.INTEGER, canBeNull = false)
    public int attachmentTypeCode;

    /**
     * Links the attachment to its AuditQuestion. It is indexed for lookups by question and is the
     * key updateParent uses to find the question to stamp.
     */
    @SerializedName(value = "AuditQuestionID")
    @DatabaseField(columnName = COL_QUESTION_ID, dataType = DataType.STRING, canBeNull = false, index = true)
    public String auditQuestionId;

    @DatabaseField(columnName = "IsConfidential", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isConfidential;

    @SerializedName(value = "UserID")
    @DatabaseField(columnName = "UserID", dataType = DataType.LONG, canBeNull = false)
    public long associatedUserId;


    /**
     * Chooses the delete path: true removes the row and its file, while false only flags
     * isDeleted. The field is private, so it changes only through setIsNew or a database load.
     */
    @DatabaseField(columnName = COL_IS_NEW, dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean isNew;


    public boolean isNew() {
        return isNew;
    }

    /**
     * Both timestamps default to construction time, so a fresh instance already satisfies the
     * non-null ModifiedDateTime column.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime = new Date();


    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime = new Date();


    @DatabaseField(columnName = "LocalPath", dataType = DataType.STRING)
    public String localPath;

    /**
     * Soft-delete flag. A row written without it gets 0 (false) from the column default.
     */
    @DatabaseField(columnName = COL_IS_DELETED, defaultValue = "0", dataType = DataType.BOOLEAN)
    public boolean isDeleted;


    @Override
    public String toString() {
        // Display text is the original file name, so it is null when no name was set.
        return originalFileName;
    }




    @Override
    public String getServerPath() {
        return attachmentPath;
    }

    @Override
    public void setServerPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    @Override
    public void setMediaType(int attachmentTypeCode) {
        this.attachmentTypeCode = attachmentTypeCode;
    }

    @Override
    public void setUserId(long associatedUserId) {
        this.associatedUserId = associatedUserId;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public void setAttachmentId(String attachmentId) {
        this.auditAttachmentId = attachmentId;
    }

    public void setCreatedDateTime(Date createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public AuditAttachment() {
    }

    @Override
    public String getAttachmentId() {
        return auditAttachmentId;
    }

    @Override
    public int getAttachmentType() {
        return attachmentTypeCode;
    }


    @Override
    public String getOriginalFileName() {
        return originalFileName;
    }

    @Override
    public void setOrigFileName(String origFileName) {
        this.originalFileName = origFileName;
    }

    @Override
    public int getAttachmentTypeCode() {
        return attachmentTypeCode;
    }

    /**
     * Returns the same field as getLocalPath.
     */
    @Override
    public String getLocalFilePath() {
        return this.localPath;
    }

    @Override
    public Date getModifiedDateTime() {
        return modifiedDateTime;
    }

    @Override
    public void setModifiedDateTime(Date modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }


    /**
     * Delete strategy:
     *
     * 1) If attachment is new - delete instance from db and its file
     *
     * 2) Otherwise
     *  2.1) instance is marked as deleted and its modifiedDateTime is updated
     *  2.2) updated entity is saved.
     */
    @Override
    public void delete() {
        // For a new attachment the row is deleted first, then the local file, and the method
        // returns without touching isDeleted or modifiedDateTime.
        if(isNew()){
            AuditAttachmentHelper.getInstance().delete(this);
            AttachmentService.deleteAttachmentFile(this);
            return;
        }

        // Otherwise the row survives as a soft delete, and modifiedDateTime is bumped so that
        // anything comparing modified times sees the change.
        isDeleted = true;
        setModifiedDateTime(new Date());
        AuditAttachmentHelper.getInstance().createOrUpdate(this);//Update the deleted instance
    }

    /**
     * @gotcha changes doesn't affect modifiedDateTime
     */
    @Override
    public void markAsDeleted(boolean deleted) {
        // This can also undelete when deleted is false. Because modifiedDateTime keeps its old
        // value, a caller that needs the change detected by timestamp must set it separately.
        isDeleted = deleted;
        AuditAttachmentHelper.getInstance().createOrUpdate(this);//Update the deleted instance
    }



    @Override
    public void save() {
        AuditAttachmentHelper.getInstance().createOrUpdate(this);
    }

    /**
     * @return type simple name of the attachment class, that could be used for
     * identification at runtime
     */
    @Override
    public String getAttachmentClassName() {
        // Always "AuditAttachment", because it uses the class literal and not the runtime class of
        // the instance.
        return AuditAttachment.class.getSimpleName();
    }

    @Override
    public void updateParent(Date modifiedDateTime) {
        // Without a question ID there is no parent to stamp, and an ID whose question is not in
        // the database is skipped silently. A null date falls back to the current time before
        // dao.update writes the question.
        if(this.auditQuestionId != null) {
            AuditQuestionHelper dao = AuditQuestionHelper.getInstance();
            AuditQuestion question = dao.queryForId(this.auditQuestionId);
            if (question != null) {
                question.modifiedDateTime = modifiedDateTime != null ? modifiedDateTime : new Date();
                dao.update(question);
            }
        }
    }

    @Override
    public void setEntityId(String entityId) {
        // Under the Attachable contract, the generic entity ID is the owning question's ID.
        this.auditQuestionId = entityId;
    }

    @Override
    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    @Override
    public Object getId() {
        // Returns the String primary key as an Object, the same value as getAttachmentId.
        return auditAttachmentId;
    }
}
