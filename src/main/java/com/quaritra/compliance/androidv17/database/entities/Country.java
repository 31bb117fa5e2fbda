/*
 * Maps the Country table for ORMLite, keyed by an application-supplied numeric id, with name,
 * value and modification time all declared NOT NULL.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Country")
public class Country {

	@DatabaseField(columnName = "CountryID", dataType = DataType.LONG, id = true, canBeNull = false)
	public long countryId;

	@DatabaseField(columnName = "CountryName", dataType = DataType.STRING, canBeNull = false)
	public String countryName;

	@DatabaseField(columnName = "CountryValue", dataType = DataType.STRING, canBeNull = false)
	public String countryValue;

	/**
	 * DATE_LONG stores this as epoch milliseconds.
	 */
	@DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
	public Date modifiedDateTime;
}
