/*
 * Maps one link row that joins a main record to a dependent record to an ORMLite table. The main
 * record is identified by a GUID string plus an integer type code. The dependent record can be
 * identified by a GUID, a long id, or both, plus its own type code. The constructor assigns only
 * the random UUID key. ModifiedDateTime is a non-null column, so callers must set it before a
 * save.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = Reference.TABLE_NAME)
public class Reference {

    public static final String TABLE_NAME = "Reference";

    public static final String COL_ID = "ReferenceID";
    public static final String COL_MAIN_GUID = "MainGuidID";
    public static final String COL_MAIN_REFERENCE_TYPE_CODE = "MainReferenceTypeCode";
    public static final String COL_DEPENDENT_GUID = "DependentGuidID";
    public static final String COL_DEPENDENT_LONG = "DependentLongID";
    public static final String COL_DEPENDENT_REFERENCE_TYPE_CODE = "DependentReferenceTypeCode";

    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    @SerializedName("ReferenceID")
    public String referenceId;

    @DatabaseField(columnName = COL_MAIN_GUID, dataType = DataType.STRING)
    @SerializedName("MainGuidID")
    public String mainGuidId;

    /**
     * Has no SerializedName, so Gson uses the field name itself as the JSON key.
     */
    @DatabaseField(canBeNull = false, columnName = COL_MAIN_REFERENCE_TYPE_CODE, dataType = DataType.INTEGER)
    public int mainReferenceTypeCode;

    @DatabaseField(canBeNull = false, columnName = COL_DEPENDENT_REFERENCE_TYPE_CODE, dataType = DataType.INTEGER)
    public int dependentReferenceTypeCode;

    @DatabaseField(columnName = COL_DEPENDENT_GUID, dataType = DataType.STRING)
    @SerializedName("DependentGuidID")
    public String dependentGuidId;

    /**
     * A boxed Long lets this column hold null, unlike the primitive type-code columns.
     */
    @DatabaseField(columnName = COL_DEPENDENT_LONG, dataType = DataType.LONG_OBJ)
    @SerializedName("DependentLongID")
    public Long dependentLongId;

    @DatabaseField(columnName = "DependOn", dataType = DataType.STRING)
    public String dependOn;

    @DatabaseField(
                   columnName = "CreatedDateTime",
                   dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(
                   columnName = "ModifiedDateTime",
                   canBeNull = false,
                   dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * The column default "0" reads back as false for rows inserted without a value, and the same
     * holds for IsNew.
     */
    @DatabaseField(columnName = "IsDeleted", defaultValue = "0", dataType = DataType.BOOLEAN)
    public boolean isDeleted;

    @DatabaseField(columnName = "IsNew", defaultValue = "0", dataType = DataType.BOOLEAN)
    public boolean isNew;

    /**
     * Has no DatabaseField and is transient, so it is neither a column nor written by Gson; it
     * lives only in memory.
     */
    public transient boolean needsToBeSaved;

    public Reference() {

        this.referenceId = UUID.randomUUID().toString();
    }

}
