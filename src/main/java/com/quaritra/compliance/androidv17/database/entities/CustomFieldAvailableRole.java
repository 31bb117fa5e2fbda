/*
 * Records that a custom field is available to a specific role, one row per field and role pair.
 * Both ORMLite and Gson read the link columns under the same names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldAvailableRole.TABLE_NAME)
public class CustomFieldAvailableRole extends EntityWithIndexes {
    public static final String COL_ID = "CustomFieldAvailableRoleID";
    public static final String COL_CUSTOM_FIELD_ID = "CustomFieldID";
    public static final String COL_SPECIFIC_ROLE_ID = "SpecificRoleID";

    public static final String TABLE_NAME = "CustomFieldAvailableRole";

    /**
     * With generatedId the database assigns the key on insert, and ORMLite writes it back into
     * this field after create. A value set beforehand is not used as the key.
     */
    @DatabaseField(columnName = COL_ID, dataType = DataType.LONG, generatedId = true, canBeNull = false)
    public long customFieldAvailableRoleId;

    @SerializedName(COL_CUSTOM_FIELD_ID)
    @DatabaseField(columnName = COL_CUSTOM_FIELD_ID, dataType = DataType.LONG, canBeNull = false)
    public long customFieldId;

    @SerializedName(COL_SPECIFIC_ROLE_ID)
    @DatabaseField(columnName = COL_SPECIFIC_ROLE_ID, dataType = DataType.LONG, canBeNull = false)
    public long specificRoleId;
}
