/*
 * Copies a template Question into a new AuditQuestion placed in the given audit and section, with
 * a fresh random auditQuestionId and empty comments.
 */
package com.quaritra.compliance.androidv17.database.mappers;

import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.utils.Commons;

import java.util.UUID;

public class QuestionMap {

	public static AuditQuestion map(final Question question,
			final String auditId, final String auditQSectionId) {

		AuditQuestion auditQuestion = new AuditQuestion();

		auditQuestion.barcodeText = question.barcodeText;
		auditQuestion.guidanceNotes = question.guidanceNotes;
		auditQuestion.isMandatory = question.isMandatory;
		auditQuestion.isRestrictAction = question.isRestrictAction;
		auditQuestion.leadingQuestionId = question.leadingQuestionId;
		auditQuestion.mayBeNotApplicable = question.mayBeNotApplicable;
		auditQuestion.notApplicableText = question.notApplicableText;
		auditQuestion.questionId = question.questionId;
		auditQuestion.questionScore = question.questionScore;
		auditQuestion.questionSpace = question.questionSpace;
		// Trims before Commons.replaceHtmlTags; a null questionText throws NullPointerException.
		auditQuestion.questionText = Commons.replaceHtmlTags(question.questionText.trim());
		auditQuestion.seq = question.seq;

		auditQuestion.defTab = question.defTab;
		auditQuestion.auditId = auditId;
		// New on every call. AnswerMap, FindingMap and ActionMap read this id to attach answers,
		// findings and actions, so the question must be mapped first.
		auditQuestion.auditQuestionId = UUID.randomUUID().toString();
		auditQuestion.auditQSectionId = auditQSectionId;
		auditQuestion.comments = "";

		return auditQuestion;
	}
}
