/*
 * Maps one row of the ApiLibraryCall table through ORMLite. Each row is a named call with its URL
 * and an optional timeout, keyed by a string ID that header and parameter rows repeat in their own
 * ApiLibraryCallID column.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ApiLibraryCall.TABLE_NAME)
public class ApiLibraryCall {

    public static final String TABLE_NAME = "ApiLibraryCall";

    public static final String COL_API_LIBRARY_CALL_ID = "ApiLibraryCallID";

    @DatabaseField(columnName = COL_API_LIBRARY_CALL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String apiLibraryCallID;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING)
    public String name;

    @DatabaseField(columnName = "Url", dataType = DataType.STRING)
    public String url;

    /**
     * Boxed, so an unset timeout is stored as null rather than 0.
     */
    @DatabaseField(columnName = "TimeoutSeconds", dataType = DataType.INTEGER_OBJ)
    public Integer timeoutSeconds;
}
