package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.interfaces.FileFolder;
import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Entity which represents a document hierarchy.
 * This entity has a 'tree' relation because it has a parent which is
 * a document hierarchy.
 */

@DatabaseTable(tableName = "DocumentFolder")
public class DocumentFolder extends EntityWithIndexes implements TreeNode, FileFolder {

    /**
     * The table name.
     */
    public static final String TABLE_NAME = "DocumentFolder";
    /**
     * The table annotation repeats the literal "DocumentFolder" rather than using TABLE_NAME. Keep
     * both in step when renaming.
     */
    public static final String COL_DOCUMENT_FOLDER_ID = "DocumentFolderID";
    public static final String COL_DOCUMENT_FOLDER_PARENT_ID = "DocumentFolderParentID";
    public static final String COL_DOCUMENT_FOLDER_NAME = "DocumentFolderName";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /* Columns
     * ============
     */

    /**
     * The document hierarchy's id.
     */
    @SerializedName(COL_DOCUMENT_FOLDER_ID)
    @DatabaseField(dataType = DataType.LONG, id = true, canBeNull = false, columnName = COL_DOCUMENT_FOLDER_ID)
    public long documentFolderId;

    /**
     * The parent's id to which this hierarchy is child.
     */
    @SerializedName(COL_DOCUMENT_FOLDER_PARENT_ID)
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = COL_DOCUMENT_FOLDER_PARENT_ID)
    public Long documentFolderParentId;

    /**
     * The document hierarchy's name.
     */
    @SerializedName(COL_DOCUMENT_FOLDER_NAME)
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_DOCUMENT_FOLDER_NAME)
    public String documentFolderName;

    /**
     * The group's id to which the document hierarchy is linked.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "GroupID")
    public Long groupID;

    /**
     * Not null. DATE_LONG stores epoch milliseconds.
     */
    @SerializedName(COL_MODIFIED_DATE_TIME)
    @DatabaseField(dataType = DataType.DATE_LONG, canBeNull = false, columnName = COL_MODIFIED_DATE_TIME)
    public Date modifiedDateTime;

    /**
     * Override methods
     */

    @Override
    public Object getParentId() {
        // Returns the boxed parent id, or null when no parent is stored. Tree code receives it as
        // an Object.
        return documentFolderParentId;
    }

    @Override
    public Object getId() {
        // Boxed from the primitive id, so this is never null.
        return documentFolderId;
    }

    @Override
    public int getType() {
        // Folders report type 0 and Documents report type 1.
        return 0;
    }

    @Override
    public Long getFileFolderID() {
        return documentFolderId;
    }

    @Override
    public String getFileFolderName() {
        return documentFolderName;
    }

    @Override
    public Date getApprovalDate() {
        // A folder keeps no approval or creation date, so both of these getters always return
        // null.
        return null;
    }

    @Override
    public Date getCreatedDate() {
        return null;
    }
}
