/*
 * Holds one notification template for a company, keyed by a string id taken from the data, in the
 * NotificationTemplate table. It stores the notification type it serves, the email body, the
 * sender and subject fields, and flags for adding a watermark and an attachment.
 * NotificationTemplateAssignment rows carry a NotificationTemplateID column of the same string
 * type.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "NotificationTemplate")
public class NotificationTemplate extends EntityWithIndexes {
    @DatabaseField(
            id = true,
            columnName = "NotificationTemplateID",
            canBeNull = false,
            dataType = DataType.STRING)
    public String notificationTemplateId;

    /**
     * Indexed so that templates can be filtered by company. It is a primitive long, so it never
     * holds NULL.
     */
    @DatabaseField(
            columnName = "CompanyID",
            canBeNull = false,
            dataType = DataType.LONG,
            index = true)
    public long companyId;

    @DatabaseField(
            columnName = "NotificationType",
            canBeNull = false,
            dataType = DataType.STRING)
    public String notificationType;

    @DatabaseField(
            columnName = "EmailText",
            canBeNull = false,
            dataType = DataType.STRING)
    public String emailText;

    @DatabaseField(
            columnName = "FromField",
            canBeNull = false,
            dataType = DataType.STRING)
    public String fromField;

    @DatabaseField(
            columnName = "SubjectField",
            canBeNull = false,
            dataType = DataType.STRING)
    public String subjectField;

    @DatabaseField(
            columnName = "IsIncludeWatermark",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isIncludeWatermark;

    @DatabaseField(
            columnName = "IsIncludeAttachment",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isIncludeAttachment;

    /**
     * The only nullable column here, so a template may lack a creation time while its modification
     * time is required.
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
