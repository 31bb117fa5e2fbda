/*
 * Maps a risk-control category stored by ORMLite that can also be passed between Android
 * components as a Parcelable. It exposes getId and getParentId for TreeNode, so categories form a
 * tree where a null parent marks a root.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Entity that represents Reduce Risk Category
 */
@DatabaseTable(tableName = ReduceRiskControlCategory.TABLE_NAME)
public class ReduceRiskControlCategory extends EntityWithIndexes implements Parcelable, TreeNode {
    //region constants
    public static final String TABLE_NAME = "ReduceRiskControlCategory";
    /**
     * This names the required CategoryName column that holds categoryName.
     */
    public static final String COL_CATEGORY_NAME = "CategoryName";
    //endregion

    /**
     * Category Id
     */
    @DatabaseField(id = true, columnName = "CategoryID", dataType = DataType.LONG, index = true, canBeNull = false)
    public long categoryId;

    /**
     * Name of category
     */
    @DatabaseField(columnName = COL_CATEGORY_NAME, dataType = DataType.STRING, canBeNull = false)
    public String categoryName;

    /**
     * Parent category id of this entity. NULL represents a root category
     */
    @DatabaseField(columnName = "ParentCategoryID", dataType = DataType.LONG_OBJ)
    public Long parentCategoryId;


    public ReduceRiskControlCategory() {
    }

    /**
     * This reads fields in the exact order writeToParcel writes them: a long, a string, a flag
     * byte, then an optional long.
     */
    public ReduceRiskControlCategory(Parcel in) {
        categoryId = in.readLong();
        categoryName = in.readString();
        // A flag of 0 means no parent. For example, parent 7 is written as byte 1 followed by 7,
        // and a root is written as byte 0 alone.
        if (in.readByte() == 0) {
            parentCategoryId = null;
        } else {
            parentCategoryId = in.readLong();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(categoryId);
        dest.writeString(categoryName);
        if (parentCategoryId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(parentCategoryId);
        }
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android requires this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ReduceRiskControlCategory> CREATOR = new Creator<ReduceRiskControlCategory>() {
        @Override
        public ReduceRiskControlCategory createFromParcel(Parcel in) {
            return new ReduceRiskControlCategory(in);
        }

        @Override
        public ReduceRiskControlCategory[] newArray(int size) {
            return new ReduceRiskControlCategory[size];
        }
    };

    @Override
    public Object getParentId() {
        // This returns the boxed Long, or null for a root category; getId boxes the primitive
        // categoryId.
        return parentCategoryId;
    }

    @Override
    public Object getId() {
        return categoryId;
    }

    /**
     * @return Category name of this entity
     */
    public String toString() {
        // A null name returns "" so that display code never shows "null".
        return categoryName == null ? "" : categoryName;
    }
}
