/*
 * Stores one risk rating for a loss type within an audit; ORMLite persists it and Gson serializes
 * it under the column names. riskType holds the numeric id of IncidentRiskType, written either by
 * setType or by the Builder, which checks required fields and can infer the type from which
 * ratings are filled in. A new instance gets a random UUID key and creation and modification times
 * set to now, so built objects are ready to insert. Equality and hashing use only the identifying
 * fields, not the ratings or timestamps.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Represents actual and potential risks of an incident loss type.
 */
@DatabaseTable(tableName = IncidentLossTypeRisk.TABLE_NAME)
public class IncidentLossTypeRisk extends EntityWithIndexes {

    public static final String TABLE_NAME = "IncidentLossTypeRisk";

    public static final String COL_COMPANY = "CompanyID";

    public static final String COL_AUDIT = "AuditID";

    public static final String COL_INCIDENT_LOSS_TYPE_RISK = "IncidentLossTypeRiskID";

    public static final String COL_RISK_TYPE = "RiskType";

    public static final String COL_LOSS_TYPE = "LossTypeID";

    public static final String COL_ACTUAL_CONSEQUENCE = "ActualConsequence";

    public static final String COL_ACTUAL_LIKELIHOOD = "ActualLikelihood";

    public static final String COL_POTENTIAL_CONSEQUENCE = "PotentialConsequence";

    /**
     * The column and JSON key is this exact string, not the field name, so queries and payloads
     * must use the constant.
     */
    public static final String COL_POTENTIAL_LIKELIHOOD = "PotentialLieklihood";

    /**
     * Stores only the enum's numeric id, so ActualRisk becomes 1; a null type throws
     * NullPointerException.
     */
    public void setType(IncidentRiskType type) {
        this.riskType = type.getId();
    }

    /**
     * These ids are what the RiskType column holds: ActualRisk is 1 and PotentialRisk is 0.
     * Because an int field starts at 0, an unset riskType reads as PotentialRisk.
     */
    public enum IncidentRiskType {
        ActualRisk(1),
        PotentialRisk(0);

        public int id;

        IncidentRiskType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Represents risk id.
     */
    @DatabaseField(columnName = COL_INCIDENT_LOSS_TYPE_RISK, canBeNull = false, dataType = DataType.STRING, id = true, unique = true)
    @SerializedName(COL_INCIDENT_LOSS_TYPE_RISK)
    public String incidentLossTypeRiskId = UUID.randomUUID().toString();

    /**
     * Represents parent company.
     */
    @DatabaseField(columnName = COL_COMPANY, canBeNull = false, dataType = DataType.LONG)
    @SerializedName(COL_COMPANY)
    public long companyId;

    /**
     * Represents parent audit.
     */
    @DatabaseField(columnName = COL_AUDIT, canBeNull = false, dataType = DataType.STRING, index = true)
    @SerializedName(COL_AUDIT)
    public String auditId;

    /**
     * Represents risk type. Could be Actual, Potential.
     */
    @DatabaseField(columnName = COL_RISK_TYPE, canBeNull = false, dataType = DataType.INTEGER)
    @SerializedName(COL_RISK_TYPE)
    public int riskType;

    /**
     * Represents loss type.
     */
    @DatabaseField(columnName = COL_LOSS_TYPE, canBeNull = false, dataType = DataType.STRING, index = true)
    @SerializedName(COL_LOSS_TYPE)
    public String lossTypeId;

    /**
     * Represents actual consequence.
     */
    @DatabaseField(columnName = COL_ACTUAL_CONSEQUENCE, canBeNull = true, dataType = DataType.INTEGER_OBJ)
    @SerializedName(COL_ACTUAL_CONSEQUENCE)
    public Integer actualConsequence;

    /**
     * Represents actual likelihood.
     */
    @DatabaseField(columnName = COL_ACTUAL_LIKELIHOOD, canBeNull = true, dataType = DataType.INTEGER_OBJ)
    @SerializedName(COL_ACTUAL_LIKELIHOOD)
    public Integer actualLikelihood;

    /**
     * Represents potential consequence.
     */
    @DatabaseField(columnName = COL_POTENTIAL_CONSEQUENCE, canBeNull = true, dataType = DataType.INTEGER_OBJ)
    @SerializedName(COL_POTENTIAL_CONSEQUENCE)
    public Integer potentialConsequence;

    /**
     * Represents potential likelihood.
     */
    @DatabaseField(columnName = COL_POTENTIAL_LIKELIHOOD, canBeNull = true, dataType = DataType.INTEGER_OBJ)
    @SerializedName(COL_POTENTIAL_LIKELIHOOD)
    public Integer potentialLikelihood;

    @DatabaseField(columnName = "IsDeleted", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isDeleted;

    @DatabaseField(columnName = "CreatedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Both timestamps refer to the same Date taken at construction, so a fresh object has equal
     * created and modified times.
     */
    public IncidentLossTypeRisk() {
        createdDateTime = new Date();
        modifiedDateTime = createdDateTime;
    }

    /**
     * Builder for {@link IncidentLossTypeRisk} class.
     */
    @SuppressWarnings("PMD.DataClass")
    public static class Builder {
        /**
         * riskType is kept as the enum, or null when not set, so build can tell an explicit type
         * from one it must infer.
         */
        private long companyId;
        private String auditId;
        private IncidentRiskType riskType;
        private String lossType;
        private Integer actualConsequence;
        private Integer actualLikelihood;
        private Integer potentialConsequence;
        private Integer potentialLieklihood;

        public Builder setCompanyId(long companyId) {
            this.companyId = companyId;
            return this;
        }

        public Builder setAuditId(String auditId) {
            this.auditId = auditId;
            return this;
        }

        public Builder setRiskType(IncidentRiskType riskType) {
            this.riskType = riskType;
            return this;
        }

        public Builder setLossType(String lossType) {
            this.lossType = lossType;
            return this;
        }

        public Builder setActualConsequence(Integer actualConsequence) {
            this.actualConsequence = actualConsequence;
            return this;
        }

        public Builder setActualLikelihood(Integer actualLikelihood) {
            this.actualLikelihood = actualLikelihood;
            return this;
        }

        public Builder setPotentialConsequence(Integer potentialConsequence) {
            this.potentialConsequence = potentialConsequence;
            return this;
        }

        public Builder setPotentialLieklihood(Integer potentialLieklihood) {
            this.potentialLieklihood = potentialLieklihood;
            return this;
        }

        /**
         * Throws NullPointerException if auditId or lossType is null or empty. When no risk type
         * was set, it infers PotentialRisk if both potential values are present, otherwise
         * ActualRisk if an actual consequence is present, and otherwise throws. The potential
         * check runs first, so with all four ratings present and no type the result is
         * PotentialRisk. For example, setting only actualConsequence to 3 gives riskType 1. The
         * entity's id and timestamps come from its constructor.
         */
        @SuppressWarnings({"PMD.AvoidUsingOctalValues", "checkstyle:HiddenField"})
        public IncidentLossTypeRisk build() {
            if (Strings.isNullOrEmpty(auditId)) {
                throw new NullPointerException("auditId");
            }
            if (Strings.isNullOrEmpty(lossType)) {
                throw new NullPointerException("lossType");
            }
            // Needs both potential values; a potential consequence without a likelihood falls
            // through to the actual check.
            if (null == riskType && null != potentialConsequence && null != potentialLieklihood) {
                // Assigns the builder's own field, so a second build call on this builder keeps
                // the inferred type.
                riskType = IncidentRiskType.PotentialRisk;
            }
            // Only the actual consequence is tested; an actual likelihood alone does not make the
            // type ActualRisk.
            if (null == riskType && null != actualConsequence) {
                riskType = IncidentRiskType.ActualRisk;
            }
            if (null == riskType) {
                throw new NullPointerException("riskType");
            }
            IncidentLossTypeRisk incidentLossTypeRisk = new IncidentLossTypeRisk();
            incidentLossTypeRisk.companyId = companyId;
            incidentLossTypeRisk.auditId = auditId;
            incidentLossTypeRisk.lossTypeId = lossType;
            incidentLossTypeRisk.riskType = riskType.getId();
            incidentLossTypeRisk.actualConsequence = actualConsequence;
            incidentLossTypeRisk.actualLikelihood = actualLikelihood;
            incidentLossTypeRisk.potentialConsequence = potentialConsequence;
            incidentLossTypeRisk.potentialLikelihood = potentialLieklihood;
            return incidentLossTypeRisk;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IncidentLossTypeRisk that = (IncidentLossTypeRisk) o;

        // Compares only company, risk type, key, audit and loss type; the ratings, isDeleted and
        // the timestamps do not affect equality.
        if (companyId != that.companyId) return false;
        if (riskType != that.riskType) return false;
        if (!incidentLossTypeRiskId.equals(that.incidentLossTypeRiskId)) return false;
        if (!auditId.equals(that.auditId)) return false;
        return lossTypeId.equals(that.lossTypeId);

    }

    @Override
    public int hashCode() {
        // Combines the same five fields as equals using the multiply-by-31 pattern. The long
        // company id is folded by XORing its halves, and the int riskType is added directly.
        int result = incidentLossTypeRiskId.hashCode();
        result = 31 * result + auditId.hashCode();
        result = 31 * result + (int) (companyId ^ (companyId >>> 32));
        result = 31 * result + lossTypeId.hashCode();
        result = 31 * result + riskType;
        return result;
    }
}
