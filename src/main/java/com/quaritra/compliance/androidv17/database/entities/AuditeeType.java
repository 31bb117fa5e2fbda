/*
 * Represents one node in a hierarchy of auditee types, stored in its own table and passable
 * between Android components as a Parcelable. getId and getParentId expose the key and the parent
 * key to TreeNode code, and a null parent id marks a type with no parent. equals, hashCode and the
 * parcel all cover the name, the id and the parent id, and leave modifiedDateTime out.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = AuditeeType.TABLE_NAME)
public class AuditeeType implements TreeNode, Parcelable {

    public static final String TABLE_NAME = "AuditeeType";
    public static final String ID = "AuditeeTypeID";

    @DatabaseField(columnName = "AuditeeTypeID", canBeNull = false, id = true, dataType = DataType.LONG)
    public long auditeeTypeId;

    @DatabaseField(columnName = "AuditeeTypeName", canBeNull = false, dataType = DataType.STRING)
    public String auditeeTypeName;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Boxed Long so a type without a parent keeps null rather than 0.
     */
    @DatabaseField(columnName = "ParentAuditeeTypeID", dataType = DataType.LONG_OBJ)
    public Long parentAuditeeTypeId;

    public AuditeeType() {
    }

    /**
     * Returns the primitive key boxed as a Long.
     */
    @Override
    public Object getId() {
        return auditeeTypeId;
    }

    /**
     * Returns null when no parent is set.
     */
    @Override
    public Object getParentId() {
        return parentAuditeeTypeId;
    }

    @Override
    public String toString() {
        return auditeeTypeName;
    }

    /**
     * Compares the id, the name and the parent id, treating two null parents as equal.
     * modifiedDateTime does not count, so a type reloaded with a newer timestamp still equals the
     * old copy. auditeeTypeName is read without a null check.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        AuditeeType that = (AuditeeType) o;

        if (auditeeTypeId != that.auditeeTypeId)
            return false;
        if (!auditeeTypeName.equals(that.auditeeTypeName))
            return false;
        return parentAuditeeTypeId != null ? parentAuditeeTypeId.equals(that.parentAuditeeTypeId)
                : that.parentAuditeeTypeId == null;
    }

    /**
     * Starts from the name's hash, then folds in the id and the parent id with the multiplier 31.
     * For id 7 with no parent, the result is (nameHash * 31 + 7) * 31 + 0.
     */
    @Override
    public int hashCode() {
        int result = auditeeTypeName.hashCode();
        result = 31 * result + (int) (auditeeTypeId ^ (auditeeTypeId >>> 32));
        result = 31 * result + (parentAuditeeTypeId != null ? parentAuditeeTypeId.hashCode() : 0);
        return result;
    }

    /**
     * Reads the name before the id, the same order writeToParcel uses, which differs from the
     * field order above. Changing the order on one side alone would misread the stream.
     * modifiedDateTime is not parcelled and comes back null.
     */
    protected AuditeeType(Parcel in) {
        auditeeTypeName = in.readString();
        auditeeTypeId = in.readLong();
        if (in.readByte() == 0) {
            parentAuditeeTypeId = null;
        } else {
            parentAuditeeTypeId = in.readLong();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(auditeeTypeName);
        dest.writeLong(auditeeTypeId);
        // A presence byte of 0 means no parent and nothing follows. A 1 is followed by the parent
        // id as a long.
        if (parentAuditeeTypeId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(parentAuditeeTypeId);
        }
    }

    /**
     * Android finds this static field by the exact name CREATOR when unparcelling AuditeeType
     * instances.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AuditeeType> CREATOR = new Parcelable.Creator<AuditeeType>() {
        @Override
        public AuditeeType createFromParcel(Parcel in) {
            return new AuditeeType(in);
        }

        @Override
        public AuditeeType[] newArray(int size) {
            return new AuditeeType[size];
        }
    };
}
