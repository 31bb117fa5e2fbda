/*
 * Builds a new open Finding for an audit question from a non-compliance template. Location comes
 * from the audit, while the user and company are stamped from those held by CmoApplication.
 */
package com.quaritra.compliance.androidv17.database.mappers;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.NonCompliance;
import com.quaritra.compliance.androidv17.database.types.StatusCode;

import java.util.Date;

public class FindingMap {

	public static Finding map(final AuditQuestion question,
			final NonCompliance nonCompliance, final Audit audit) {

		Finding finding = new Finding();

		finding.groupId = audit.groupId;
		finding.auditeeId = audit.auditeeId;

		finding.latitude = audit.latitude;
		finding.longitude = audit.longitude;
		finding.x = audit.x;
		finding.y = audit.y;
		finding.z = audit.z;

		finding.findingDate = new Date();

		// Every finding built here starts open and flagged as new.
		finding.statusCode = StatusCode.OPEN;
		finding.findingClientIndex = "";
		finding.findingRiskCode = (long) -1;
		finding.userId = CmoApplication.getInstance().getLoggedInUser().userId;
		finding.questionId = question.questionId;
		finding.auditQuestionId = question.auditQuestionId;
		finding.isNew = true;

		finding.findingText = nonCompliance.nonComplianceText;
		finding.findingCategoryId = nonCompliance.categoryId;
		finding.nonComplianceId = nonCompliance.nonComplianceId;

		// Consequence and likelihood come from the template, while both target codes start at -1.
		finding.setConsequenceCode(nonCompliance.consequenceCode);
		finding.setLikelihoodCode(nonCompliance.likelihoodCode);

		finding.setTargetLikelihoodCode(-1);
		finding.setTargetConsequenceCode(-1);
		// The company comes from the logged-in company, not from the audit as in ActionMap.
		finding.companyId = CmoApplication.getInstance().getCompany().companyId;
		// Reassigns findingDate so the created, modified and finding dates all share one Date
		// object.
		finding.createdDateTime = finding.modifiedDateTime = finding.findingDate = new Date();
		return finding;
	}
}
