/*
 * Maps one row of the UserCompetence table, linking a user to a competence with a progress status,
 * dates and optional completion references. Rows are keyed by a string id, and the user and
 * competence columns are indexed so rows can be found by either.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "UserCompetence")
public class UserCompetence extends EntityWithIndexes {
    /**
     * Matches the columnName of userId, so queries can filter competences by user.
     */
    public static final String COL_USER_ID = "UserID";

    @DatabaseField(columnName = "UserCompetenceID", id = true, canBeNull = false,
            dataType = DataType.STRING)
    public String userCompetenceId;

    @DatabaseField(columnName = "UserID", index = true, canBeNull = false,
            dataType = DataType.LONG)
    public long userId;

    @DatabaseField(columnName = "CompetenceID", index = true, canBeNull = false,
            dataType = DataType.STRING)
    public String competenceId;

    @DatabaseField(columnName = "Status", canBeNull = false, dataType = DataType.INTEGER)
    public int status;

    @DatabaseField(columnName = "StartedDate", dataType = DataType.DATE_LONG)
    public Date startedDate;

    @DatabaseField(columnName = "CompletedDate", dataType = DataType.DATE_LONG)
    public Date completedDate;

    /**
     * Stored with ORMLite's DATE type, unlike the other dates here, which use DATE_LONG and are
     * kept as epoch milliseconds.
     */
    @DatabaseField(columnName = "CreatedDateTime", canBeNull = false, dataType = DataType.DATE)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "CompleteQTemplate", dataType = DataType.LONG_OBJ)
    public Long completeQTemplate;

    @DatabaseField(columnName = "CompleteDocument", dataType = DataType.LONG_OBJ)
    public Long completeDocument;

    /**
     * Declared with a schema default of 0, so the column starts as not deleted.
     */
    @DatabaseField(columnName = "IsDeleted", canBeNull = false, dataType = DataType.BOOLEAN,
            defaultValue = "0")
    public boolean isDeleted;

    @DatabaseField(columnName = "AuditID", dataType = DataType.STRING)
    public String auditID;

    @DatabaseField(columnName = "InTraining", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean inTraining;

    @DatabaseField(columnName = "FromDate", dataType = DataType.DATE_LONG)
    public Date fromDate;

    @DatabaseField(columnName = "ToDate", dataType = DataType.DATE_LONG)
    public Date toDate;

    @DatabaseField(columnName = "CustomFieldValues", dataType = DataType.STRING)
    public String customFieldValues;
}
