/*
 * Maps one row of the Competence table to a plain object that ORMLite fills and persists through
 * the annotated public fields. Related records are referenced only by stored ids (auditee,
 * category, document, template, company, group), several of them indexed, and the entity holds no
 * object links.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Competence")
public class Competence extends EntityWithIndexes {

    /**
     * The primary key is a string the application supplies, because ORMLite does not generate it.
     * An insert without it fails the NOT NULL constraint.
     */
    @DatabaseField(columnName = "CompetenceID", dataType = DataType.STRING, id = true, canBeNull = false)
    public String competenceId;

    @DatabaseField(columnName = "AuditeeID", dataType = DataType.STRING, index = true)
    public String auditeeId;

    @DatabaseField(columnName = "CompetenceCategoryID", dataType = DataType.STRING, index = true)
    public String competenceCategoryId;

    /**
     * The boxed Long with LONG_OBJ lets this column hold NULL, read back as null, unlike the
     * primitive NOT NULL companyId below.
     */
    @DatabaseField(columnName = "DocumentID", dataType = DataType.LONG_OBJ, index = true)
    public Long documentId;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING, canBeNull = false)
    public String name;

    @DatabaseField(columnName = "DueDateType", dataType = DataType.INTEGER, canBeNull = false)
    public int dueDateType;

    @DatabaseField(columnName = "DueDateDays", dataType = DataType.INTEGER, canBeNull = false)
    public int dueDateDays;

    @DatabaseField(columnName = "Validity", dataType = DataType.LONG_OBJ)
    public Long validity;

    /**
     * DATE_LONG stores the Date as epoch milliseconds in an integer column.
     */
    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "QTemplateID", dataType = DataType.LONG_OBJ, index = true)
    public Long qTemplateId;

    @DatabaseField(columnName = "CompanyID", dataType = DataType.LONG, index = true, canBeNull = false)
    public long companyId;

    @DatabaseField(columnName = "CustomFields", dataType = DataType.STRING)
    public String customFields;

    @DatabaseField(columnName = "GroupID", dataType = DataType.LONG_OBJ, index = true)
    public Long groupId;
}
