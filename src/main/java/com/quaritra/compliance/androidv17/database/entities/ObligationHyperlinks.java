/*
 * Maps an obligation hyperlink row to an ORMLite table and to JSON, and exposes it through the
 * Hyperlink interface. Shared code can then read and edit title, address, deleted state,
 * modification time and creating user without knowing the concrete class. The interface setters
 * write straight into the annotated fields, so a change reaches the database only when a DAO later
 * stores this object.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.interfaces.Hyperlink;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import static com.j256.ormlite.field.DataType.*;

@DatabaseTable(tableName = ObligationHyperlinks.TABLE_NAME)
public class ObligationHyperlinks implements Hyperlink {
    public static final String TABLE_NAME = "ObligationHyperlinks";
    public static final String COL_OBLIGATION = "ObligationID";
    private static final String COL_USER_ID = "UserID";
    private static final String COL_TITLE = "Title";
    private static final String COL_HYPERLINK = "Hyperlink";
    private static final String COL_IS_DELETED = "IsDeleted";
    private static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    private static final String COL_CREATED_DATE_TIME = "CreatedDateTime";
    public static final String COL_OBLIGATION_HYPERLINK = "ObligationHyperlinkID";

    /**
     * The string primary key is caller-supplied and is returned by both getHyperlinkId and getId.
     */
    @DatabaseField(id = true, columnName = COL_OBLIGATION_HYPERLINK, dataType = STRING, canBeNull = false)
    @SerializedName(COL_OBLIGATION_HYPERLINK)
    public String obligationHyperlinkId;

    @DatabaseField(columnName = COL_USER_ID, dataType = LONG, canBeNull = false)
    @SerializedName(COL_USER_ID)
    public long userId;

    @DatabaseField(columnName = COL_OBLIGATION, dataType = STRING)
    @SerializedName(COL_OBLIGATION)
    public String obligationId;

    @DatabaseField(columnName = COL_TITLE, dataType = STRING)
    @SerializedName(COL_TITLE)
    public String title;

    @DatabaseField(columnName = COL_HYPERLINK, dataType = STRING)
    @SerializedName(COL_HYPERLINK)
    public String hyperlink;

    @DatabaseField(columnName = COL_IS_DELETED, dataType = BOOLEAN, canBeNull = false)
    @SerializedName(COL_IS_DELETED)
    public boolean isDeleted;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DATE_LONG)
    @SerializedName(COL_MODIFIED_DATE_TIME)
    public Date modifiedDateTime;

    @DatabaseField(columnName = COL_CREATED_DATE_TIME, dataType = DATE_LONG)
    @SerializedName(COL_CREATED_DATE_TIME)
    public Date createdDateTime;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getHyperlink() {
        return hyperlink;
    }

    @Override
    public void delete() {

    }

    @Override
    public void save() {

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
    public void setModifiedDateTime(Date date) {
        modifiedDateTime = date;
    }

    @Override
    public void markAsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public String getHyperlinkClassName() {
        // Returns "ObligationHyperlinks", taken from the class itself, so renaming the class
        // changes this value.
        return ObligationHyperlinks.class.getSimpleName();
    }

    @Override
    public HyperlinkType getHyperlinkType() {
        // Always OBLIGATION, the constant that marks which owner type this hyperlink belongs to.
        return HyperlinkType.OBLIGATION;
    }

    @Override
    public void setIsNew(boolean isNew) {

    }

    @Override
    public void setCreatedUser(long loggedInUserId) {
        // The logged-in user's ID is stored as the creating user in the non-null UserID column.
        userId = loggedInUserId;
    }

    @Override
    public void setOwnerEntityId(String id) {

    }

    @Override
    public String getHyperlinkId() {
        return obligationHyperlinkId;
    }

    @Override
    public Object getId() {
        // Returns the same String key as getHyperlinkId, typed as Object.
        return obligationHyperlinkId;
    }

    @Override
    public String toString() {
        // Returns the title alone, which is null when no title is set.
        return title;
    }
}
