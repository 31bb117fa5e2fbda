/*
 * Holds one switch per module or tab (dashboards, competence, documents, actions, control, events,
 * obligations, risk, auditees and reports), plus whether assigning environments is available, as
 * one row of the ModuleAccessibility table. The class has no key taken from the data: each insert
 * gets a database-generated id. Storing the settings again therefore adds another row unless the
 * caller updates the existing one. Every flag is a NOT NULL boolean.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "ModuleAccessibility")
public class ModuleAccessibility extends EntityWithIndexes {
    /**
     * Package-private and without SerializedName. ORMLite still maps it, because it reaches
     * non-public fields through reflection.
     */
    @DatabaseField(
            columnName = "ID",
            dataType = DataType.INTEGER,
            generatedId = true)
    int id;


    /**
     * With no SerializedName, Gson matches these flags by field name, for example
     * isShowDashboardsTab, not by the column name IsShowDashboardsTab.
     */
    @DatabaseField(
            columnName = "IsShowDashboardsTab",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isShowDashboardsTab;

    @DatabaseField(
            columnName = "IsShowCompetence",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isShowCompetence;

    @DatabaseField(
            columnName = "IsShowDocuments",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isShowDocuments;

    @DatabaseField(
            columnName = "IsShowActionsTab",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isShowActionsTab;

    @DatabaseField(
            columnName = "IsShowControl",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isShowControl;

    @DatabaseField(
            columnName = "IsShowEventTab",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isShowEventTab;

    @DatabaseField(
            columnName = "IsShowObligation",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isShowObligation;

    @DatabaseField(
            columnName = "IsShowRiskTab",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isShowRiskTab;

    @DatabaseField(
            columnName = "IsShowAuditees",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isShowAuditees;

    @DatabaseField(
            columnName = "IsShowReportsTab",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isShowReportsTab;

    @DatabaseField(
            columnName = "IsAssignEnvironmentsAvailable",
            canBeNull = false,
            dataType = DataType.BOOLEAN)
    public boolean isAssignEnvironmentsAvailable;

}
