/*
 * Builds a new, unsaved Action for an audit question from a default action template. Ownership and
 * location come from the audit, and the creator comes from the logged-in user held by
 * CmoApplication. Every call also reads the audit's question template from the database to stamp
 * its unique template id.
 */
package com.quaritra.compliance.androidv17.database.mappers;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.DefaultAction;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.gui.utils.DateTimeUtils;

import java.util.Date;
import java.util.UUID;

public class ActionMap {

	public static Action map(final AuditQuestion question,
			final DefaultAction defaultAction, final Audit audit) {

		Action action = new Action(); 
		CmoApplication application = CmoApplication.getInstance(); 
		
		// Each call gets a fresh random id, so mapping the same default action twice gives two
		// separate actions.
		action.actionId = UUID.randomUUID().toString();
		action.isNew = true;
		action.attachmentRequered = false;

		// Due by the end of the current day.
		action.dueDate = DateTimeUtils.getEndOfDayTime(new Date());
		action.actionStatusCode = 1L;
		action.localTimezoneOffset = 0.0;

		action.rRLikelihoodCode = -1;
		action.rRConsequenceCode = -1;
		action.residualRiskCode = -1;

		action.createdByUserId = application.getLoggedInUser().userId;
		action.responsibleUserId = application.getLoggedInUser().userId;
	  	// The workflow comes from the logged-in company, while the company ids below come from the
	  	// audit.
	  	action.actionWorkflowId = application.getCompany().defaultActionWorkflowId;

		action.groupId = audit.groupId;
		action.auditeeId = audit.auditeeId;
		action.companyId = audit.companyId;
		action.responsibleCompanyId = audit.companyId;

		action.latitude = audit.latitude;
		action.longitude = audit.longitude;
		action.x = audit.x;
		action.y = audit.y;
		action.z = audit.z;

		action.actionText = defaultAction.defaultActionText;
		action.actionCategoryId = defaultAction.actionCategoryId;
		action.auditQuestionId = question.auditQuestionId;
		
		action.auditQuestionId = question.auditQuestionId;
		action.questionId = question.questionId;
		// queryForId returns null when no template row has audit.qTemplateId, and that would throw
		// here, so the template must already be stored.
		action.auditUniqueQTemplateId = QTemplateHelper.getInstance()
				.queryForId(audit.qTemplateId).uniqueTemplateId;

		action.modifiedDateTime = action.createdDateTime = new Date();

		return action;
	}
}
