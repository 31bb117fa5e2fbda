/*
 * Maps one attachment of a finding to a row of the FindingAttachments table through ORMLite and to
 * JSON through Gson, and serves it to attachment code through the MediaAttach and Attachable
 * interfaces. Several interface methods are aliases for the same field, so the server path, local
 * path, type code and id each have one stored value reached by two names. Writes go through the
 * FindingAttachmentHelper singleton. delete either removes the row and its file or keeps a
 * soft-deleted row, depending on isNew. updateParent stamps the owning Finding's modified time so
 * the parent shows the change.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.utils.Attachable;
import com.quaritra.compliance.androidv17.interfaces.MediaAttach;
import com.quaritra.compliance.androidv17.services.AttachmentService;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Represents a finding attachment
 */

@DatabaseTable(tableName = FindingAttachment.TABLE_NAME)
public class FindingAttachment extends EntityWithIndexes
		implements MediaAttach, Attachable {

	/**
	 * Public column-name constants, also used by the annotations below, so the table mapping and
	 * anything built from these constants share one spelling.
	 */
	public static final String TABLE_NAME = "FindingAttachments";
	public static final String COL_ID = "FindingAttachmentID";
	public static final String COL_FINDING = "FindingID";
	public static final String COL_USER = "UserID";
	public static final String COL_IS_DELETED = "IsDeleted";
	public static final String COL_IS_NEW = "IsNew";

	/**
	 * A random UUID string is assigned at construction, so a new attachment has its primary key
	 * before its first save. Because the column is id=true rather than generatedId, ORMLite never
	 * makes one. When Gson parses JSON with the key "Id", it overwrites the generated value.
	 */
	@SerializedName("Id")
	@DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
	public String findingAttachmentId = UUID.randomUUID().toString();

	@SerializedName("UserId")
	@DatabaseField(columnName = COL_USER, canBeNull = false, dataType = DataType.LONG)
	public long associatedUserId;

	@SerializedName("Name")
	@DatabaseField(columnName = "OriginalFileName", dataType = DataType.STRING, canBeNull = false)
	public String originalFileName;

	@DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
	public java.util.Date modifiedDateTime = new java.util.Date();

	@DatabaseField(columnName = "CreatedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
	public java.util.Date createdDateTime = new java.util.Date();

	/**
	 * The owning finding's id, indexed for lookups by finding. updateParent uses it to find the
	 * Finding whose modified time it changes.
	 */
	@SerializedName("EntityId")
	@DatabaseField(columnName = FindingAttachment.COL_FINDING, canBeNull = false, dataType = DataType.STRING, index = true)
	public String findingId;

	/**
	 * Holds the server-side path: JSON key "Path", column UploadedFileID. getServerPath reads it,
	 * and both setServerPath and setAttachmentPath write it.
	 */
	@SerializedName("Path")
	@DatabaseField(columnName = "UploadedFileID", dataType = DataType.STRING, canBeNull = false)
	public String attachmentPath;

	/**
	 * getAttachmentTypeCode and getAttachmentType both read this field, and setMediaType writes
	 * it.
	 */
	@SerializedName("Type")
	@DatabaseField(columnName = "AttachmentTypeCode", dataType = DataType.INTEGER, canBeNull = false)
	public int attachmentTypeCode;

	@SerializedName("Confidential")
	@DatabaseField(columnName = "IsConfidential", dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean isConfidential;

	@DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, canBeNull = false)
	public boolean isDeleted;

	/**
	 * This is a nullable Boolean, and delete() treats a null value as not new. It is set through
	 * setIsNew.
	 */
	@DatabaseField(columnName = COL_IS_NEW, dataType = DataType.BOOLEAN_OBJ, canBeNull = true)
	public Boolean isNew;

	/**
	 * Apart from isNew, the only column without canBeNull=false, so a row can be stored with no
	 * local path. getLocalFilePath and getLocalPath both return it. With no Gson name, its JSON
	 * key is "localPath".
	 */
	@DatabaseField(columnName = "LocalFilePath", dataType = DataType.STRING)
	public String localPath;

	@Override
	public String toString() {
		return this.originalFileName;
	}

	@Override
	public String getOriginalFileName() {
		return this.originalFileName;
	}

	@Override
	public void setOrigFileName(String originalFileName) {
		this.originalFileName = originalFileName;

	}

	@Override
	public int getAttachmentTypeCode() {
		return this.attachmentTypeCode;
	}

	@Override
	public String getLocalFilePath() {
		return this.localPath;
	}

	/**
	 * {@inheritDoc}
	 */

	public void delete() {
		// Boolean.TRUE.equals avoids unboxing a null isNew, which would throw
		// NullPointerException. Both null and false take the soft-delete branch.
		if (Boolean.TRUE.equals(this.isNew)) {
			// An attachment flagged new is removed outright: the row first, then its file through
			// AttachmentService.
			FindingAttachmentHelper.getInstance().delete(this);

			// Also delete the file
			AttachmentService.deleteAttachmentFile(this);
		} else {
			// Otherwise the row is kept with isDeleted set and a fresh modified time, and save
			// persists both through createOrUpdate.
			this.isDeleted = true;
			this.setModifiedDateTime(new Date());
			this.save();
		}
	}

	/**
	 * {@inheritDoc}
	 */

	public void markAsDeleted(boolean isDeleted) {
		// Unlike FindingHyperlink.markAsDeleted, this writes the row at once, and it leaves
		// modifiedDateTime unchanged.
		this.isDeleted = isDeleted;
		FindingAttachmentHelper.getInstance().createOrUpdate(this);
	}

	/**
	 * {@inheritDoc}
	 */
	public void save() {
		FindingAttachmentHelper.getInstance().createOrUpdate(this);
	}

	/**
	 * {@inheritDoc}
	 */

	public java.util.Date getModifiedDateTime() {
		return modifiedDateTime;
	}

	/**
	 * {@inheritDoc}
	 */

	public String getAttachmentClassName() {
		// Returns the simple class name "FindingAttachment", the same for every instance.
		return FindingAttachment.class.getSimpleName();
	}

	@Override
	public void updateParent(Date dateTime) {
		// Does nothing when findingId is null or when no Finding with that id exists.
		if (this.findingId != null) {
			FindingHelper helper = FindingHelper.getInstance();
			Finding finding = helper.queryForId(this.findingId);
			if (finding != null) {
				// A null dateTime falls back to the current time. For example, updateParent(null)
				// stamps the finding with now, while updateParent(d) stamps it with d exactly,
				// then helper.update writes it.
				finding.modifiedDateTime = (dateTime == null ? new Date()
						: dateTime);
				helper.update(finding);
			}
		}
	}

	@Override
	public String getAttachmentId() {
		return this.findingAttachmentId;
	}

	/**
	 * setEntityId
	 *
	 * @param entityId
	 */
	public void setEntityId(String entityId) {
		this.findingId = entityId;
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
	 * setAttachmentId
	 *
	 * @param id
	 */
	public void setAttachmentId(String id) {
		// no-op
	}

	/**
	 * setAttachmentPath
	 *
	 * @param path
	 */
	public void setAttachmentPath(String path) {
		this.attachmentPath = path;
	}

	@Override
	public Object getId() {
		return this.findingAttachmentId;
	}

	@Override
	public String getServerPath() {
		return this.attachmentPath;
	}

	@Override
	public void setServerPath(String path) {
		this.attachmentPath = path;
	}

	@Override
	public String getLocalPath() {
		return this.localPath;
	}

	@Override
	public void setLocalPath(String path) {
		this.localPath = path;
	}

	@Override
	public int getAttachmentType() {
		return this.attachmentTypeCode;
	}

	@Override
	public void setMediaType(int typeCode) {
		this.attachmentTypeCode = typeCode;
	}

	@Override
	public void setUserId(long userId) {
		this.associatedUserId = userId;
	}

	@Override
	public void setIsNew(boolean isNew) {
		this.isNew = isNew;

	}
}
