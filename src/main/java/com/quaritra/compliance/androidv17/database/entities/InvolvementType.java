/*
 * Maps the InvolvementType table and exposes each row as an Identifiable tree node whose id is the
 * long key and whose toString is its name.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.utils.Identifiable;
import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "InvolvementType")
public class InvolvementType implements Identifiable, TreeNode {
    /**
     * Same text as the key column name, so code can name that column in queries.
     */
    public static final String INVOLVEMENT_TYPE_ID = "InvolvementTypeID";

    @DatabaseField(canBeNull = false, columnName = INVOLVEMENT_TYPE_ID, dataType = DataType.LONG, id = true)
    public long involvementTypeId;

    @DatabaseField(canBeNull = false, columnName = "InvolvementTypeName", dataType = DataType.STRING)
    public String involvementTypeName;

    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @Override
    public String toString() {
        return involvementTypeName;
    }

    @Override
    public Object getId() {
        return involvementTypeId;
    }

    /**
     * Always null, so every involvement type is a root and any tree built from them is a flat
     * list.
     */
    @Override
    public Object getParentId() {
        return null;
    }
}
