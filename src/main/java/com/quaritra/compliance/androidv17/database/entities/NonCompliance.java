/*
 * Describes one non-compliance entry keyed by a numeric NonComplianceID taken from the data. The
 * entry is optionally linked to a question and a category, and holds its text, likelihood and
 * consequence codes, an AutoRaise flag and an optional comment, all stored in the NonCompliance
 * table.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = NonCompliance.TABLE_NAME)
public class NonCompliance extends EntityWithIndexes {
    public static final String TABLE_NAME = "NonCompliance";

    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_FINDING_CATEGORY = "CategoryID";
    public static final String COL_ID = "NonComplianceID";

    @SerializedName(COL_ID)
    @DatabaseField(
            id = true,
            columnName = COL_ID,
            canBeNull = false,
            dataType = DataType.LONG)
    public long nonComplianceId;

    /**
     * A nullable, indexed Long, so entries can be looked up by question, and an entry with no
     * question stores NULL instead of 0.
     */
    @SerializedName(COL_QUESTION)
    @DatabaseField(
            columnName = COL_QUESTION,
            dataType = DataType.LONG_OBJ,
            index = true)
    public Long questionId;

    @SerializedName(COL_FINDING_CATEGORY)
    @DatabaseField(
            columnName = COL_FINDING_CATEGORY,
            dataType = DataType.LONG_OBJ,
            index = true)
    public Long categoryId;

    /**
     * Only the three fields above carry SerializedName. This field and the ones after it are
     * matched by their Java names in JSON, for example nonComplianceText.
     */
    @DatabaseField(
            columnName = "NonComplianceText",
            dataType = DataType.STRING,
            canBeNull = false)
    public String nonComplianceText;

    /**
     * Plain int codes with no foreign key; each Likelihood row carries an int code column of the
     * same kind.
     */
    @DatabaseField(
            columnName = "LikelihoodCode",
            canBeNull = false,
            dataType = DataType.INTEGER)
    public int likelihoodCode;

    @DatabaseField(
            columnName = "ConsequenceCode",
            canBeNull = false,
            dataType = DataType.INTEGER)
    public int consequenceCode;

    @DatabaseField(
            columnName = "AutoRaise",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean autoRaise;

    @DatabaseField(
            columnName = "Comment",
            dataType = DataType.STRING)
    public String comment;

}
