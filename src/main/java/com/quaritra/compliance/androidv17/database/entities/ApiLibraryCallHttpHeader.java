/*
 * Maps one HTTP header name/value pair through ORMLite; any number of rows may share an
 * ApiLibraryCallID, which ties them to the same ApiLibraryCall.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ApiLibraryCallHttpHeader.TABLE_NAME)
public class ApiLibraryCallHttpHeader {

    public static final String TABLE_NAME = "ApiLibraryCallHttpHeader";

    public static final String COL_API_LIBRARY_CALL_ID = "ApiLibraryCallID";

    /**
     * ORMLite leaves this key to the database on insert, so a new header can keep it at 0 and read
     * the assigned number after creation.
     */
    @DatabaseField(columnName = "id", generatedId = true, canBeNull = false, dataType = DataType.INTEGER)
    public int id;

    @DatabaseField(columnName = COL_API_LIBRARY_CALL_ID, dataType = DataType.STRING)
    public String apiLibraryCallID;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING)
    public String name;

    @DatabaseField(columnName = "Value", dataType = DataType.STRING)
    public String value;
}
