/*
 * Maps a default finding row that Gson reads from JSON and ORMLite stores in the
 * StandAloneDefaultFinding table. Most fields take their JSON key and their column name from the
 * same constant, so changing one constant renames the key and the column together.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = StandAloneDefaultFinding.TABLE_NAME)
public class StandAloneDefaultFinding extends EntityWithIndexes
{
    public static final String TABLE_NAME = "StandAloneDefaultFinding";

    public static final String COL_DEFAULT_FINDING_ID = "DefaultFindingID";
    public static final String COL_FINDING_CATEGORY_ID = "FindingCategoryID";
    public static final String COL_DEFAULT_FINDING_TEXT = "DefaultFindingText";
    public static final String COL_COMMENT = "Comment";
    public static final String COL_CONSEQUENCE_CODE = "ConsequenceCode";
    public static final String COL_LIKELIHOOD_CODE = "LikelihoodCode";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * Primary key supplied by the data, and also given an explicit index.
     */
    @SerializedName(COL_DEFAULT_FINDING_ID)
    @DatabaseField(columnName = COL_DEFAULT_FINDING_ID, dataType = DataType.LONG, canBeNull = false, id = true, index = true)
    public long defaultFindingId;

    /**
     * Nullable and indexed, so a finding may have no category and rows can be looked up by
     * category.
     */
    @SerializedName(COL_FINDING_CATEGORY_ID)
    @DatabaseField(columnName = COL_FINDING_CATEGORY_ID, dataType = DataType.LONG_OBJ, index = true)
    public Long findingCategoryId;

    @SerializedName(COL_DEFAULT_FINDING_TEXT)
    @DatabaseField(columnName = COL_DEFAULT_FINDING_TEXT, dataType = DataType.STRING)
    public String defaultFindingText;

    @SerializedName(COL_COMMENT)
    @DatabaseField(columnName = COL_COMMENT, dataType = DataType.STRING)
    public String comment;

    @SerializedName(COL_CONSEQUENCE_CODE)
    @DatabaseField(columnName = COL_CONSEQUENCE_CODE, dataType = DataType.INTEGER, canBeNull = false)
    public int consequenceCode;

    /**
     * Unlike its neighbours it has no SerializedName, so its JSON key is not tied to
     * COL_LIKELIHOOD_CODE.
     */
    @DatabaseField(columnName = COL_LIKELIHOOD_CODE, dataType = DataType.INTEGER, canBeNull = false)
    public int likelihoodCode;

    /**
     * Nullable here and stored as epoch milliseconds.
     */
    @SerializedName(COL_MODIFIED_DATE_TIME)
    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
