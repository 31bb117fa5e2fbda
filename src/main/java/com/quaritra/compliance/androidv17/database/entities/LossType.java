/*
 * Maps a loss type, known only by its string id and its last modification time, to the LossType
 * table. The id comes from the data, and the modification time is stored as epoch milliseconds and
 * must be present.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = LossType.TABLE_NAME)
public class LossType {
    public final static String TABLE_NAME = "LossType";
    @DatabaseField(
            id = true,
            canBeNull = false,
            columnName = "LossTypeID",
            dataType = DataType.STRING)
    public String lossTypeId;

    @DatabaseField(
            canBeNull = false,
            columnName = "ModifiedDateTime",
            dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
