/*
 * Maps one row of FindingConfidentialUsers, linking a finding id to a user id with created and
 * modified times. It has no behaviour and is filled through public fields. Each Gson name is the
 * same constant as the column name, so JSON keys and column names match one to one.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Represents a finding confidential user row
 */
@SuppressWarnings("javadoc")
@DatabaseTable(tableName = FindingConfidentialUser.TABLE_NAME)
public class FindingConfidentialUser {
	public static final String TABLE_NAME = "FindingConfidentialUsers";
	public static final String COL_ID = "FindingConfidentialUserID";
	public static final String COL_FINDING_ID = "FindingID";
	public static final String COL_USER = "UserID";
	public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
	public static final String COL_CREATED_DATE_TIME = "CreatedDateTime";

	/**
	 * A random UUID string serves as the primary key until Gson or a caller replaces it.
	 */
	@SerializedName(COL_ID)
	@DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
	public String findingConfidentialUserID = UUID.randomUUID().toString();

	@SerializedName(COL_FINDING_ID)
	@DatabaseField(columnName = COL_FINDING_ID, canBeNull = false, dataType = DataType.STRING)
	public String findingId;

	@SerializedName(COL_USER)
	@DatabaseField(columnName = COL_USER, canBeNull = false, dataType = DataType.LONG)
	public long userId;

	/**
	 * Neither timestamp has a default, yet both columns are NOT NULL, so both must be set before
	 * the row is written.
	 */
	@SerializedName(COL_MODIFIED_DATE_TIME)
	@DatabaseField(columnName = COL_MODIFIED_DATE_TIME, canBeNull = false, dataType = DataType.DATE_LONG)
	public Date modifiedDateTime;

	@SerializedName(COL_CREATED_DATE_TIME)
	@DatabaseField(columnName = COL_CREATED_DATE_TIME, canBeNull = false, dataType = DataType.DATE_LONG)
	public Date createdDateTime;
}
