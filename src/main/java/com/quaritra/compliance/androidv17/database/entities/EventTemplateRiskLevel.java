/*
 * Maps an ORMLite table linking event templates to risk levels, one row per pair with a generated
 * integer id; both ids are strings and cannot be null.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "EventTemplateRiskLevel")
public class EventTemplateRiskLevel {

    /**
     * Column name of riskLevelID; a query built with this constant filters on that field's column.
     */
    public static final String COL_RISK_LEVEL = "RiskLevelID";

    /* Columns
     * ============
     */
    /**
     * The EventTemplateRiskLevel's id.
     */
    @DatabaseField(dataType = DataType.INTEGER, generatedId = true, columnName = "Id")
    public int id;

    /**
     * The eventTemplate's id.
     */
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = "EventTemplateID")
    public String eventTemplateID;

    /**
     * The riskLevel's id.
     */
    @DatabaseField(dataType = DataType.STRING, canBeNull = false, columnName = COL_RISK_LEVEL)
    public String riskLevelID;
}
