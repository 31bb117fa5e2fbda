package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.Consequence;
import com.quaritra.compliance.androidv17.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.androidv17.database.entities.Likelihood;
import com.quaritra.compliance.androidv17.database.entities.RiskScore;
import com.quaritra.compliance.androidv17.database.helpers.ConsequenceHelper;
import com.quaritra.compliance.androidv17.database.helpers.LikelihoodHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.RiskScoreHelper;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.gui.views.answers.SeverityAnswerView;
import com.google.common.base.Strings;
import com.google.gson.Gson;

/**
 * Links severity answers (actual or potential) to IncidentLossTypeRisk entities for incident
 * audits that use loss types.
 */
public class RiskService {


    /**
     * creating a new IncidentLossTypeRisk according to the answer
     * Or return an exited IncidentLossTypeRisk. If exists
     */
    public static IncidentLossTypeRisk getIncidentLossTypeRisk(AuditAnswerWrapper wrapper) {
        // 64 = actual severity, 65 = potential severity
        if (wrapper.answerTypeCode != AnswerType.ACTUAL_SEVERITY
                && wrapper.answerTypeCode != AnswerType.POTENTIAL_SEVERITY
                ) {
            // we could use this method only with severity questions
            throw new IllegalArgumentException("incorrect answer type. Need only actual or potential severity");
        }

        AuditQSection section = wrapper.getQuestion().getSection();
        // get Loss Type seciton
        if (Strings.isNullOrEmpty(QSectionHelper.getInstance().getByQSectionId(section.qSectionId).lossTypeID)) {
            // section isn't Loss Type
            return null;
        }

        if (!section.getBundle().getAudit().isIncidentWithLossTypes) {
            // this type of audit doesn't have "Incident + Loss Types"
            return null;
        }

        // we need to create a new IncidentLossType if a user have just filled the severity question,
        // Or currently we will fill values if have exists object
        boolean isEmpty = Strings.isNullOrEmpty(wrapper.getAnswerValue());
        // The bundle keeps at most one risk per answer, keyed by auditAnswerId; null means no risk
        // exists yet for this answer.
        IncidentLossTypeRisk risk = wrapper.getQuestion().getSection().getBundle()
                .getIncidentLossTypeRisksByAnswers().get(wrapper.auditAnswerId);

        // An empty answer changes nothing and returns the existing risk or null. A new entity is
        // returned but is not added to the bundle map here.
        if (!isEmpty && risk == null) {
            // create new entity
            return createNewIncidentLossTypeRisk(wrapper);
        } else if (!isEmpty) {
            // fill the values of exists object
            fillIncidentWithValues(risk, wrapper);
        }

        return risk;
    }

    private static IncidentLossTypeRisk.IncidentRiskType getIncidentRiskType(AuditAnswerWrapper wrapper) {
        // Every code other than 64 maps to PotentialRisk, which holds only because the public
        // entry point accepts just 64 and 65.
        return wrapper.answerTypeCode == AnswerType.ACTUAL_SEVERITY
                ? IncidentLossTypeRisk.IncidentRiskType.ActualRisk
                : IncidentLossTypeRisk.IncidentRiskType.PotentialRisk;
    }


    /**
     * filling risk by data
     */
    private static void fillIncidentWithValues(IncidentLossTypeRisk risk, AuditAnswerWrapper wrapper) {

        // get data from the answer's JSON string
        SeverityAnswerView.SeverityAnswerValue answerValue
                = new Gson().fromJson(wrapper.getAnswerValue(), SeverityAnswerView.SeverityAnswerValue.class);

        // Gson returns null for an empty input string. This is reached only with a non-empty
        // value, so null here means the JSON did not match the expected shape.
        if (answerValue == null) {
            // the structure of the answer value has changed.
            throw new IllegalStateException("answer's value have invalid structure." +
                    " Must be equal with SeverityAnswerView.SeverityAnswerValue");
        }

        // Only the fields for this answer's risk type are overwritten, so the actual and potential
        // pairs can be filled from two separate answers.
        if (getIncidentRiskType(wrapper) == IncidentLossTypeRisk.IncidentRiskType.ActualRisk) {
            risk.actualConsequence = answerValue.consequenceCode;
            risk.actualLikelihood = answerValue.likelihoodCode;
        } else {
            risk.potentialConsequence = answerValue.consequenceCode;
            risk.potentialLikelihood = answerValue.likelihoodCode;
        }
    }

    /**
     * Create new entity
     */
    private static IncidentLossTypeRisk createNewIncidentLossTypeRisk(AuditAnswerWrapper wrapper) {
        IncidentLossTypeRisk.IncidentRiskType riskType = getIncidentRiskType(wrapper);
        IncidentLossTypeRisk.Builder builder = new IncidentLossTypeRisk.Builder()
                .setRiskType(riskType)
                .setCompanyId(CmoApplication.getInstance().getCompany().companyId)
                .setAuditId(wrapper.auditId)
                .setLossType(QSectionHelper.getInstance().getByQSectionId(wrapper.getQuestion().getSection().qSectionId).lossTypeID);

        // get data from the answer's JSON string
        SeverityAnswerView.SeverityAnswerValue answerValue
                = new Gson().fromJson(wrapper.getAnswerValue(), SeverityAnswerView.SeverityAnswerValue.class);

        // Actual likelihood is set only when the answer shows likelihood after consequence.
        // Otherwise it keeps the builder's default. Potential likelihood is always set.
        if (riskType == IncidentLossTypeRisk.IncidentRiskType.ActualRisk) {
            builder.setActualConsequence(answerValue.consequenceCode);
            // if `isShowLikelihoodAfterConsequence` then likelihood set in required always
            if (answerValue.isShowLikelihoodAfterConsequence)
                builder.setActualLikelihood(answerValue.likelihoodCode);
        } else {
            builder.setPotentialConsequence(answerValue.consequenceCode);
            builder.setPotentialLieklihood(answerValue.likelihoodCode);
        }

        // build the entity
        IncidentLossTypeRisk risk = builder.build();
        return risk;
    }

    /**
     * find in DB RiskScore by Consequence.code && Likelihood.code
     */
    public static RiskScore getRiskScoreByConsequenceAndLikelihoodCodes(int consequenceCode, int likelihoodCode) {
        // RiskScore is keyed by consequence and likelihood ids, so the codes are resolved to
        // entities first.
        Consequence consequence = ConsequenceHelper.getInstance().getByCode(consequenceCode);
        Likelihood likelihood = LikelihoodHelper.getInstance().getByCode(likelihoodCode);
        return RiskScoreHelper.getInstance().getByConsequenceAndLikelihood(
                consequence.consequenceId, likelihood.likelihoodId);
    }

}
