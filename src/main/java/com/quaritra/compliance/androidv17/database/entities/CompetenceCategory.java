/*
 * Maps the CompetenceCategory table for ORMLite. Categories form a tree: a nullable parent id
 * points at another row's string key, and Competence rows refer to a category by that same key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = CompetenceCategory.TABLE_NAME)
public class CompetenceCategory {

	/**
	 * The annotation and any query code share this one constant, so they always use the same table
	 * name.
	 */
	public static final String TABLE_NAME = "CompetenceCategory";

	@DatabaseField(columnName = "CompetenceCategoryID", dataType = DataType.STRING, id = true, canBeNull = false)
	public String competenceCategoryId;

	@DatabaseField(columnName = "ParentCompetenceCategoryID", dataType = DataType.STRING)
	public String parentCompetenceCategoryId;

	@DatabaseField(columnName = "CompetenceCategoryName", dataType = DataType.STRING, canBeNull = false)
	public String competenceCategoryName;

	@DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
	public Date modifiedDateTime;
}
