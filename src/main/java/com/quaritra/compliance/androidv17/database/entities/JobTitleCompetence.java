/*
 * Maps a JobTitleCompetence row that links a job title id to a competence id under its own string
 * key. Both link columns are indexed for lookups from either side.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = JobTitleCompetence.TABLE_NAME)
public class JobTitleCompetence extends EntityWithIndexes {
    public static final String TABLE_NAME = "JobTitleCompetence";
    /**
     * Same text as the JobTitleID column, so code can name that column in queries.
     */
    public static final String JOB_TITLE_ID = "JobTitleID";

    @DatabaseField(columnName = "JobTitleCompetenceID", canBeNull = false, dataType = DataType.STRING, id = true)
    public String jobTitleCompetenceId;
    @DatabaseField(columnName = JOB_TITLE_ID, canBeNull = false, dataType = DataType.STRING, index = true)
    public String jobTitleId;
    @DatabaseField(columnName = "CompetenceID", canBeNull = false, dataType = DataType.STRING, index = true)
    public String competenceId;
    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
    /**
     * The only nullable column; when present it is stored as epoch milliseconds.
     */
    @DatabaseField(columnName = "DateCheck", dataType = DataType.DATE_LONG)
    public Date dateCheck;
}
