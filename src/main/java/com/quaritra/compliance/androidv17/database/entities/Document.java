package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.utils.Attachable;
import com.quaritra.compliance.androidv17.interfaces.FileFolder;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Ids come from the data (generatedId = false). Six columns are indexed: GroupID, AuditID,
 * AuditeeID, CompanyID, DocumentFolderID and DocumentTypeID. So getDisableIndexesQuery yields six
 * drop statements.
 */
@DatabaseTable(tableName = Document.TABLE_NAME)
public class Document extends EntityWithIndexes implements Attachable, FileFolder {

    /**
     * Used by the table annotation. Constants marked with SerializedName also serve as JSON keys,
     * so a rename changes both.
     */
    public static final String TABLE_NAME = "Document";
    public static final String COL_ID = "DocumentID";
    public static final String COL_AUDITEE_ID = "AuditeeID";
    public static final String COL_ONLINE_DOCUMENT = "OnlineDocument";
    public static final String COL_DOCUMENT_FOLDER_ID = "DocumentFolderID";
    public static final String COL_IS_HYPERLINK = "IsHyperlink";
    public static final String COL_HYPERLINK_URL = "HyperlinkUrl";
    public static final String COL_DOCUMENT_PATH = "DocumentPath";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    public static final String COL_LOCAL_FILE_PATH = "LocalFilePath";
    public static final String COL_IS_NEW = "IsNew";
    public static final String COL_IS_DELETED = "IsDeleted";

    /* Columns
     * ============
     */

    /**
     * The document's id.
     */
    @SerializedName(COL_ID)
    @DatabaseField(dataType = DataType.LONG, generatedId = false, id = true, canBeNull = false, columnName = COL_ID)
    public long documentId;

    /**
     * The group's id to which this item is visible.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, index = true, columnName = "GroupID")
    public Long groupId;

    /**
     * The user id that has created the document.
     */
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = "CreatedByUserID")
    public long createdByUserId;

    /**
     * The user id that has last updated the document.
     */
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = "UpdatedBy")
    public long updatedBy;

    /**
     * The audit's id to which the document is linked.
     */
    @DatabaseField(dataType = DataType.STRING, index = true, columnName = "AuditID")
    public String auditId;

    /**
     * Kept as a string, like auditId, while companyId is numeric.
     */
    @SerializedName(COL_AUDITEE_ID)
    @DatabaseField(dataType = DataType.STRING, index = true, columnName = COL_AUDITEE_ID)
    public String auditeeId;

    /**
     * The company's id to which the document is linked.
     */
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, index = true, columnName = "CompanyID")
    public long companyId;

    /**
     * The document name.
     */
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "DocumentName")
    public String documentName;

    /**
     * The document version
     */
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = "DocumentVersion")
    public long documentVersion;

    /**
     * The document hierarchy id to which the document is attached to.
     */
    @SerializedName(COL_DOCUMENT_FOLDER_ID)
    @DatabaseField(dataType = DataType.LONG_OBJ, index = true, columnName = COL_DOCUMENT_FOLDER_ID)
    public Long documentFolderId;

    /**
     * Define if the document points to an online document or not.
     */
    @SerializedName(COL_ONLINE_DOCUMENT)
    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = COL_ONLINE_DOCUMENT)
    public boolean onlineDocument;

    /**
     * Define if the document is a hyperlink or not.
     */
    @SerializedName(COL_IS_HYPERLINK)
    @DatabaseField(dataType = DataType.BOOLEAN, canBeNull = false, columnName = COL_IS_HYPERLINK)
    public boolean isHyperlink;

    /**
     * Nullable, unlike the isHyperlink flag.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = COL_HYPERLINK_URL)
    public String hyperlinkUrl;

    /**
     * The document type id to which this document is linked.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, index = true, columnName = "DocumentTypeID")
    public Long documentTypeId;

    /**
     * The url to which the document exists on the server.
     */
    @SerializedName(COL_DOCUMENT_PATH)
    @DatabaseField(dataType = DataType.STRING, columnName = COL_DOCUMENT_PATH)
    public String documentPath;

    /**
     * Nullable. getApprovalDate passes a null straight through to callers.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "ApprovalDate")
    public Date approvalDate;

    /**
     * No canBeNull=false, but the field is a primitive boolean, so the object always holds true or
     * false.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "IsAttachment")
    public boolean isAttachment;

    /**
     * The document's status.
     */
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = "Status")
    public long status;

    /**
     * The document's owner.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "DocumentOwner")
    public Long documentOwner;

    @SerializedName(COL_MODIFIED_DATE_TIME)
    @DatabaseField(dataType = DataType.DATE_LONG, canBeNull = false, columnName = COL_MODIFIED_DATE_TIME)
    public Date modifiedDateTime;

    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "CreatedDateTime")
    public Date createdDateTime;

    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "UniqueID")
    public Long uniqueId;

    @DatabaseField(dataType = DataType.STRING, columnName = "UploadedFileID")
    public String uploadedFileId;

    /**
     * The column default is 0, which is false.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = COL_IS_NEW, defaultValue = "0")
    public boolean isNew;

    /**
     * Unlike DefaultAction.isDeleted, this column has no default and no not-null rule.
     */
    @SerializedName(COL_IS_DELETED)
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = COL_IS_DELETED)
    public boolean isDeleted;

    @DatabaseField(dataType = DataType.STRING, columnName = COL_LOCAL_FILE_PATH)
    public String localFilePath;

    /**
     * Field used to detect that a document needs to be deleted or not.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "NeedToDelete")
    public boolean needToDelete;

    /**
     * Boxed, so it has three states: true, false, and null when it was never set.
     */
    @DatabaseField(dataType = DataType.BOOLEAN_OBJ, columnName = "IsSync")
    public Boolean isSync;

    /**
     * Override methods
     */

    @Override
    public String getServerPath() {
        return documentPath;
    }

    @Override
    public void setServerPath(String serverPath) {
        uploadedFileId = serverPath;
    }

    @Override
    public String getLocalPath() {
        return localFilePath;
    }

    @Override
    public void setLocalPath(String localPath) {
        this.localFilePath = localPath;
    }

    /**
     * A Document always reports attachment type 0.
     */
    @Override
    public int getAttachmentType() {
        return 0;
    }

    /**
     * Boxes the primitive id, so this never returns null.
     */
    @Override
    public Long getFileFolderID() {
        return documentId;
    }

    @Override
    public String getFileFolderName() {
        return documentName;
    }

    /**
     * May return null, because CreatedDateTime is nullable.
     */
    @Override
    public Date getCreatedDate() {
        return createdDateTime;
    }

    @Override
    public Date getApprovalDate() {
        return approvalDate;
    }

    /**
     * Documents report type 1 and DocumentFolder reports 0, so a FileFolder's type separates the
     * two.
     */
    @Override
    public int getType() {
        return 1;
    }
}
