/*
 * Maps an ORMLite table of custom names; each row is keyed by a supplied rather than generated id
 * and holds an item id, an optional name, an optional company and a modification time.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "CustomName")
public class CustomName extends EntityWithIndexes {

    /* Columns
     * ============
     */

    @DatabaseField(dataType = DataType.LONG, id = true, canBeNull = false, columnName = "CustomNameID")
    public long customNameId;

    /**
     * With index true, the inherited index helpers, given "CustomName", build the index name
     * "CustomName_CompanyID_idx"; LONG_OBJ lets the column hold null.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, index = true, columnName = "CompanyID")
    public Long companyId;

    @DatabaseField(dataType = DataType.LONG, canBeNull = false, columnName = "ItemID")
    public long itemId;

    @DatabaseField(dataType = DataType.STRING, columnName = "ItemName")
    public String itemName;

    @DatabaseField(dataType = DataType.DATE_LONG, canBeNull = false, columnName = "ModifiedDateTime")
    public Date modifiedDateTime;
}
