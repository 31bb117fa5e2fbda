/*
 * Records one image by string ID with both a local file path and a server URL, plus created and
 * modified times. Every column except CreatedDateTime is non-null. An image row therefore needs
 * both locations and a modified time before it can be saved.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "OnlineDocumentSectionImage")
public class OnlineDocumentSectionImage {

    @DatabaseField(columnName = "OnlineDocumentSectionImageID", dataType = DataType.STRING, canBeNull = false, id = true)
    public String onlineDocumentSectionImageId;

    @DatabaseField(columnName = "LocalFilePath", dataType = DataType.STRING, canBeNull = false)
    public String localFilePath;

    @DatabaseField(columnName = "ServerUrl", dataType = DataType.STRING, canBeNull = false)
    public String serverUrl;

    /**
     * Nullable and stored as epoch milliseconds. ModifiedDateTime below is required.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

}
