/*
 * Maps one ORMLite row that links an answer ID to a default finding ID, with a database-generated
 * integer key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AnswerDefaultFinding.TABLE_NAME)
public class AnswerDefaultFinding extends EntityWithIndexes
{
	public static final String TABLE_NAME = "AnswerDefaultFinding";

	public static final String COL_ANSWER = "AnswerID";
	public static final String COL_DEFAULT_FINDING = "DefaultFindingID";

	@DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "id", generatedId = true)
	public int id;

	@SerializedName(COL_ANSWER)
	@DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_ANSWER, index = true)
	public long answerId;

	@SerializedName(COL_DEFAULT_FINDING)
	@DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_DEFAULT_FINDING)
	public long defaultFindingId;

}
