/*
 * Turns a template Answer into an AuditAnswerWrapper for one question of one audit. Template
 * fields are copied across, the question and audit ids are attached, and a new random
 * auditAnswerId is assigned. The question object itself is also stored on the wrapper through
 * setQuestion.
 */
package com.quaritra.compliance.androidv17.database.mappers;

import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;

import java.util.UUID;

public class AnswerMap {

	public static AuditAnswerWrapper map(final Answer answer,
			final AuditQuestion question, final Audit audit) {

		AuditAnswerWrapper auditAnswerWrapper = new AuditAnswerWrapper();
		
		// Fields from here on come straight from the template answer; a new answer field needs a
		// line here or the wrapper keeps its default.
		auditAnswerWrapper.answerId = answer.answerId;
		auditAnswerWrapper.answerScore = answer.answerScore;
		auditAnswerWrapper.answerText = answer.answerText;
		auditAnswerWrapper.answerTypeCode = answer.answerTypeCode;
		auditAnswerWrapper.answerValues = answer.answerValues;
		auditAnswerWrapper.isActionMandatory = answer.isActionMandatory;
		auditAnswerWrapper.isMandatory = answer.isMandatory;
		auditAnswerWrapper.isNonCompliance = answer.isNonCompliance;
		auditAnswerWrapper.jumpToAddAttachment = answer.jumpToAddAttachment;
		auditAnswerWrapper.jumpToAction = answer.jumpToAction;
		auditAnswerWrapper.jumpToComment = answer.jumpToComment;
		auditAnswerWrapper.jumpToNextQuestion = answer.jumpToNextQuestion;
		auditAnswerWrapper.isJumpToReference = answer.isJumpToReference;
		auditAnswerWrapper.seq = answer.seq;
		auditAnswerWrapper.showFollowingQuestion = answer.showFollowingQuestion;
		auditAnswerWrapper.showInResponseSummaryReport = answer.showInResponseSummaryReport;
		auditAnswerWrapper.advancedSettings = answer.advancedSettings;
		auditAnswerWrapper.isColumn = answer.isColumn;
		auditAnswerWrapper.referenceType = answer.referenceType;
		auditAnswerWrapper.isEmail = answer.isEmail;
		auditAnswerWrapper.guidanceInfo = answer.guidanceInfo;
		// Links the wrapper to the audit-level question, not the template question, so question
		// must already carry its generated auditQuestionId.
		auditAnswerWrapper.auditQuestionId = question.auditQuestionId;
		auditAnswerWrapper.auditId = audit.auditId;

		auditAnswerWrapper.setAuditModifiedDate(audit.modifiedDateTime);
		// Random per call, so mapping the same answer for two audits yields distinct ids.
		auditAnswerWrapper.auditAnswerId = UUID.randomUUID().toString();
		auditAnswerWrapper.defaultValue=answer.defaultValue;
		auditAnswerWrapper.copyValueFromPrevious=answer.copyValueFromPrevious;
		auditAnswerWrapper.getDefaultValueFromAnswerID=answer.getDefaultValueFromAnswerID;
		auditAnswerWrapper.uniqueID=answer.uniqueID;
		auditAnswerWrapper.setQuestion(question);
		return auditAnswerWrapper;
	}
}
