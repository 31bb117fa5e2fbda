/*
 * Maps one value of a custom field on a finding to a row of FindingCustomFields. The row is keyed
 * by a UUID string made at construction and indexed on both the custom field id and the finding
 * id. Column names use NonCompliance wording, while the JSON keys are Id, CustomFieldId, EntityId
 * and Value.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Represents a finding custom field row
 */
@DatabaseTable(tableName = FindingCustomField.TABLE_NAME)
public class FindingCustomField extends EntityWithIndexes {
	public static final String TABLE_NAME = "FindingCustomFields";
	public static final String COL_ID = "NonComplianceCustomFieldID";
	public static final String COL_CUSTOM_FIELD_ID = "CustomFieldID";
	public static final String COL_FINDING_ID = "NonComplianceID";
	public static final String COL_FINDING_CUSTOM_FIELD_VALUE = "NonComplianceCustomFieldValue";

	@SerializedName(value = "Id")
	@DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
	public String findingCustomField = UUID.randomUUID().toString();

	@SerializedName(value = "CustomFieldId")
	@DatabaseField(columnName = COL_CUSTOM_FIELD_ID, dataType = DataType.LONG, canBeNull = false, index = true)
	public long customFieldId;

	/**
	 * The finding id may be null in this table, unlike the NOT NULL FindingID columns of
	 * attachments and comments.
	 */
	@SerializedName(value = "EntityId")
	@DatabaseField(columnName = COL_FINDING_ID, dataType = DataType.STRING, canBeNull = true, index = true)
	public String findingID;

	@SerializedName(value = "Value")
	@DatabaseField(columnName = COL_FINDING_CUSTOM_FIELD_VALUE, dataType = DataType.STRING)
	public String findingCustomFieldValue;

	public int customFieldType;
	/**
	 * The column default is "0", which ORMLite reads as false.
	 */
	@DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
	public boolean isDeleted;

	@DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
	public Date modifiedDateTime;
}
