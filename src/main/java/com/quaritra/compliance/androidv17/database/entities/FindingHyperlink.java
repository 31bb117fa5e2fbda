/*
 * Maps one hyperlink attached to a finding to a row of FindingHyperlinks and implements Hyperlink,
 * so link code can read, edit and delete it; getHyperlinkType reports the owner kind as FINDING.
 * The id is a UUID made at construction, and both timestamps start at construction time. delete
 * either removes the row through FindingHyperlinkHelper or, for a link that is not new, sets
 * isDeleted, refreshes the modified time and saves. markAsDeleted on its own only changes the
 * field, so save must follow for the change to persist.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.helpers.FindingHyperlinkHelper;
import com.quaritra.compliance.androidv17.interfaces.Hyperlink;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Represents a logging database finding Hyperlinks row
 */
@DatabaseTable(tableName = FindingHyperlink.TABLE_NAME)
public class FindingHyperlink implements Hyperlink {
	public static final String TABLE_NAME = "FindingHyperlinks";
	public static final String COL_ID = "FindingHyperlinkID";
	public static final String COL_FINDING = "FindingID";
	public static final String COL_IS_DELETED = "IsDeleted";

	@SerializedName(value = "Id")
	@DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
	public String findingHyperlinkID = UUID.randomUUID().toString();

	/**
	 * Nullable in the table, so a link can be stored before setOwnerEntityId assigns its finding.
	 */
	@SerializedName(value = "EntityId")
	@DatabaseField(columnName = COL_FINDING, dataType = DataType.STRING, canBeNull = true)
	public String findingID;

	/**
	 * Both timestamps may be null in the table, unlike in the other finding entities here. They
	 * still default to construction time.
	 */
	@DatabaseField(columnName = "CreatedDateTime", canBeNull = true, dataType = DataType.DATE_LONG)
	public java.util.Date createdDateTime = new java.util.Date();

	@DatabaseField(columnName = "ModifiedDateTime", canBeNull = true, dataType = DataType.DATE_LONG)
	public java.util.Date modifiedDateTime = new java.util.Date();

	@SerializedName(value = "Url")
	@DatabaseField(columnName = "Hyperlink", canBeNull = false, dataType = DataType.STRING)
	public String hyperlink;

	/**
	 * Title has no Gson name, so JSON carries it as "title" while the column is "Title".
	 */
	@DatabaseField(columnName = "Title", canBeNull = false, dataType = DataType.STRING)
	public String title;

	@SerializedName(value = "Confidential")
	@DatabaseField(columnName = "IsConfidential", canBeNull = false, dataType = DataType.BOOLEAN)
	public boolean isConfidential;

	@DatabaseField(columnName = COL_IS_DELETED, canBeNull = false, dataType = DataType.BOOLEAN)
	public boolean isDeleted;

	/**
	 * A primitive boolean, so isNew starts as false. A link never passed through setIsNew is
	 * soft-deleted by delete, not removed.
	 */
	@DatabaseField(columnName = "IsNew", canBeNull = false, dataType = DataType.BOOLEAN)
	public boolean isNew;

	@SerializedName(value = "UserId")
	@DatabaseField(columnName = "UserID", canBeNull = false, dataType = DataType.LONG)
	public long userID;

	/*
	 * (non-Javadoc)
	 *
	 * @see com.quaritra.compliance.androidv17.interfaces.Hyperlink#getTitle()
	 */
	@Override
	public String getTitle() {
		return this.title;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.quaritra.compliance.androidv17.interfaces.Hyperlink#getHyperlink()
	 */
	@Override
	public String getHyperlink() {
		return this.hyperlink;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.quaritra.compliance.androidv17.interfaces.Hyperlink#setTitle(java.lang
	 * .String)
	 */
	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.quaritra.compliance.androidv17.interfaces.Hyperlink#setHyperlink(java.
	 * lang .String)
	 */
	@Override
	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}

	@Override
	public String toString() {
		return this.title;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.quaritra.compliance.androidv17.interfaces.Hyperlink#
	 * setModifiedDateTime (java.util.Date)
	 */
	@Override
	public void setModifiedDateTime(java.util.Date date) {
		this.modifiedDateTime = date;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.quaritra.compliance.androidv17.interfaces.Hyperlink#delete()
	 */
	@Override
	public void delete() {
		// A link flagged new is removed from the table. No file is involved, unlike
		// FindingAttachment.delete.
		if (this.isNew) {
			FindingHyperlinkHelper.getInstance().delete(this);
		} else {
			// The flag and time are set in memory first and then written in one createOrUpdate
			// call. Without save, the row would stay unchanged.
			this.markAsDeleted(true);
			this.setModifiedDateTime(new Date());
			this.save();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.quaritra.compliance.androidv17.interfaces.Hyperlink#
	 * markAsDeleted(boolean)
	 */
	@Override
	public void markAsDeleted(boolean isDeleted) {
		// Changes only the in-memory flag; nothing is written until save.
		this.isDeleted = isDeleted;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.quaritra.compliance.androidv17.interfaces.Hyperlink#save()
	 */
	@Override
	public void save() {
		FindingHyperlinkHelper.getInstance().createOrUpdate(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.quaritra.compliance.androidv17.interfaces.Hyperlink#getHyperlinkClassName
	 * ()
	 */
	@Override
	public String getHyperlinkClassName() {
		// Returns "FindingHyperlink" for every instance.
		return FindingHyperlink.class.getSimpleName();
	}

	@Override
	public Object getId() {
		// getId and getHyperlinkId both return the same UUID string.
		return this.findingHyperlinkID;
	}

	@Override
	public String getHyperlinkId() {
		return this.findingHyperlinkID;
	}

	@Override
	public HyperlinkType getHyperlinkType() {
		return Hyperlink.HyperlinkType.FINDING;
	}

	@Override
	public void setOwnerEntityId(String id) {
		this.findingID = id;
	}

	@Override
	public void setCreatedUser(long id) {
		this.userID = id;
	}

	@Override
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
}
