/*
 * Compares the server's list of question templates with the local copies, deletes local template
 * data that is stale or no longer listed, and returns requests for the templates that must be
 * downloaded. filterToUpdateAndCleanStructures decides for each incoming short model and calls
 * deleteTemplateStructure for each template it drops. deleteTemplateStructure runs one
 * callBatchTasks block that removes rows from the template's link tables, then its questions (with
 * their answers) and sections, and removes the template row last. Within each level, rows that
 * refer to a parent are removed before the parent row.
 */
package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.helpers.AnswerClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerDefaultActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerDefaultFindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerExcludedRoleHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerLeadingAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeQTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeQTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.DefaultActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateStageQTemplateProjectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateZeroStageQTemplateProjectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingRecommendationHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupQTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.NonComplianceHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionQTemplateCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionQTemplateClassHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateActionCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateFindingCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateProjectionQSectionRestrictionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateProjectionQuestionRestrictionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateProjectionsHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateQTemplateCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateQTemplateClassHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateResponsibleRolesToActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateRolesPermissionsHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateUserHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionActionCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionAuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionCommentsHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionDocumentHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionFindingCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionGroupClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionLeadingQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionQCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.RoleSetItemHelper;
import com.quaritra.compliance.androidv17.database.helpers.TemplateAuditFilterStatusHelper;
import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.quaritra.compliance.androidv17.dto.qtemplateModule.QTemplateItemRequest;
import com.quaritra.compliance.androidv17.dto.qtemplateModule.QTemplateShortModel;
import com.quaritra.compliance.androidv17.sync.SyncType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class QTemplateService { 
	
	public static BaseItemRequest[] filterToUpdateAndCleanStructures(BaseShortModel[] items) { 
		// Keyed by the server's numeric template id, so a duplicate id in the input is requested
		// only once. The output follows this map's hash order, not the input order.
		Map<Long, Date> map = new HashMap<Long, Date>(); 
		 
		// Local templates keyed by their unique template ID string, which is what incoming items
		// are matched on below.
		Map<String, QTemplate> allTemplatesModifiedDateTime = QTemplateHelper.getInstance().getAllTemplatesModifiedDateTime();
		// May be null if no full sync has succeeded yet. In that case only the modified-date
		// comparison can trigger a refresh.
		Date fullSyncDate = CmoApplication.getSettings().getLastSuccessSyncTime(SyncType.FULL);
		
		// Second index by numeric id, used as a "not yet seen" set: each incoming item removes its
		// entry, and whatever is left is deleted after the loop.
		Map<Long, QTemplate> qtemplateIdAndQtemplateMap = new HashMap<Long, QTemplate>();
		for (QTemplate q: allTemplatesModifiedDateTime.values()) 
			qtemplateIdAndQtemplateMap.put(q.qTemplateId, q);
		
		int i = 0;
		for (BaseShortModel m : items) {
			// Every item must be a QTemplateShortModel, otherwise the cast throws
			// ClassCastException.
			QTemplateShortModel tm = (QTemplateShortModel) m;
			
			QTemplate existingTemplate = allTemplatesModifiedDateTime.get(tm.uniqueTemplateID);
			// A template unknown locally is just queued for download, since there is nothing to
			// delete.
			if (existingTemplate == null)
				map.put(tm.qTemplateId, tm.modifiedDateTime);
			else if (existingTemplate.modifiedDateTime.getTime() < tm.modifiedDateTime.getTime()
					|| tm.updatedDateTime != null && fullSyncDate != null && fullSyncDate.getTime() < tm.updatedDateTime.getTime()) {
				// The old structure is removed before the new copy is requested, so the download
				// does not mix with stale rows.
				deleteTemplateStructure(existingTemplate.qTemplateId);
				map.put(tm.qTemplateId, tm.modifiedDateTime);
			}
			
			// Runs for every incoming item, refreshed or not, so templates still on the server
			// escape the cleanup below.
			qtemplateIdAndQtemplateMap.remove(tm.qTemplateId);
		}
		
		// Whatever remains was not listed by the server and is removed locally.
		for (QTemplate template : qtemplateIdAndQtemplateMap.values()) 
			deleteTemplateStructure(template.qTemplateId); 
		 
		// Sized to the number of distinct ids queued, so the array has no empty slots.
		BaseItemRequest output[] = new BaseItemRequest[map.size()]; 
		i = 0; 
		for (long id: map.keySet()) { 
			output[i] = new QTemplateItemRequest(id); 
			i++; 
		} 
		return output; 
	} 
	 
	/**
	 * Removes one template and everything hanging off it inside a single callBatchTasks call. The
	 * template's own row is deleted only after all rows that refer to it.
	 */
	public static void deleteTemplateStructure(final long qtemplateId) {
		try {
			QTemplateHelper.getInstance().callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					AuditeeQTemplateHelper.getInstance().deleteByTemplate(qtemplateId);
					AuditeeTypeQTemplateHelper.getInstance().deleteByTemplate(qtemplateId);
					GroupQTemplateHelper.getInstance().deleteByTemplate(qtemplateId);
					FindingRecommendationHelper.getInstance().deleteByTemplate(qtemplateId);
					QTemplateActionCategoryHelper.getInstance().deleteByTemplate(qtemplateId);
					QTemplateFindingCategoryHelper.getInstance().deleteByTemplate(qtemplateId);
					QTemplateResponsibleRolesToActionHelper.getInstance().deleteByTemplate(qtemplateId);
					QTemplateRolesPermissionsHelper.getInstance().deleteByTemplate(qtemplateId);
					QTemplateUserHelper.getInstance().deleteByTemplate(qtemplateId);
					QTemplateQTemplateCategoryHelper.getInstance().deleteByTemplate(qtemplateId);
					QTemplateQTemplateClassHelper.getInstance().deleteByTemplate(qtemplateId);
					TemplateAuditFilterStatusHelper.getInstance().deleteByTemplate(qtemplateId);
					QTemplateProjectionsHelper.getInstance().deleteByTemplate(qtemplateId);
					QTemplateProjectionQSectionRestrictionHelper.getInstance().deleteByTemplate(qtemplateId);
					QTemplateProjectionQuestionRestrictionHelper.getInstance().deleteByTemplate(qtemplateId);
					EventTemplateStageQTemplateProjectionHelper.getInstance().deleteByTemplate(qtemplateId);
					EventTemplateZeroStageQTemplateProjectionHelper.getInstance().deleteByTemplate(qtemplateId);
					RoleSetItemHelper.getInstance().deleteByTemplate(qtemplateId);
					// Questions go before sections, and the template row goes last. Both helpers
					// look up their rows by template id, which does not need the template row.
					deleteQuestionsStructure(qtemplateId);
					deleteQSectionsStructure(qtemplateId);
					QTemplateHelper.getInstance().deleteById(qtemplateId);
					
					return null;
				}
			});
		} catch (SQLException e) {
			// Only SQLException from the batch call is caught. It is rethrown unchecked, so
			// callers such as the filter loop need no checked handling.
			throw new IllegalStateException("cannot delete qTemplate", e);
		}
	}
	
	/**
	 * Deletes answers and their link rows for the given question ids.
	 */
	private static void deleteAnswersStructure(final List<Long> questionIds) {
		// Nothing to delete for an empty id list, so no query is made.
		if (questionIds.isEmpty())
			return;
		
		// The answer link tables are keyed by answer id, not question id, so the answers are
		// loaded first to collect those ids.
		List<Answer> answers = AnswerHelper.getInstance().getByQuestionIds(questionIds);
		if (answers.isEmpty())
			return;
		
		List<Long> answerIds = new ArrayList<Long>();
		for (Answer answer : answers) {
			answerIds.add(answer.answerId);
		}
		
		// Link rows go before the answers they point to.
		AnswerClassCategoryHelper.getInstance().deleteByAnswerIds(answerIds);
		AnswerDefaultActionHelper.getInstance().deleteByAnswerIds(answerIds);
		AnswerDefaultFindingHelper.getInstance().deleteByAnswerIds(answerIds);
		AnswerExcludedRoleHelper.getInstance().deleteByAnswerIds(answerIds);
		AnswerLeadingAnswerHelper.getInstance().deleteByAnswerIds(answerIds);
		// The answers themselves are removed by question id, after their link rows.
		AnswerHelper.getInstance().deleteByQuestionIds(questionIds);
	}
	
	/**
	 * Deletes a template's questions, each question's link rows and their answers, and then the
	 * question rows.
	 */
	private static void deleteQuestionsStructure(long qtemplateId) {
		List<Question> questions = QuestionHelper.getInstance().getForQTemplate(qtemplateId);
		// With no questions there are no answers either, so the answer cleanup is skipped too.
		if (questions.isEmpty())
			return;
		
		// Ids are gathered up front because the question rows are deleted last, and every link
		// helper below works from this list.
		List<Long> questionIds = new ArrayList<Long>();
		for (Question question : questions)
			questionIds.add(question.questionId);
		
		DefaultActionHelper.getInstance().deleteByQuestionIds(questionIds);
		NonComplianceHelper.getInstance().deleteByQuestionIds(questionIds);
		QuestionActionCategoryHelper.getInstance().deleteByQuestionIds(questionIds);
		QuestionAuditeeTypeHelper.getInstance().deleteByQuestionIds(questionIds);
		QuestionCommentsHelper.getInstance().deleteByQuestionIds(questionIds);
		QuestionDocumentHelper.getInstance().deleteByQuestionIds(questionIds);
		QuestionFindingCategoryHelper.getInstance().deleteByQuestionIds(questionIds);
		QuestionGroupClassCategoryHelper.getInstance().deleteByQuestionIds(questionIds);
		QuestionLeadingQuestionHelper.getInstance().deleteByQuestionIds(questionIds);
		QuestionQCategoryHelper.getInstance().deleteByQuestionIds(questionIds);
		// Answers are found by question id, so this runs while the id list is still in hand and
		// before the question rows go.
		deleteAnswersStructure(questionIds);
		
		// Deleted by template id rather than by the collected ids; both cover the same questions
		// loaded above.
		QuestionHelper.getInstance().deleteByTemplate(qtemplateId);
	}
	
	/**
	 * Deletes a template's section link rows, then the sections.
	 */
	private static void deleteQSectionsStructure(long qtemplateId) {
		List<QSection> qsections = QSectionHelper.getInstance().getByQtemplate(qtemplateId);
		// There is no early return here, unlike for questions: with no sections an empty id list
		// is passed to the link helpers.
		List<Long> qsectionIds = new ArrayList<Long>();
		for (QSection qsection : qsections)
			qsectionIds.add(qsection.qSectionId);
		
		QSectionQTemplateCategoryHelper.getInstance().deleteBySectionIds(qsectionIds);
		QSectionQTemplateClassHelper.getInstance().deleteBySectionIds(qsectionIds);
		// Section rows are removed after the link rows that refer to them.
		QSectionHelper.getInstance().deleteByTemplate(qtemplateId);
	}
}
