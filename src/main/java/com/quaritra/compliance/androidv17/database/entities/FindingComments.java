/*
 * Maps one comment on a finding to a row of FindingComments and implements UniversalComment, so
 * code written against that interface can read the note, author, times and owning finding id. The
 * constructor stamps the created and modified times, and a random UUID becomes the primary key.
 * save then writes the comment through FindingCommentsHelper's createOrUpdate. The edited flag is
 * not stored: getIsEdited returns null and setIsEdited ignores its argument.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.helpers.FindingCommentsHelper;
import com.quaritra.compliance.androidv17.interfaces.UniversalComment;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Represents a finding comment
 */

@DatabaseTable(tableName = FindingComments.TABLE_NAME)
public class FindingComments implements UniversalComment {
	public static final String TABLE_NAME = "FindingComments";
	/**
	 * Not static, but as a final String set to a constant it is a compile-time constant, which is
	 * why the annotation on findingCommentID can use it.
	 */
	public final String COL_ID = "FindingCommentID";
	public static final String COL_USER = "UserID";
	public static final String COL_FINDING_ID = "FindingID";

	@DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false)
	public long userID;

	/**
	 * Like note and findingId, this is not set by the constructor although its column is NOT NULL.
	 * A caller must set all three before save, or the insert fails.
	 */
	@DatabaseField(columnName = "LogDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
	public Date logDateTime;

	@DatabaseField(columnName = "Note", dataType = DataType.STRING, canBeNull = false)
	public String note;

	@DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean isDeleted;

	@DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
	public java.util.Date modifiedDateTime;

	@DatabaseField(columnName = "CreatedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
	public java.util.Date createdDateTime;

	/**
	 * A random UUID string made at construction serves as the primary key, so createOrUpdate can
	 * tell a new comment from a stored one.
	 */
	@DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
	public String findingCommentID = UUID.randomUUID().toString();

	/**
	 * The only field with a Gson name, mapped to the key "FindingID"; the other fields keep their
	 * Java names in JSON.
	 */
	@SerializedName("FindingID")
	@DatabaseField(columnName = COL_FINDING_ID, dataType = DataType.STRING, canBeNull = false)
	public String findingId;

	/**
	 * Constructor
	 */
	public FindingComments() {
		// Fills both NOT NULL timestamp columns with the construction time.
		this.createdDateTime = new Date();
		this.modifiedDateTime = new Date();
	}

	@Override
	public void save() {
		FindingCommentsHelper helper = FindingCommentsHelper.getInstance();
		// createOrUpdate matches on the findingCommentID key, so saving the same object twice
		// updates the row rather than adding a second one.
		helper.createOrUpdate(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.quaritra.compliance.androidv17.interfaces.UniversalComment#getOwnerId
	 * ()
	 */
	@Override
	public String getOwnerId() {
		return this.findingId;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.quaritra.compliance.androidv17.interfaces.UniversalComment#getNote()
	 */
	@Override
	public String getNote() {
		return this.note;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.quaritra.compliance.androidv17.interfaces.UniversalComment#
	 * getLogDateTime()
	 */
	@Override
	public Date getLogDateTime() {
		return this.logDateTime;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.quaritra.compliance.androidv17.interfaces.UniversalComment#getUserId
	 * ()
	 */
	@Override
	public Long getUserId() {
		// Autoboxes the primitive userID, so the result is never null.
		return this.userID;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.quaritra.compliance.androidv17.interfaces.UniversalComment#
	 * getId()
	 */
	@Override
	public String getId() {
		return this.findingCommentID;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.quaritra.compliance.androidv17.interfaces.UniversalComment#setOwnerId
	 * (java.lang.String)
	 */
	@Override
	public void setOwnerId(String ownerId) {
		this.findingId = ownerId;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.quaritra.compliance.androidv17.interfaces.UniversalComment#
	 * getCreateDateTime()
	 */
	@Override
	public Date getCreateDateTime() {
		return this.createdDateTime;
	}

	@Override
	public Boolean getIsEdited() {
		return null;
	}

	/**
	 * setNote
	 *
	 * @param s
	 */
	public void setNote(String s) {
		this.note = s;
	}

	/**
	 * setLogDateTime
	 *
	 * @param date
	 */
	public void setLogDateTime(Date date) {
		this.logDateTime = date;
	}

	/**
	 * setUserId
	 *
	 * @param userId
	 */
	public void setUserId(long userId) {
		this.userID = userId;
	}

	/**
	 * setModifiedDateTime
	 *
	 * @param date
	 */
	public void setModifiedDateTime(Date date) {
		this.modifiedDateTime = date;
	}

	/**
	 * @param b
	 */
	public void setIsEdited(Boolean b) {
		// No-op
	}
}
