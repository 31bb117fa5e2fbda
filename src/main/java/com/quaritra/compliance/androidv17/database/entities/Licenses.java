/*
 * Holds the main record for one license, mapped by ORMLite to the Licenses table and by Gson to
 * JSON whose keys are the column constants. The row is keyed by the LicenseID string taken from
 * the data. The comment, custom-field, hyperlink and obligation entities in this package carry a
 * license id of the same string type. Auditee, authority, type and area references are nullable
 * strings, and group, responsible user and responsible company are nullable Long values. Status,
 * the two flags and UniqueID are primitives that cannot hold null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = Licenses.TABLE_NAME)
public class Licenses {
    public final static String TABLE_NAME = "Licenses";
    private final static String COL_LICENSE_ID = "LicenseID";
    private final static String COL_AUDITEE_ID = "AuditeeID";
    private final static String COL_LICENSE_AUTHORITY_ID = "LicenseAuthorityID";
    private final static String COL_STATUS = "Status";
    private final static String COL_LICENSE_TYPE_ID = "LicenseTypeID";
    private final static String COL_LICENSE_AREA_ID = "LicenseAreaID";
    private final static String COL_NAME = "Name";
    private final static String COL_DESCRIPTION = "Description";
    private final static String COL_EXPIRY_DATE = "ExpiryDate";
    private final static String COL_START_DATE = "StartDate";
    private final static String COL_RENEWAL_DATE = "RenewalDate";
    private final static String COL_SET_EXPIRY = "SetExpiry";
    private final static String COL_REQUIRES_RENEWAL = "RequiresRenewal";
    private final static String COL_GROUP_ID = "GroupID";
    private final static String COL_RESPONSIBLE_USER_ID = "ResponsibleUserID";
    private final static String COL_RESPONSIBLE_COMPANY_ID = "ResponsibleCompanyID";
    private final static String COL_UNIQUE_ID = "UniqueID";

    /**
     * Supplied by the source data rather than generated, so creating a second license with an
     * existing id fails instead of adding a row.
     */
    @SerializedName(COL_LICENSE_ID)
    @DatabaseField(
            columnName = COL_LICENSE_ID,
            canBeNull = false,
            dataType = DataType.STRING,
            id = true)
    public String licenseID;

    @SerializedName(COL_AUDITEE_ID)
    @DatabaseField(
            columnName = COL_AUDITEE_ID,
            dataType = DataType.STRING)
    public String auditeeID;

    @SerializedName(COL_LICENSE_AUTHORITY_ID)
    @DatabaseField(
            columnName = COL_LICENSE_AUTHORITY_ID,
            dataType = DataType.STRING)
    public String licenseAuthorityID;

    /**
     * A plain int column whose values this class does not interpret. A JSON object with no Status
     * key leaves it at 0.
     */
    @SerializedName(COL_STATUS)
    @DatabaseField(
            columnName = COL_STATUS,
            canBeNull = false,
            dataType = DataType.INTEGER)
    public int status;

    @SerializedName(COL_LICENSE_TYPE_ID)
    @DatabaseField(
            columnName = COL_LICENSE_TYPE_ID,
            dataType = DataType.STRING)
    public String licenseTypeID;

    @SerializedName(COL_LICENSE_AREA_ID)
    @DatabaseField(
            columnName = COL_LICENSE_AREA_ID,
            dataType = DataType.STRING)
    public String licenseAreaID;

    @SerializedName(COL_NAME)
    @DatabaseField(
            columnName = COL_NAME,
            dataType = DataType.STRING)
    public String name;

    @SerializedName(COL_DESCRIPTION)
    @DatabaseField(
            columnName = COL_DESCRIPTION,
            dataType = DataType.STRING)
    public String description;

    /**
     * All three dates use DATE_LONG, so they are stored as epoch milliseconds, and each may be
     * NULL when the license has no such date.
     */
    @SerializedName(COL_EXPIRY_DATE)
    @DatabaseField(
            columnName = COL_EXPIRY_DATE,
            dataType = DataType.DATE_LONG)
    public Date expiryDate;

    @SerializedName(COL_START_DATE)
    @DatabaseField(
            columnName = COL_START_DATE,
            dataType = DataType.DATE_LONG)
    public Date startDate;

    @SerializedName(COL_RENEWAL_DATE)
    @DatabaseField(
            columnName = COL_RENEWAL_DATE,
            dataType = DataType.DATE_LONG)
    public Date renewalDate;

    /**
     * Primitive booleans default to false, so JSON that lacks SetExpiry or RequiresRenewal stores
     * false rather than failing the NOT NULL check.
     */
    @SerializedName(COL_SET_EXPIRY)
    @DatabaseField(
            columnName = COL_SET_EXPIRY,
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean setExpiry;

    @SerializedName(COL_REQUIRES_RENEWAL)
    @DatabaseField(
            columnName = COL_REQUIRES_RENEWAL,
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean requiresRenewal;

    /**
     * LONG_OBJ maps to Long, so a missing group is stored as NULL. A primitive long would store 0
     * instead, which would look like a real id.
     */
    @SerializedName(COL_GROUP_ID)
    @DatabaseField(
            columnName = COL_GROUP_ID,
            dataType = DataType.LONG_OBJ)
    public Long groupID;

    @SerializedName(COL_RESPONSIBLE_USER_ID)
    @DatabaseField(
            columnName = COL_RESPONSIBLE_USER_ID,
            dataType = DataType.LONG_OBJ)
    public Long responsibleUserID;

    @SerializedName(COL_RESPONSIBLE_COMPANY_ID)
    @DatabaseField(
            columnName = COL_RESPONSIBLE_COMPANY_ID,
            dataType = DataType.LONG_OBJ)
    public Long responsibleCompanyID;

    /**
     * Primitive and NOT NULL, so JSON without a UniqueID key stores 0 rather than being rejected.
     */
    @SerializedName(COL_UNIQUE_ID)
    @DatabaseField(
            columnName = COL_UNIQUE_ID,
            canBeNull = false,
            dataType = DataType.LONG)
    public long UniqueID;
}
