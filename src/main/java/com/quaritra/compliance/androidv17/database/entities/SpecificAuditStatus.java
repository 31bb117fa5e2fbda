/*
 * Holds one audit status row mapped by ORMLite and lets it travel between Android components as a
 * Parcelable. The static long codes name status values and the annotated fields map table columns.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them, because
 * a Parcel carries values only, with no field names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = SpecificAuditStatus.TABLE_NAME)
public class SpecificAuditStatus implements Parcelable
{
    public static final String TABLE_NAME = "SpecificAuditStatus";


    public static final String COL_SPECIFIC_AUDIT_STATUS_ID = "SpecificAuditStatusID";


    /**
     * Status codes 1 to 6 and 8 are defined here; no constant uses 7.
     */
    public static final long PENDING = 1;
    public static final long OVERDUE = 2;
    public static final long TODAY = 3;
    public static final long OPEN = 4;
    public static final long COMPLETE = 5;
    public static final long VERIFIED = 6;
    public static final long TENTATIVE = 8;

    @DatabaseField(columnName = "AuditStatusName", dataType = DataType.STRING, canBeNull = false)
    public String auditStatusName;
    @DatabaseField(columnName = "AuditStatusCode", dataType = DataType.LONG, canBeNull = false)
    public long auditStatusCode;
    /**
     * Primary key comes from the data rather than being generated by the database.
     */
    @DatabaseField(columnName = COL_SPECIFIC_AUDIT_STATUS_ID, dataType = DataType.LONG, canBeNull = false, id = true)
    public long specificAuditStatusId;
    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;
    /**
     * Nullable Long, unlike the other numeric columns, so a row may have no sort order.
     */
    @DatabaseField(columnName = "SortOrder", dataType = DataType.LONG_OBJ)
    public Long sortOrder;
    @DatabaseField(columnName = "UseWhiteFontColor", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean useWhiteFontColor;
    @DatabaseField(columnName = "StatusColor", dataType = DataType.INTEGER, canBeNull = false)
    public int statusColor;

    /**
     * ORMLite builds rows through a no-argument constructor. Declaring the Parcel constructor
     * removes Java's implicit one, so this constructor must stay.
     */
    public SpecificAuditStatus()
    {

    }

    protected SpecificAuditStatus(Parcel in)
    {
        auditStatusName = in.readString();
        auditStatusCode = in.readLong();
        specificAuditStatusId = in.readLong();
        if (in.readByte() == 0) {
            sortOrder = null;
        } else {
            sortOrder = in.readLong();
        }
        useWhiteFontColor = in.readByte() != 0;
        statusColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(auditStatusName);
        dest.writeLong(auditStatusCode);
        dest.writeLong(specificAuditStatusId);
        // A flag byte comes before the optional sort order. For example, a sortOrder of 3 writes
        // byte 1 then 3L, while null writes only byte 0, and the reader above takes a long only
        // when the flag is nonzero.
        if (sortOrder == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(sortOrder);
        }
        // The boolean is sent as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte((byte) (useWhiteFontColor ? 1 : 0));
        dest.writeInt(statusColor);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild instances from a Parcel and to
     * allocate typed arrays.
     */
    public static final Creator<SpecificAuditStatus> CREATOR = new Creator<SpecificAuditStatus>() {
        @Override
        public SpecificAuditStatus createFromParcel(Parcel in)
        {
            return new SpecificAuditStatus(in);
        }

        @Override
        public SpecificAuditStatus[] newArray(int size)
        {
            return new SpecificAuditStatus[size];
        }
    };
}
