/*
 * Maps one note logged against a license to a row of the LicenseComments table through ORMLite and
 * to a JSON object through Gson. Each persisted field except the generated id uses the same column
 * constant in both places, so a record with the keys LicenseID, UserID, LogDateTime and Note loads
 * straight into a row.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = LicenseComments.TABLE_NAME)
public class LicenseComments {
    public final static String TABLE_NAME = "LicenseComments";
    private final static String COL_LICENSE_ID = "LicenseID";
    private final static String COL_USER_ID = "UserID";
    private final static String COL_LOG_DATE_TIME = "LogDateTime";
    private final static String COL_NOTE = "Note";

    /**
     * The database assigns this value on insert. It has no SerializedName, so Gson reads and
     * writes it under the field name id.
     */
    @DatabaseField(
            columnName = "Id",
            dataType = DataType.INTEGER,
            generatedId = true)
    public int id;

    @SerializedName(COL_LICENSE_ID)
    @DatabaseField(
            columnName = COL_LICENSE_ID,
            canBeNull = false,
            dataType = DataType.STRING)
    public String licenseId;

    @SerializedName(COL_USER_ID)
    @DatabaseField(
            columnName = COL_USER_ID,
            canBeNull = false,
            dataType = DataType.LONG)
    public long userID;

    /**
     * Stored as epoch milliseconds in a long column. The column is NOT NULL, so inserting a
     * comment without a time fails.
     */
    @SerializedName(COL_LOG_DATE_TIME)
    @DatabaseField(
            columnName = COL_LOG_DATE_TIME,
            canBeNull = false,
            dataType = DataType.DATE_LONG)
    public Date logDateTime;

    @SerializedName(COL_NOTE)
    @DatabaseField(
            columnName = COL_NOTE,
            canBeNull = false,
            dataType = DataType.STRING)
    public String note;
}
