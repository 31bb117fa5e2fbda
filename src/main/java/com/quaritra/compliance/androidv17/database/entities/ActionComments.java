/*
 * Stores one comment attached to an action as a row of the ActionComments table through ORMLite,
 * and exposes it through UniversalComment so code written against that interface can read and edit
 * it without knowing the concrete table. The owner of a comment is the action whose ID sits in
 * actionId, reached through getOwnerId and setOwnerId. A new instance gets a random UUID key and a
 * creation time at construction. Callers then fill note, log time, user, modified time and edited
 * flag through the setters and call save, which hands the object to the comments helper singleton.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.androidv17.interfaces.UniversalComment;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = ActionComments.TABLE_NAME)
public class ActionComments extends EntityWithIndexes implements UniversalComment {

    public static final String TABLE_NAME = "ActionComments";
    /**
     * The column names are constants so the annotations and the SerializedName keys share one
     * spelling; COL_ID, COL_USER, COL_ACTION and COL_IS_EDITED double as JSON keys.
     */
    public static final String COL_ID = "ActionCommentID";
    public static final String COL_ACTION = "ActionID";
    public static final String COL_USER = "UserID";
    public static final String COL_IS_EDITED = "IsEdited";

    /**
     * Each new object starts with a fresh random UUID string, so a comment made on the device has
     * a key before it is ever saved; a row loaded by ORMLite overwrites it with the stored value.
     */
    @SerializedName(value = COL_ID)
    @DatabaseField(id = true, dataType = DataType.STRING, columnName = COL_ID, canBeNull = false)
    public String actionCommentId = UUID.randomUUID().toString();

    // region UniversalComment

    @Override
    public String getId() {
        return actionCommentId;
    }

    /**
     * The owner is always the action held in actionId, the same field setOwnerId writes.
     */
    @Override
    public String getOwnerId() {
        return actionId;
    }

    /**
     * Stored as epoch milliseconds (DATE_LONG) and defaulted to the moment the object is built; no
     * setter here changes it.
     */
    @DatabaseField(
            columnName = "CreatedDateTime",
            dataType = DataType.DATE_LONG)
    public Date createdDateTime = new Date();

    /**
     * This field has no SerializedName, so Gson maps it from a key named note.
     */
    @DatabaseField(
            columnName = "Note",
            dataType = DataType.STRING,
            canBeNull = false)
    public String note;

    /**
     * Like note and modifiedDateTime, this field starts null but its column is NOT NULL, so its
     * setter must run before save.
     */
    @DatabaseField(
            columnName = "LogDateTime",
            dataType = DataType.DATE_LONG,
            canBeNull = false)
    public Date logDateTime;

    /**
     * The field is indexed like actionId. Because it is a primitive, it reads as 0 until set.
     */
    @SerializedName(value = COL_USER)
    @DatabaseField(
            columnName = COL_USER,
            dataType = DataType.LONG,
            canBeNull = false,
            index = true)
    public long userId;


    @SerializedName(value = COL_ACTION)
    @DatabaseField(
            dataType = DataType.STRING,
            columnName = COL_ACTION,
            canBeNull = false,
            index = true)
    public String actionId;

    @DatabaseField(
            columnName = "ModifiedDateTime",
            dataType = DataType.DATE_LONG,
            canBeNull = false)
    public Date modifiedDateTime;

    @SerializedName(value = COL_IS_EDITED)
    @DatabaseField(
            columnName = COL_IS_EDITED,
            dataType = DataType.BOOLEAN,
            canBeNull = false)
    public boolean isEdited;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "IsDeleted", defaultValue = "0")
    public boolean isDeleted;

    @Override
    public Date getCreateDateTime() {
        return createdDateTime;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public Date getLogDateTime() {
        return logDateTime;
    }

    /**
     * The primitive field is autoboxed to Long, so this never returns null.
     */
    @Override
    public Long getUserId() {
        return userId;
    }

    @Override
    public Boolean getIsEdited() {
        return isEdited;
    }

    @Override
    public void setOwnerId(String actionId) {
        this.actionId = actionId;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public void setLogDateTime(Date logDateTime) {
        this.logDateTime = logDateTime;
    }

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void setModifiedDateTime(Date modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws
     * NullPointerException.
     */
    @Override
    public void setIsEdited(Boolean isEdited) {
        this.isEdited = isEdited;
    }

    /**
     * Passes this object to the helper singleton's createOrUpdate; since the key is assigned at
     * construction, the entity always carries an ID when it reaches that call.
     */
    @Override
    public void save() {
        ActionHistoryCommentsHelper.getInstance().createOrUpdate(this);
    }

    // endregion
}
