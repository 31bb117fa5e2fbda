/*
 * Maps one row of the Auditee table through ORMLite annotations and carries the same data between
 * Android components as a Parcelable. ORMLite fills the public fields after calling the
 * no-argument constructor. The Parcel constructor and writeToParcel must mirror each other byte
 * for byte, and CREATOR joins them. equals and hashCode rest on the same subset of fields, while
 * compare orders auditees by name without regard to case. companyId lives only in memory and in
 * parcels, since it carries no column annotation.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;
import java.util.Date;

@DatabaseTable(tableName = Auditee.TABLE_NAME)
public class Auditee extends EntityWithIndexes implements Identifiable, Comparator<Auditee>, Parcelable {

    /**
     * These column names are public so other code can use the same strings the annotations use.
     * COL_ID also serves as the primary key column name below.
     */
    public static final String TABLE_NAME = "Auditee";
    public static final String COL_ID = "AuditeeID";
    public static final String COL_HEATMAP_UPLOADED_FILE_ID = "HeatmapUploadedFileID";

    /**
     * The app supplies this primary key; the database does not generate it. getId returns it, and
     * equals and hashCode read it without a null check, so it must be set before either is used.
     */
    @DatabaseField(columnName = COL_ID, canBeNull = false, dataType = DataType.STRING, id = true)
    public String auditeeId;

    @DatabaseField(columnName = "AuditeeName", canBeNull = false, dataType = DataType.STRING)
    public String auditeeName;

    @DatabaseField(columnName = "Address", dataType = DataType.STRING)
    public String address;

    @DatabaseField(columnName = "City", dataType = DataType.STRING)
    public String city;

    @DatabaseField(columnName = "Country", dataType = DataType.STRING)
    public String country;

    @DatabaseField(columnName = "AuditeeBarcode", dataType = DataType.STRING)
    public String auditeeBarcode;

    @DatabaseField(columnName = "Description", dataType = DataType.STRING)
    public String description;

    @DatabaseField(columnName = "Email", dataType = DataType.STRING)
    public String email;

    @DatabaseField(columnName = "HeatmapFileName", dataType = DataType.STRING)
    public String heatmapFileName;

    @DatabaseField(columnName = "HeatmapFilePath", dataType = DataType.STRING)
    public String heatmapFilePath;

    @DatabaseField(columnName = "Phone", dataType = DataType.STRING)
    public String phone;

    @DatabaseField(columnName = "Postcode", dataType = DataType.STRING)
    public String postcode;

    @DatabaseField(columnName = "SMSContent", dataType = DataType.STRING)
    public String sMSContent;

    @DatabaseField(columnName = "State", dataType = DataType.STRING)
    public String state;

    /**
     * DATE_LONG stores the date as a long count of epoch milliseconds, the same as
     * modifiedDateTime below.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * The column default of 1 is part of the table definition. A Java instance made with new still
     * starts with false until the field is set.
     */
    @DatabaseField(columnName = "IsActive", canBeNull = false, dataType = DataType.BOOLEAN, defaultValue = "1")
    public boolean isActive;

    @DatabaseField(columnName = "IsBarcodeScanRequired", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isBarcodeScanRequired;

    /**
     * Boxed Double lets a missing coordinate stay null in both the table and the parcel, unlike
     * the primitive flags above.
     */
    @DatabaseField(columnName = "Latitude", dataType = DataType.DOUBLE_OBJ)
    public Double latitude;

    @DatabaseField(columnName = "Longitude", dataType = DataType.DOUBLE_OBJ)
    public Double longitude;

    /**
     * Nullable Long rather than long, so an absent number stays distinct from zero.
     */
    @DatabaseField(columnName = "SMSNumber", dataType = DataType.LONG_OBJ)
    public Long sMSNumber;

    @DatabaseField(columnName = "X", dataType = DataType.DOUBLE_OBJ)
    public Double x;

    @DatabaseField(columnName = "Y", dataType = DataType.DOUBLE_OBJ)
    public Double y;

    @DatabaseField(columnName = "Z", dataType = DataType.DOUBLE_OBJ)
    public Double z;

    @DatabaseField(columnName = "Contact", dataType = DataType.STRING)
    public String contact;

    @DatabaseField(columnName = "RegionID", dataType = DataType.STRING)
    public String RegionID;

    /**
     * This field has no DatabaseField annotation, so ORMLite neither stores nor loads it and it
     * stays 0 on rows read from the table. It still takes part in equals, hashCode and parcelling.
     */
    public long companyId;

    @DatabaseField(columnName = COL_HEATMAP_UPLOADED_FILE_ID, dataType = DataType.STRING)
    public String heatmapUploadedFileID;

    /**
     * ORMLite needs this no-argument constructor to build an instance before it sets fields from a
     * row.
     */
    public Auditee() {
    }

    /**
     * Returns the string key as an Object, as Identifiable requires; the result is null until
     * auditeeId is set.
     */
    @Override
    public Object getId() {
        return auditeeId;
    }

    /**
     * Gives the plain name wherever the object is turned into text, and null if auditeeName is
     * unset.
     */
    @Override
    public String toString() {
        return auditeeName;
    }

    /**
     * Uses only the two arguments, never this, so any instance can serve as the comparator.
     * compareToIgnoreCase makes "depot" and "Depot" compare as 0, while the case-sensitive equals
     * tells them apart. Both names must be non-null.
     */
    @Override
    public int compare(Auditee o1, Auditee o2) {
        return o1.auditeeName.compareToIgnoreCase(o2.auditeeName);
    }

    /**
     * Compares companyId, auditeeId, auditeeName, address, city, country, description and email.
     * Two auditees that differ only in other fields, such as phone or the coordinates, are equal.
     * auditeeId and auditeeName are compared without null checks, while the optional strings treat
     * two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Because this checks getClass, an instance of a subclass never equals a plain Auditee,
        // which keeps the relation symmetric.
        if (o == null || getClass() != o.getClass())
            return false;

        Auditee auditee = (Auditee) o;

        if (companyId != auditee.companyId)
            return false;
        if (!auditeeId.equals(auditee.auditeeId))
            return false;
        if (!auditeeName.equals(auditee.auditeeName))
            return false;
        if (address != null ? !address.equals(auditee.address) : auditee.address != null)
            return false;
        if (city != null ? !city.equals(auditee.city) : auditee.city != null)
            return false;
        if (country != null ? !country.equals(auditee.country) : auditee.country != null)
            return false;
        if (description != null ? !description.equals(auditee.description) : auditee.description != null)
            return false;
        return email != null ? email.equals(auditee.email) : auditee.email == null;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal auditees give equal hashes. Each
     * step multiplies the running result by 31 and adds the next field's hash, using 0 for a null
     * optional string.
     */
    @Override
    public int hashCode() {
        int result = auditeeId.hashCode();
        result = 31 * result + auditeeName.hashCode();
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + (city != null ? city.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        // Folds the 64-bit id into 32 bits by XORing its high half into its low half. companyId 5
        // gives 5. companyId 4294967297 (2^32 + 1) gives (2^32 + 1) ^ 1 = 2^32, which truncates to
        // 0.
        result = 31 * result + (int) (companyId ^ (companyId >>> 32));
        return result;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any field added, removed or
     * moved must change on both sides. createdDateTime and modifiedDateTime are not parcelled and
     * come back null. isActive is parcelled alongside isBarcodeScanRequired.
     */
    protected Auditee(Parcel in) {
        // The fourteen strings come first, in the same order writeToParcel uses. readString
        // returns null for a string that was written as null.
        auditeeId = in.readString();
        auditeeName = in.readString();
        address = in.readString();
        city = in.readString();
        country = in.readString();
        auditeeBarcode = in.readString();
        description = in.readString();
        email = in.readString();
        heatmapFileName = in.readString();
        heatmapFilePath = in.readString();
        phone = in.readString();
        postcode = in.readString();
        sMSContent = in.readString();
        state = in.readString();
        isBarcodeScanRequired = in.readByte() != 0;
        isActive = in.readByte() != 0;
        // A presence byte comes before each nullable number. A 0 means null and no value follows;
        // any other value means a double, or a long for sMSNumber, follows. Skipping the value
        // when the flag is 0 keeps every later read aligned.
        if (in.readByte() == 0) {
            latitude = null;
        } else {
            latitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            longitude = null;
        } else {
            longitude = in.readDouble();
        }
        if (in.readByte() == 0) {
            sMSNumber = null;
        } else {
            sMSNumber = in.readLong();
        }
        if (in.readByte() == 0) {
            x = null;
        } else {
            x = in.readDouble();
        }
        if (in.readByte() == 0) {
            y = null;
        } else {
            y = in.readDouble();
        }
        if (in.readByte() == 0) {
            z = null;
        } else {
            z = in.readDouble();
        }
        contact = in.readString();
        RegionID = in.readString();
        // companyId is read back here because it is parcelled even though the table never stores
        // it.
        companyId = in.readLong();
        heatmapUploadedFileID = in.readString();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(auditeeId);
        dest.writeString(auditeeName);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(country);
        dest.writeString(auditeeBarcode);
        dest.writeString(description);
        dest.writeString(email);
        dest.writeString(heatmapFileName);
        dest.writeString(heatmapFilePath);
        dest.writeString(phone);
        dest.writeString(postcode);
        dest.writeString(sMSContent);
        dest.writeString(state);
        // Each boolean is written as one byte, 1 for true and 0 for false. The reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (isBarcodeScanRequired ? 1 : 0));
        dest.writeByte((byte) (isActive ? 1 : 0));
        // A null latitude writes only the byte 0. A value such as 51.5 writes 1 and then the
        // 8-byte double, and the constructor reads the same shape back.
        if (latitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(latitude);
        }
        if (longitude == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(longitude);
        }
        if (sMSNumber == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(sMSNumber);
        }
        if (x == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(x);
        }
        if (y == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(y);
        }
        if (z == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(z);
        }
        dest.writeString(contact);
        dest.writeString(RegionID);
        dest.writeLong(companyId);
        dest.writeString(heatmapUploadedFileID);
    }

    /**
     * Android finds this static field by its exact name CREATOR when unparcelling.
     * createFromParcel hands off to the Parcel constructor, and newArray only allocates an array
     * of nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<Auditee> CREATOR = new Parcelable.Creator<Auditee>() {
        @Override
        public Auditee createFromParcel(Parcel in) {
            return new Auditee(in);
        }

        @Override
        public Auditee[] newArray(int size) {
            return new Auditee[size];
        }
    };
}
