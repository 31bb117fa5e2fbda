/*
 * Maps one parameter of an ApiLibraryCall through ORMLite, keyed by its own string ID and tied to
 * its call by the ApiLibraryCallID column. Beside its name it can hold a constant value, an event
 * field code, a system field code and a custom field ID, every one of them nullable.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ApiLibraryCallParam.TABLE_NAME)
public class ApiLibraryCallParam {

    public static final String TABLE_NAME = "ApiLibraryCallParam";

    public static final String COL_API_LIBRARY_CALL_PARAM_ID = "ApiLibraryCallParamID";

    @DatabaseField(columnName = COL_API_LIBRARY_CALL_PARAM_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String apiLibraryCallParamID;

    @DatabaseField(columnName = "ApiLibraryCallID", dataType = DataType.STRING)
    public String apiLibraryCallID;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING)
    public String name;

    @DatabaseField(columnName = "ConstantValue", dataType = DataType.STRING)
    public String constantValue;

    /**
     * Boxed, so null (never set) stays distinct from false.
     */
    @DatabaseField(columnName = "Mandatory", dataType = DataType.BOOLEAN_OBJ)
    public Boolean mandatory;

    @DatabaseField(columnName = "EventField", dataType = DataType.INTEGER_OBJ)
    public Integer eventField;

    @DatabaseField(columnName = "SystemField", dataType = DataType.INTEGER_OBJ)
    public Integer systemField;

    /**
     * Boxed Long, so a parameter without a custom field stores null instead of 0.
     */
    @DatabaseField(columnName = "CustomFieldID", dataType = DataType.LONG_OBJ)
    public Long customFieldID;

}
