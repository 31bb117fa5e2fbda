/*
 * Maps a row of the Groups table and its JSON form, and lets a group be passed between Android
 * components as a Parcelable. Groups form a tree through TreeNode: getId gives the group's own
 * key, and getParentId gives the parent key, which is null for a top-level group. writeToParcel
 * and the Parcel constructor must keep the same field order, because the parcel holds no field
 * names.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = Group.TABLE_NAME)
public class Group extends EntityWithIndexes implements TreeNode, Parcelable {
    public static final String TABLE_NAME = "Groups";
    /**
     * Name of column that contains group id.
     */
    public static final String COL_ID = "GroupID";
    /**
     * Name of column that contains group parent group id.
     */
    public static final String COL_PARENT_GROUP = "ParentGroupID";
    /**
     * Primary key; the same long serves as the TreeNode id and as the first input to hashCode.
     */
    @DatabaseField(columnName = COL_ID, dataType = DataType.LONG, canBeNull = false, index = true, id = true, indexName = "groups_idx_groupid")
    @SerializedName("GroupID")
    public long groupId;

    @DatabaseField(columnName = "GroupName", dataType = DataType.STRING, canBeNull = false)
    @SerializedName("GroupName")
    public String groupName;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    @SerializedName("ModifiedDateTime")
    public Date modifiedDateTime;

    /**
     * Boxed Long, so a group without a parent maps to SQL NULL and to a null TreeNode parent id.
     */
    @DatabaseField(columnName = COL_PARENT_GROUP, dataType = DataType.LONG_OBJ)
    @SerializedName("ParentGroupID")
    public Long parentGroupId;

    /**
     * No SerializedName, so Gson uses the field name isTour as its JSON key.
     */
    @DatabaseField(columnName = "IsTour", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isTour;

    public Group() {
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them: the id, the name, a one-byte
     * presence flag, then the parent id only when that flag is non-zero, and finally the tour flag
     * as a byte.
     */
    protected Group(Parcel in) {
        groupId = in.readLong();
        groupName = in.readString();
        if (in.readByte() == 0) {
            parentGroupId = null;
        } else {
            parentGroupId = in.readLong();
        }
        isTour = in.readByte() != 0;
    }

    @Override
    public Object getId() {
        return groupId;
    }

    @Override
    public Object getParentId() {
        return parentGroupId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof keeps equality symmetric if a subclass exists.
        if (o == null || getClass() != o.getClass()) return false;

        Group group = (Group) o;

        if (groupId != group.groupId) return false;
        if (isTour != group.isTour) return false;
        if (!groupName.equals(group.groupName)) return false;
        if (parentGroupId != null ? !parentGroupId.equals(group.parentGroupId) : group.parentGroupId != null)
            return false;
        return modifiedDateTime != null ? modifiedDateTime.equals(group.modifiedDateTime) : group.modifiedDateTime == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves (id 5 gives 5), then
        // mixes in the same fields that equals compares, so equal groups hash equally.
        int result = (int) (groupId ^ (groupId >>> 32));
        result = 31 * result + groupName.hashCode();
        result = 31 * result + (parentGroupId != null ? parentGroupId.hashCode() : 0);
        result = 31 * result + (modifiedDateTime != null ? modifiedDateTime.hashCode() : 0);
        result = 31 * result + (isTour ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return groupName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(groupName);
        if (parentGroupId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(parentGroupId);
        }
        dest.writeByte((byte) (isTour ? 1 : 0));
    }

    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
