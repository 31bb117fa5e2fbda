/*
 * Maps an ORMLite lookup table pairing each document type id with its name; the id is supplied,
 * not generated, so every insert needs one.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DocumentType")
public class DocumentType {

    /**
     * The document type's id.
     */
    @DatabaseField(dataType = DataType.LONG, id = true, columnName = "DocumentTypeID", canBeNull = false)
    public long documentTypeId;

    /**
     * The document type's name.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "DocumentTypeName", canBeNull = false)
    public String documentTypeName;
}
