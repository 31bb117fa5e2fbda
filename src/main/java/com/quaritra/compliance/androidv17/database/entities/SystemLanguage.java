/*
 * ORMLite maps SystemLanguage rows onto this class and fills its private fields by reflection,
 * while other code uses the plain getters and setters. The name constants give query builders the
 * table and column names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "SystemLanguage")
public class SystemLanguage extends EntityWithIndexes {

    public static final String TABLE_NAME = "SystemLanguage";
    public static final String COL_LANGUAGE_ID = "LanguageID";
    public static final String COL_NAME = "Name";

    /**
     * The language ID is the primary key and is not generated, so it must be set before the row is
     * created; Name and LanguageAbbreviation may be null.
     */
    @DatabaseField(columnName = "LanguageID", dataType = DataType.INTEGER, canBeNull = false, id = true)
    private int languageID;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING)
    private String name;

    @DatabaseField(columnName = "LanguageAbbreviation", dataType = DataType.STRING)
    private String languageAbbreviation;

    public int getLanguageID() {
        return languageID;
    }

    public void setLanguageID(int languageID) {
        this.languageID = languageID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguageAbbreviation() {
        return languageAbbreviation;
    }

    public void setLanguageAbbreviation(String languageAbbreviation) {
        this.languageAbbreviation = languageAbbreviation;
    }
}
