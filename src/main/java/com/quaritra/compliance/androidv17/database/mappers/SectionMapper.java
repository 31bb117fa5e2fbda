/*
 * Copies a template QSection into a new AuditQSection for the given audit. It carries over the
 * section's terminology labels, tab visibility flags, critical-question settings, copy options and
 * risk matrix flag. The class is final and holds only the static map method.
 */
package com.quaritra.compliance.androidv17.database.mappers;

import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.QSection;

public final class SectionMapper {

	public static AuditQSection map(final QSection qSection, final String auditId) {
		
		AuditQSection auditQSection = new AuditQSection();

		auditQSection.actionTerminology = qSection.actionTerminology;
		auditQSection.attachmentTerminology = qSection.attachmentTerminology;
		auditQSection.findingCategoryTerminology = qSection.findingCategoryTerminology;
		// Source and target names differ here: qSectionWeight becomes auditQSectionWeight, and
		// lossTypeID becomes lossTypeId below.
		auditQSection.auditQSectionWeight = qSection.qSectionWeight;
		auditQSection.criticalFailureSection = qSection.criticalFailureSection;
		auditQSection.findingTerminology = qSection.findingTerminology;
		auditQSection.isShowLostTimeTab = qSection.isShowLostTimeTab;
		auditQSection.isShowQuestionTab = qSection.isShowQuestionTab;
		auditQSection.isShowActionTab = qSection.isShowActionTab;
		auditQSection.isShowAttachmentTab = qSection.isShowAttachmentTab;
		auditQSection.isShowControlTab = qSection.isShowControlTab;
		auditQSection.isShowFindingTab = qSection.isShowFindingTab;
		auditQSection.isShowReferencesTab = qSection.isShowReferencesTab;
		auditQSection.isShowRemarkTab = qSection.isShowRemarkTab;
		auditQSection.isShowRiskAssessmentTab = qSection.isShowRiskAssessmentTab;
		auditQSection.numberCriticalQuestions = qSection.numberCriticalQuestions;

		// The id, name, parent id and sequence are kept, so the audit section still points at its
		// template section and at that section's parent.
		auditQSection.qSectionId = qSection.qSectionId;
		auditQSection.qSectionName = qSection.qSectionName;
		auditQSection.qSectionParentId = qSection.qSectionParentId;
		auditQSection.seq = qSection.seq;
		auditQSection.seqName = qSection.seqName;

		auditQSection.showTabs = qSection.showTabs;
		auditQSection.isCopyAllowed = qSection.isCopyAllowed;

		// The audit id comes from the caller; nothing here generates a section id, unlike
		// QuestionMap's random auditQuestionId.
		auditQSection.auditId = auditId;
		auditQSection.copySectionTerminology = qSection.copySectionTerminology;
		auditQSection.isCopySubSectionAllowed = qSection.isCopySubSectionAllowed;
		auditQSection.copySubSectionTerminology = qSection.copySubSectionTerminology;

		auditQSection.isRiskMatrixEnabled = qSection.isRiskMatrixEnabled;
		auditQSection.lossTypeId = qSection.lossTypeID;

		return auditQSection;
	}
}
