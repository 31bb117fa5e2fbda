/*
 * Ties a notification template to a referenced item by string ids, with a recipients string, as
 * one row of NotificationTemplateAssignment. The row is keyed by its own id taken from the data.
 * Both the template id and the reference id are indexed for lookup.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "NotificationTemplateAssignment")
public class NotificationTemplateAssignment extends EntityWithIndexes {

    @DatabaseField(
            id = true,
            columnName = "NotificationTemplateAssignmentID",
            canBeNull = false,
            dataType = DataType.STRING)
    public String notificationTemplateAssignmentId;

    @DatabaseField(
            columnName = "NotificationTemplateID",
            canBeNull = false,
            dataType = DataType.STRING,
            index = true)
    public String notificationTemplateId;

    @DatabaseField(
            columnName = "ReferenceID",
            canBeNull = false,
            dataType = DataType.STRING,
            index = true)
    public String referenceId;

    /**
     * Stored as a single string; this class does not split it into separate recipients.
     */
    @DatabaseField(
            columnName = "Recipients",
            canBeNull = false,
            dataType = DataType.STRING)
    public String recipients;

    /**
     * Nullable, unlike ModifiedDateTime, which every row must have.
     */
    @DatabaseField(
            columnName = "CreatedDateTime",
            dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(
            columnName = "ModifiedDateTime",
            canBeNull = false,
            dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;


}
