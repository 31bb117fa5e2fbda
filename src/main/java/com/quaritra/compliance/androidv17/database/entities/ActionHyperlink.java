/*
 * Stores a titled hyperlink attached to an action in the ActionHyperlinks table. It implements the
 * Hyperlink interface so shared code can edit, save and delete action links. The isNew flag
 * decides how delete works: a link still marked new loses its row, while any other link is
 * soft-deleted by setting isDeleted, stamping modifiedDateTime and writing the row back.
 * getHyperlinkType and getHyperlinkClassName tell callers that hold only the interface which kind
 * of owner the link belongs to.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.androidv17.interfaces.Hyperlink;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = ActionHyperlink.TABLE_NAME)
public class ActionHyperlink implements Hyperlink{
    public static final String TABLE_NAME = "ActionHyperlinks";
    public static final String COL_ID = "ActionHyperlinkID";
    public static final String COL_ACTION = "ActionID";
    public static final String COL_IS_DELETED = "IsDeleted";
    public static final String COL_CREATED_BY_USER = "UserID";

    /**
     * A random UUID is assigned at construction. Both getHyperlinkId and getId return it.
     */
    @SerializedName("Id")
    @DatabaseField(
            id = true,
            dataType = DataType.STRING,
            columnName = COL_ID,
            canBeNull = false)
    public String actionHyperlinkId = UUID.randomUUID().toString();

    /**
     * The owning action's ID, written by setOwnerEntityId. Its JSON key is the generic EntityId.
     */
    @SerializedName("EntityId")
    @DatabaseField(
            dataType = DataType.STRING,
            columnName = COL_ACTION,
            canBeNull = false)
    public String actionId;

    @DatabaseField(
            columnName = "Title",
            dataType = DataType.STRING,
            canBeNull = false)
    public String title;

    /**
     * The JSON key is Url while the column is Hyperlink; getHyperlink and setHyperlink read and
     * write it.
     */
    @SerializedName("Url")
    @DatabaseField(
            columnName = "Hyperlink",
            dataType = DataType.STRING,
            canBeNull = false)
    public String hyperlink;

    @SerializedName(value = "Confidential")
    @DatabaseField(
            columnName = "IsConfidential",
            dataType = DataType.BOOLEAN,
            canBeNull = false)
    public boolean isConfidential;

    /**
     * Written by setCreatedUser. The JSON key is UserId while the column is UserID.
     */
    @SerializedName(value = "UserId")
    @DatabaseField(
            columnName = COL_CREATED_BY_USER,
            dataType = DataType.LONG,
            canBeNull = false)
    public long createdByUserId;

    // Local-only flag, not serialized
    @DatabaseField(
            dataType = DataType.BOOLEAN,
            columnName = "IsNew",
            canBeNull = false)
    public boolean isNew;

    @DatabaseField(
            columnName = "CreatedDateTime",
            dataType = DataType.DATE_LONG)
    public Date createdDateTime = new Date();

    /**
     * Starts at construction time and is restamped by delete when the link is soft-deleted.
     */
    @DatabaseField(
            columnName = "ModifiedDateTime",
            dataType = DataType.DATE_LONG,
            canBeNull = false)
    public Date modifiedDateTime = new Date();

    /**
     * Soft-delete marker set by delete or markAsDeleted. markAsDeleted only changes the field and
     * writes nothing, so save has to follow it for the change to reach the table.
     */
    @DatabaseField(dataType = DataType.BOOLEAN, columnName = COL_IS_DELETED, defaultValue = "0")
    public boolean isDeleted;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getHyperlink() {
        return hyperlink;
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

    @Override
    public void delete() {
        // Unsynced links are removed outright; synced ones are soft-deleted
        if (isNew) {
            ActionHyperlinkHelper.getInstance().delete(this);
        } else {
            // The flag and timestamp are set before the write so the stored row carries both.
            isDeleted = true;
            setModifiedDateTime(new Date());
            ActionHyperlinkHelper.getInstance().createOrUpdate(this);
        }
    }

    @Override
    public void markAsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public void save() {
        ActionHyperlinkHelper.getInstance().createOrUpdate(this);
    }

    /**
     * Returns the simple name "ActionHyperlink", so callers holding only the interface can tell
     * which link table an object comes from.
     */
    @Override
    public String getHyperlinkClassName() {
        return ActionHyperlink.class.getSimpleName();
    }

    @Override
    public HyperlinkType getHyperlinkType() {
        return HyperlinkType.ACTION;
    }

    @Override
    public void setOwnerEntityId(String ownerId) {
        this.actionId = ownerId;
    }

    @Override
    public void setCreatedUser(long userId) {
        this.createdByUserId = userId;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public String getHyperlinkId() {
        return actionHyperlinkId;
    }

    /**
     * Returns the same UUID string as getHyperlinkId, typed as Object for the interface.
     */
    @Override
    public Object getId() {
        return actionHyperlinkId;
    }

    /**
     * String conversion shows the title, or null if no title has been set.
     */
    @Override
    public String toString() {
        return title;
    }
}
