/*
 * Maps one recommendation text for a template, identified by QTemplateID, type and sequence
 * number, to a row of FindingRecommendation. It has only public fields and no behaviour.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Represents a logging database finding recommendation row
 */
@SuppressWarnings("javadoc")
@DatabaseTable(tableName = FindingRecommendation.TABLE_NAME)
public class FindingRecommendation extends EntityWithIndexes {
	public static final String TABLE_NAME = "FindingRecommendation";
	public static final String COL_QTEMPLATE = "QTemplateID";
	public static final String COL_TYPE = "Type";

	/**
	 * generatedId has the database assign the integer key on insert, unlike the UUID keys of the
	 * other finding tables, so a new object holds 0 until it is created.
	 */
	@DatabaseField(columnName = "id", generatedId = true, canBeNull = false, dataType = DataType.INTEGER)
	public int id;

	/**
	 * Indexed for lookups by template id.
	 */
	@SerializedName(value = "QTemplateID")
	@DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
	public long qTemplateId;

	@DatabaseField(columnName = COL_TYPE, canBeNull = false, dataType = DataType.LONG)
	public long type;

	@DatabaseField(columnName = "Seq", canBeNull = false, dataType = DataType.LONG)
	public long seq;

	@DatabaseField(columnName = "FindingRecommendationText", canBeNull = false, dataType = DataType.STRING)
	public String findingRecommendationText;
}
