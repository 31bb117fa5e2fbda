/*
 * Represents one file attached to an Action, stored as a row of ActionAttachments and exchanged as
 * JSON under short keys such as Id, Path and EntityId. It implements two attachment interfaces by
 * exposing its paths, type, names and timestamps, and it saves, deletes and flags itself through
 * the ActionAttachmentHelper singleton. An attachment still marked new is removed outright
 * together with its file, while any other is only flagged deleted and rewritten. updateParent
 * bumps the owning Action's modification time.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.utils.Attachable;
import com.quaritra.compliance.androidv17.interfaces.MediaAttach;
import com.quaritra.compliance.androidv17.services.AttachmentService;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = "ActionAttachments")
public class ActionAttachment extends EntityWithIndexes implements Attachable, MediaAttach {
    public static final String TABLE_NAME = "ActionAttachments";
    public static final String COL_ID = "ActionAttachmentID";
    public static final String COL_ACTION = "ActionID";
    public static final String COL_LOCAL_PATH = "LocalPath";
    public static final String COL_USER = "UserID";
    public static final String COL_IS_DELETED = "IsDeleted";

    /**
     * Every instance gets a fresh random UUID before either constructor body runs; ORMLite and
     * Gson overwrite it with the stored or received id when they populate an existing attachment.
     */
    @SerializedName("Id")
    @DatabaseField(columnName = COL_ID, dataType = DataType.STRING, id = true, canBeNull = false)
    public String actionAttachmentId = UUID.randomUUID().toString();

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * The server path is stored in the UploadedFileID column and is required, so the row cannot be
     * written while it is null.
     */
    @SerializedName("Path")
    @DatabaseField(columnName = "UploadedFileID", dataType = DataType.STRING, canBeNull = false)
    public String attachmentPath;

    @DatabaseField(columnName = "LocalPath", dataType = DataType.STRING)
    public String localPath;

    @SerializedName("Type")
    @DatabaseField(columnName = "AttachmentTypeCode", dataType = DataType.INTEGER, canBeNull = false)
    public int attachmentTypeCode;

    @SerializedName("UserId")
    @DatabaseField(columnName = "UserID", dataType = DataType.LONG, canBeNull = false)
    public long userId;

    /**
     * Id of the owning action, indexed for per-action lookups and used by updateParent to find the
     * parent row.
     */
    @SerializedName("EntityId")
    @DatabaseField(columnName = "ActionID", dataType = DataType.STRING, canBeNull = false, index = true)
    public String actionId;

    @SerializedName("Name")
    @DatabaseField(columnName = "OriginalFileName", dataType = DataType.STRING, canBeNull = false)
    public String originalFileName;

    @SerializedName("Confidential")
    @DatabaseField(columnName = "IsConfidential", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isConfidential;

    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    @DatabaseField(columnName = "IsNew", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isNew;

    /**
     * Both timestamps start at the current time, which satisfies the non-null modifiedDateTime
     * column for a freshly built attachment.
     */
    public ActionAttachment(){
        createdDateTime = new Date();
        modifiedDateTime = new Date();
    }

    /**
     * Takes every value from the caller with no fallback to the current time, so a null
     * modifiedDateTime yields an object the table refuses to store; the UUID id and isDeleted
     * false still come from the field initialisers.
     */
    public ActionAttachment(String serverFilePath, String localPath, int mediaType, Date createdDateTime, Date modifiedDateTime,
                            long userId, String entityId, String originalFileName, boolean isNew){
        this.attachmentPath = serverFilePath;
        this.localPath = localPath;
        this.attachmentTypeCode = mediaType;
        this.createdDateTime = createdDateTime;
        this.modifiedDateTime = modifiedDateTime;
        this.userId = userId;
        this.actionId = entityId;
        this.originalFileName = originalFileName;
        this.isNew = isNew;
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
    public void setMediaType(int mediaType) {
        this.attachmentTypeCode = mediaType;
    }

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public String getAttachmentId() {
        return actionAttachmentId;
    }

    @Override
    public void setAttachmentId(String guid) {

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
    public void setOrigFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    /**
     * Returns the same field as getAttachmentType, just as getLocalFilePath mirrors getLocalPath,
     * so both interfaces read one stored value.
     */
    @Override
    public int getAttachmentTypeCode() {
        return attachmentTypeCode;
    }

    @Override
    public String getLocalFilePath() {
        return localPath;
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
     * A row still flagged isNew is deleted from the table and then its file is removed through
     * AttachmentService; otherwise the row is kept, flagged isDeleted, given the current
     * modification time and rewritten with createOrUpdate.
     */
    @Override
    public void delete() {
        if(this.isNew){
            ActionAttachmentHelper.getInstance().delete(this);
            AttachmentService.deleteAttachmentFile(this);
        }else{
            isDeleted = true;
            setModifiedDateTime(new Date());
            ActionAttachmentHelper.getInstance().createOrUpdate(this);
        }
    }

    /**
     * Unlike delete, this only sets the flag and saves: the modification time is left unchanged
     * and no file is touched.
     */
    @Override
    public void markAsDeleted(boolean deleted) {
        isDeleted = deleted;
        ActionAttachmentHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public void save() {
        ActionAttachmentHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public String getAttachmentClassName() {
        // Returns the simple class name, ActionAttachment, without the package.
        return ActionAttachment.class.getSimpleName();
    }

    @Override
    public Object getId() {
        return actionAttachmentId;
    }

    /**
     * Loads the owning Action by actionId, sets its modifiedDateTime to the given date or to now
     * when date is null, and updates it; nothing happens when actionId is null or no action has
     * that id.
     */
    @Override
    public void updateParent(Date date) {
        if(actionId != null){
            ActionHelper actionHelper = ActionHelper.getInstance();
            Action action = actionHelper.queryForId(actionId);
            if(action != null){
                action.modifiedDateTime = date != null ? date : new Date();
                actionHelper.update(action);
            }
        }
    }

    @Override
    public void setEntityId(String entityid) {
        this.actionId = entityid;
    }

    @Override
    public void setAttachmentPath(String path) {
        this.attachmentPath = path;
    }

    /**
     * Shows the original file name, so a list of attachments displays names; this is null if no
     * name was set.
     */
    @Override
    public String toString(){
        return originalFileName;
    }
}
