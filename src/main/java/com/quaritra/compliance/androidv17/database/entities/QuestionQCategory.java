/*
 * Maps a join row between a question and a QCategory, with both IDs required and indexed. The
 * generated int id is the only key, and these annotations put no unique constraint on the pair.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = QuestionQCategory.TABLE_NAME)
public class QuestionQCategory extends EntityWithIndexes {
    //region constants
    public static final String TABLE_NAME = "QuestionQCategory";

    public static final String COL_QCATEGORY = "QCategoryID";
    public static final String COL_QUESTION = "QuestionID";
    //endregion

    @SuppressWarnings("unused")
    @DatabaseField(columnName = "id", generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @SuppressWarnings("unused")
    @DatabaseField(columnName = "QuestionID", dataType = DataType.LONG, canBeNull = false, index = true)
    @SerializedName("QuestionID")
    public long questionId;

    /**
     * Like questionId, this is a primitive long, so an absent JSON value becomes 0 rather than
     * null.
     */
    @SuppressWarnings("unused")
    @SerializedName("QCategoryID")
    @DatabaseField(columnName = "QCategoryID", dataType = DataType.LONG, canBeNull = false, index = true)
    public long qCategoryId;
}
