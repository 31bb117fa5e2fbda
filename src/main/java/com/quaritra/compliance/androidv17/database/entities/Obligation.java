/*
 * Maps one obligation row to an ORMLite table and to JSON through Gson. Each column-name constant
 * is used as both the column name and the JSON key, so the stored and transferred names always
 * match. Two instances are equal when their obligationID values are equal, whatever their other
 * fields hold.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

import static com.j256.ormlite.field.DataType.*;

@DatabaseTable(tableName = Obligation.TABLE_NAME)
public class Obligation extends EntityWithIndexes
{
    public static final String TABLE_NAME = "Obligation";

    /**
     * Public, unlike most of the column names here, so code outside the class can name the key
     * column; editing the string renames both the column and the JSON key.
     */
    public static final String COL_ID = "ObligationID";
    private static final String COL_REF = "Ref";
    private static final String COL_DESCRIPTION = "Description";
    private static final String COL_DETAIL = "Detail";
    private static final String COL_OBLIGATION_TYPE_ID = "ObligationTypeID";
    private static final String COL_PARENT_OBLIGATION_ID = "ParentObligationID";
    private static final String COL_OBLIGATION_STATUS = "ObligationStatus";
    private static final String COL_IS_ROLE_BY_JOB_TITLE = "IsRoleByJobTitle";
    private static final String COL_CONSEQUENCE_CODE = "ConsequenceCode";
    private static final String COL_LIKELIHOOD_CODE = "LikelihoodCode";
    private static final String COL_RESPONSIBLE_USER_ID = "ResponsibleUserID";
    private static final String COL_DESCRIPTION_CHANGED_DATE_TIME = "DescriptionChangedDateTime";

    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";
    private static final String COL_LICENSE_AUTHORITY_ID = "LicenseAuthorityID";
    private static final String COL_UNIQUE_ID = "UniqueID";

    /**
     * This primary key is supplied by the caller, not generated. ORMLite uses it for lookups,
     * updates and deletes, and equals and hashCode read it, so it must be set before the object is
     * stored or compared.
     */
    @DatabaseField(id = true, canBeNull = false, columnName = COL_ID)
    @SerializedName(COL_ID)
    public String obligationID;

    @DatabaseField(columnName = COL_REF)
    @SerializedName(COL_REF)
    public String ref;

    @DatabaseField(columnName = COL_DESCRIPTION)
    @SerializedName(COL_DESCRIPTION)
    public String description;

    @DatabaseField(columnName = COL_DETAIL)
    @SerializedName(COL_DETAIL)
    public String detail;

    @DatabaseField(columnName = COL_OBLIGATION_TYPE_ID)
    @SerializedName(COL_OBLIGATION_TYPE_ID)
    public String obligationTypeID;

    @DatabaseField(columnName = COL_PARENT_OBLIGATION_ID)
    @SerializedName(COL_PARENT_OBLIGATION_ID)
    public String parentObligationID;

    @DatabaseField(columnName = COL_OBLIGATION_STATUS)
    @SerializedName(COL_OBLIGATION_STATUS)
    public Integer obligationStatus;

    /**
     * These three fields are primitives, so a JSON object without the key leaves false or 0 rather
     * than null.
     */
    @DatabaseField(canBeNull = false, columnName = COL_IS_ROLE_BY_JOB_TITLE)
    @SerializedName(COL_IS_ROLE_BY_JOB_TITLE)
    public boolean isRoleByJobTitle;

    @DatabaseField(canBeNull = false, columnName = COL_CONSEQUENCE_CODE)
    @SerializedName(COL_CONSEQUENCE_CODE)
    public int consequenceCode;

    @DatabaseField(canBeNull = false, columnName = COL_LIKELIHOOD_CODE)
    @SerializedName(COL_LIKELIHOOD_CODE)
    public int likelihoodCode;

    /**
     * A Long rather than a long, so an unassigned user can stay null.
     */
    @DatabaseField(columnName = COL_RESPONSIBLE_USER_ID)
    @SerializedName(COL_RESPONSIBLE_USER_ID)
    public Long responsibleUserID;

    /**
     * DATE_LONG stores the Date as epoch milliseconds in an integer column; one second after the
     * epoch is stored as 1000.
     */
    @DatabaseField(columnName = COL_DESCRIPTION_CHANGED_DATE_TIME, dataType = DATE_LONG)
    @SerializedName(COL_DESCRIPTION_CHANGED_DATE_TIME)
    public Date descriptionChangedDateTime;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DATE_LONG)
    @SerializedName(COL_MODIFIED_DATE_TIME)
    public Date modifiedDateTime;

    @DatabaseField(columnName = COL_LICENSE_AUTHORITY_ID)
    @SerializedName(COL_LICENSE_AUTHORITY_ID)
    public String licenseAuthorityID;

    @DatabaseField(columnName = COL_UNIQUE_ID)
    @SerializedName(COL_UNIQUE_ID)
    public Long uniqueID;

    /**
     * Only obligationID is compared. Two copies of one obligation with different descriptions are
     * equal, so a HashSet keeps whichever copy was added first.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Obligation that = (Obligation) o;

        return obligationID.equals(that.obligationID);
    }

    /**
     * Hashes the same single field that equals compares, which keeps hash-based collections
     * consistent with equals.
     */
    @Override
    public int hashCode()
    {
        return obligationID.hashCode();
    }
}
