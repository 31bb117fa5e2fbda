/*
 * Maps one ORMLite row that excludes a role code for an answer ID, one row per excluded role under
 * a generated key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = AnswerExcludedRole.TABLE_NAME)
public class AnswerExcludedRole extends EntityWithIndexes
{
    public static final String TABLE_NAME = "AnswerExcludedRole";

    public static final String COL_ANSWER = "AnswerID";

    @DatabaseField(dataType = DataType.INTEGER, canBeNull = false, columnName = "id", generatedId = true)
    public int id;

    @SerializedName(COL_ANSWER)
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = COL_ANSWER, index = true)
    public long answerId;

    /**
     * Not indexed and without SerializedName, so JSON fills it only under the key roleCode and
     * queries by role scan the table.
     */
    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = "RoleCode")
    public long roleCode;
}
