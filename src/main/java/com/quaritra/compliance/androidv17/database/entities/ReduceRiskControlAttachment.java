/*
 * Stores one file attached to a ReduceRiskControl, as both an ORMLite row and a Gson-mapped JSON
 * object. It implements Attachable and MediaAttach so that generic attachment code can read paths
 * and trigger persistence. Each new instance gets a random UUID as its primary key. save,
 * markAsDeleted and delete write at once through the ReduceRiskControlAttachmentHelper singleton.
 * delete hard-deletes attachments that were never synced, together with their local file, and only
 * soft-deletes synced ones. updateParent stamps the owning control's modified time.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.database.utils.Attachable;
import com.quaritra.compliance.androidv17.interfaces.MediaAttach;
import com.quaritra.compliance.androidv17.services.AttachmentService;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = ReduceRiskControlAttachment.TABLE_NAME)
public class ReduceRiskControlAttachment extends EntityWithIndexes implements Attachable, MediaAttach {
    public static final String TABLE_NAME = "ReduceRiskControlAttachment";
    //region column names
    public static final String COL_REDUCE_RISK_CONTROL_ATTACHMENT = "ReduceRiskControlAttachmentID";
    public static final String COL_REDUCE_RISK_CONTROL = "ReduceRiskControlID";
    public static final String COL_IS_DELETED = "IsDeleted";
    /**
     * The UploadedFileID column holds attachmentPath, the server path, which is "Path" in JSON.
     */
    public static final String COL_UPLOADED_FILE_ID = "UploadedFileID";
    //endregion

    /**
     * Id of file.
     */
    @SerializedName("Id")
    @DatabaseField(columnName = COL_REDUCE_RISK_CONTROL_ATTACHMENT, dataType = DataType.STRING, id = true, canBeNull = false)
    public String reduceRiskControlAttachmentId = UUID.randomUUID().toString();

    /**
     * Server Path of the file
     */
    @SerializedName("Path")
    @DatabaseField(columnName = COL_UPLOADED_FILE_ID, dataType = DataType.STRING)
    public String attachmentPath;

    /**
     * This is a required integer type code; setMediaType writes it, and getAttachmentTypeCode and
     * getAttachmentType both return it.
     */
    @SerializedName("Type")
    @DatabaseField(columnName = "AttachmentTypeCode", dataType = DataType.INTEGER, canBeNull = false)
    public int attachmentTypeCode;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
    /**
     * The field name is capitalized, while its JSON name is "Confidential"; it defaults to false.
     */
    @SerializedName("Confidential")
    @DatabaseField(columnName = "IsConfidential", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean IsConfidential;

    /**
     * userId is a required column; it is set through the constructor or setUserId.
     */
    @SerializedName("UserId")
    @DatabaseField(columnName = "UserID", dataType = DataType.LONG, canBeNull = false)
    public long userId;

    /**
     * ReduceRiskControlID
     */
    @DatabaseField(columnName = COL_REDUCE_RISK_CONTROL, dataType = DataType.STRING)
    @SerializedName("EntityId")
    public String reduceRiskControlId;

    /**
     * Original File Name of the file
     */
    @SerializedName("Name")
    @DatabaseField(columnName = "OriginalFileName", dataType = DataType.STRING)
    public String originalFileName;

    /**
     * If this attachment is created offline and haven't been synced
     */
    @DatabaseField(columnName = "IsNew", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isNew;

    /**
     * Path to file on device
     */
    @DatabaseField(columnName = "LocalFilePath", dataType = DataType.STRING)
    public String localPath;

    @SerializedName("IsDeleted")
    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isDeleted;

    /**
     * Both timestamps are set to the current time, and the ID comes from the UUID field
     * initializer.
     */
    public ReduceRiskControlAttachment() {
        createdDateTime = new Date();
        modifiedDateTime = new Date();
    }

    /**
     * The dates are taken as given and may be null. isDeleted and IsConfidential stay false, and
     * the ID is still a fresh random UUID.
     */
    public ReduceRiskControlAttachment(String attachmentPath, String localPath, int attachmentType, Date createdDateTime, Date modifiedDateTime, long userId, String reduceRiskControlId, String originalFileName, boolean isNew) {
        this.attachmentPath = attachmentPath;
        this.attachmentTypeCode = attachmentType;
        this.createdDateTime = createdDateTime;
        this.modifiedDateTime = modifiedDateTime;
        this.userId = userId;
        this.reduceRiskControlId = reduceRiskControlId;
        this.originalFileName = originalFileName;
        this.isNew = isNew;
        this.localPath = localPath;
    }

    /**
     * getServerPath, setServerPath and setAttachmentPath all work on the same attachmentPath
     * field.
     */
    @Override
    public String getServerPath() {
        return attachmentPath;
    }

    @Override
    public void setServerPath(String serverPath) {
        this.attachmentPath = serverPath;
    }

    @Override
    public void setLocalPath(String localPath) {
        this.localPath = localPath;

    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public String getOriginalFileName() {
        return originalFileName;
    }

    @Override
    public void setOrigFileName(String originalFileName) {
        this.originalFileName = originalFileName;
    }

    @Override
    public int getAttachmentTypeCode() {
        return attachmentTypeCode;
    }

    /**
     * This returns the same localPath as getLocalPath.
     */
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
     * This writes to the database immediately but, unlike delete, leaves modifiedDateTime
     * unchanged.
     */
    @Override
    public void markAsDeleted(boolean deleted) {
        this.isDeleted = deleted;
        ReduceRiskControlAttachmentHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public void delete() {
        // An unsynced attachment has nothing on the server, so both its row and its file are
        // removed.
        if (isNew) {
            ReduceRiskControlAttachmentHelper.getInstance().delete(this);
            AttachmentService.deleteAttachmentFile(this);
        } else {
            // A synced attachment keeps its row, with isDeleted set and a fresh modified time.
            this.isDeleted = true;
            setModifiedDateTime(new Date());
            ReduceRiskControlAttachmentHelper.getInstance().createOrUpdate(this);
        }
    }

    @Override
    public String toString() {
        return originalFileName;
    }

    /**
     * createOrUpdate inserts or overwrites the row keyed by reduceRiskControlAttachmentId.
     */
    @Override
    public void save() {
        ReduceRiskControlAttachmentHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public String getAttachmentClassName() {
        // This returns the fixed string "ReduceRiskControlAttachment".
        return ReduceRiskControlAttachment.class.getSimpleName();
    }

    /**
     * Nothing happens if there is no parent ID or no matching control. Otherwise a null date
     * becomes now; for example, updateParent(null) at 10:00 sets the parent's modifiedDateTime to
     * 10:00.
     */
    @Override
    public void updateParent(Date modifiedDate) {
        if (reduceRiskControlId != null) {
            ReduceRiskControlHelper controlHelper = ReduceRiskControlHelper.getInstance();
            ReduceRiskControl parent = controlHelper.queryForId(reduceRiskControlId);
            if (parent != null) {
                modifiedDate = (modifiedDate == null ? new Date() : modifiedDate);
                parent.modifiedDateTime = modifiedDate;
                controlHelper.update(parent);
            }
        }
    }

    @Override
    public void setEntityId(String id) {
        this.reduceRiskControlId = id;
    }

    @Override
    public String getAttachmentId() {
        return reduceRiskControlAttachmentId;
    }

    /**
     * Replacing the UUID changes the primary key, so a later save targets the row with the new ID.
     */
    @Override
    public void setAttachmentId(String id) {
        this.reduceRiskControlAttachmentId = id;
    }

    @Override
    public void setAttachmentPath(String path) {
        this.attachmentPath = path;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void setMediaType(int type) {
        this.attachmentTypeCode = type;
    }

    /**
     * getId returns the same string as getAttachmentId.
     */
    @Override
    public Object getId() {
        return reduceRiskControlAttachmentId;
    }

    @Override
    public int getAttachmentType() {
        return attachmentTypeCode;
    }
}
