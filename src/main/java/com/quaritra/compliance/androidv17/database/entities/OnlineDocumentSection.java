/*
 * Persists one section of an online document: its place in the document (DocumentID plus Seq),
 * title, status, draft and approved text, and optional group and auditee links. It also keeps
 * created and modified audit fields. Deletion is recorded in the IsDeleted flag column. The two
 * public constants give query code the document and sequence column names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "OnlineDocumentSection")
public class OnlineDocumentSection extends EntityWithIndexes {

    /**
     * These match the DocumentID and Seq literals in the annotations below. Changing one without
     * the other breaks queries built from the constants.
     */
    public static final String COL_DOCUMENT_ID = "DocumentID";
    public static final String COL_SEQ = "Seq";

    @DatabaseField(columnName = "OnlineDocumentSectionID", dataType = DataType.STRING, canBeNull = false, id = true)
    public String onlineDocumentSectionId;

    /**
     * Indexed because rows are filtered by document, and a section cannot exist without a document
     * ID.
     */
    @DatabaseField(columnName = "DocumentID", dataType = DataType.LONG, canBeNull = false, index = true)
    public long documentId;

    @DatabaseField(columnName = "Seq", dataType = DataType.LONG, canBeNull = false)
    public long seq;

    @DatabaseField(columnName = "Title", dataType = DataType.STRING, canBeNull = false)
    public String title;

    /**
     * Boxed Long so a section with no group is stored as NULL instead of 0. AuditeeTypeID below
     * follows the same rule.
     */
    @DatabaseField(columnName = "GroupID", dataType = DataType.LONG_OBJ, index = true)
    public Long groupId;

    @DatabaseField(columnName = "Status", dataType = DataType.LONG, canBeNull = false)
    public long status;

    @DatabaseField(columnName = "DraftText", dataType = DataType.STRING)
    public String draftText;

    @DatabaseField(columnName = "ApprovedText", dataType = DataType.STRING)
    public String approvedText;

    @DatabaseField(columnName = "AuditeeID", dataType = DataType.STRING, index = true)
    public String auditeeId;

    @DatabaseField(columnName = "AuditeeTypeID", dataType = DataType.LONG_OBJ, index = true)
    public Long auditeeTypeId;

    @DatabaseField(columnName = "Reference", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean reference;

    /**
     * DATE_LONG stores the time as epoch milliseconds. CreatedDateTime may be null, but
     * ModifiedDateTime must be set before saving.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "CreatedByUserID", dataType = DataType.LONG, canBeNull = false)
    public long createdByUserId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "UpdatedByUserID", dataType = DataType.LONG, canBeNull = false)
    public long updatedByUserId;

    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isDeleted;
}
