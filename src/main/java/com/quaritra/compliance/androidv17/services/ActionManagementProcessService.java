/*
 * Works out, for the logged-in user, which operations and workflow transitions an action offers,
 * and moves actions between workflows when rules say so. Operations and transitions carry JSON
 * conditions that are parsed with Gson and matched against the action's creator, its responsible
 * user or company, and the user's specific roles. Re-evaluation walks the stored workflow rules in
 * order. A rule applies only if all of its criteria tables (group, auditee, category, priority,
 * finding category, template, audit category, audit class) match. The action then gets the rule's
 * workflow, or the company default, with its status remapped. The batch entry points save only the
 * actions that changed.
 */
package com.quaritra.compliance.androidv17.services;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflow;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRule;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleActionCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleActionPriority;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleAuditee;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleFindingCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleGroup;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleQTemplate;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleQTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowRuleQTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowStepMapping;
import com.quaritra.compliance.androidv17.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowRuleActionCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowRuleActionPriorityHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowRuleAuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowRuleFindingCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowRuleGroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowRuleHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowRuleQTemplateCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowRuleQTemplateClassHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowRuleQTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowStepHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowStepMappingHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionWorkflowTransitionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.utils.Commons;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class ActionManagementProcessService
{
	/**
	 * Returns the ids of the operations on the action's current step that the user qualifies for,
	 * or an empty set when the action has no current step.
	 */
	public static Set<String> getAvailableOperations( Action action )
	{
		ActionWorkflowStep currentStep = ActionWorkflowStepHelper.getInstance().getByAction( action );
		if ( currentStep == null )
		{
			return new HashSet<>();
		}
		return getAvailableOperations( action, currentStep.operations );
	}

	/**
	 * Keys the result by transition id. With possibleToExecute true, each transition's perform
	 * condition is tested; with false, its request condition is tested. When the action has no
	 * current step, the list is empty and so is the map.
	 */
	public static Map<String, ActionWorkflowTransition> getAvailableTransitions( Action action, boolean possibleToExecute )
	{
		ActionWorkflowStep currentStep = ActionWorkflowStepHelper.getInstance().getByAction( action );

		List<ActionWorkflowTransition> transitions =  currentStep != null
				? ActionWorkflowTransitionHelper.getInstance().getByFromStep( currentStep )
				: new ArrayList<>();
		return applyConditions( action, transitions, possibleToExecute );
	}

	/**
	 * Builds one Gson and reads the user and their roles once, then reuses them for every
	 * transition. A transition is kept when any one of four tests passes: AllRoles, owner,
	 * responsible, or role match.
	 */
	private static Map<String, ActionWorkflowTransition> applyConditions( Action action, List<ActionWorkflowTransition> transitions, boolean possibleToExecute )
	{
		Map<String, ActionWorkflowTransition> availableTransitions  = new HashMap<>();

		Gson gson = new Gson();
		final User user = CmoApplication.getInstance().getLoggedInUser();
		final Collection<SpecificRole> roles = CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles().values();

		for (final ActionWorkflowTransition t: transitions)
		{
			final ActionWorkflowTransition.Condition condition;

			if ( possibleToExecute )
			{
				condition  = gson.fromJson( t.condition, ActionWorkflowTransition.Condition.class );
				// The flag records which of the two JSON fields this condition came from.
				condition.isConditionToPerform = true;
			}
			else
			{
				condition = gson.fromJson( t.requestCondition, ActionWorkflowTransition.Condition.class );
				// A transition with no request condition is skipped, and the remaining transitions
				// are still looked at.
				if ( condition == null )
				{
					continue;
				}
				condition.isConditionToPerform = false;
			}

			// The predicate compares each user role's specificRoleId with every id in
			// condition.Roles. For example, Roles [4, 9] matches a user holding role 9.
			Predicate<SpecificRole> specificRolePredicate = new Predicate<SpecificRole>()
			{
				@Override
				public boolean apply(SpecificRole role)
				{
					for (long roleId: condition.Roles )
					{
						if ( roleId == role.specificRoleId )
						{
							return true;
						}
					}
					return false;
				}
			};

			// The owner test needs both the Owner flag and a creator id equal to the logged-in
			// user's id. A null creator never matches.
			boolean matchOwner = condition.Owner && action.createdByUserId != null && action.createdByUserId == user.userId;
			// The responsible test passes when the action's responsible user is the logged-in
			// user, or its responsible company is the current company. Either one is enough.
			boolean matchResponsibleUser = condition.Responsible  && ((action.responsibleUserId != null && action.responsibleUserId == user.userId) || (action.responsibleCompanyId != null && action.responsibleCompanyId == CmoApplication.getInstance().getCompany().companyId));
			// When condition.Roles is null, the role test is skipped, so a missing Roles array
			// never matches.
			boolean matchRoles = condition.Roles != null && Iterables.any( roles, specificRolePredicate );

			if( condition.AllRoles || matchOwner || matchResponsibleUser || matchRoles )
			{
				// A transition id that appears twice keeps only the last transition seen.
				availableTransitions.put( t.actionWorkflowTransitionId, t );
			}
		}
		return availableTransitions;
	}

	/**
	 * Parses the step's operations JSON into a list of Operation objects, each with its own
	 * Condition. The same owner, responsible and AllRoles tests as for transitions are applied to
	 * each one.
	 */
	private static Set<String> getAvailableOperations( Action action, String operationsJson )
	{
		CmoApplication cmoApplication = CmoApplication.getInstance();
		User user = cmoApplication.getLoggedInUser();
		Company company = cmoApplication.getCompany();

		Gson gson = new Gson();
		Type listType = new TypeToken<List<ActionWorkflowStep.Operation>>() {}.getType();
		List<ActionWorkflowStep.Operation> operations = gson.fromJson( operationsJson, listType );

		Set<String> availableOperations = new HashSet<>();

		for (ActionWorkflowStep.Operation o : operations )
		{
			boolean matchOwner = o.Condition.Owner && action.createdByUserId != null && action.createdByUserId == user.userId;
			boolean matchResponsibleUser = o.Condition.Responsible  && ((action.responsibleUserId != null && action.responsibleUserId == user.userId) || (action.responsibleCompanyId != null && action.responsibleCompanyId == company.companyId));
			// Unlike applyConditions, role ids here are looked up as keys of the user's role map.
			boolean matchRoles = isUserHasSpecificRole( o.Condition.Roles );

			if ( o.Condition.AllRoles || matchOwner || matchResponsibleUser || matchRoles )
			{
				availableOperations.add( o.OperationID );
			}
		}
		return availableOperations;
	}

	/**
	 * Returns true as soon as any listed role id is a key in the user's specific-role map. A null
	 * or empty array means no role match.
	 */
	private static boolean isUserHasSpecificRole( final long [] roles )
	{
		if ( roles == null ||  roles.length == 0)
		{
			return false;
		}
		Map<Long, SpecificRole> usersSpecificRoles = CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles();
		for ( long roleId : roles )
		{
			if ( usersSpecificRoles.containsKey( roleId ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Only actions whose workflow or status was actually changed are written back through
	 * ActionHelper.
	 */
	public static void checkActionsWorkflowChanges( List<Action> actions )
	{
		for ( Action action: actions )
		{
			if ( checkActionWorkflowChanges( action ) )
			{
				ActionHelper.getInstance().update( action );
			}
		}
	}

	public static final String TAG = ActionManagementProcessService.class.getSimpleName();

	/**
	 * Moves the action to the workflow of the first matching rule, in queryForAll order, and
	 * otherwise to the company's default workflow. Returns true when the action was changed,
	 * either by a matching rule or by a move to the default workflow, so that
	 * checkActionsWorkflowChanges saves it.
	 */
	public static boolean checkActionWorkflowChanges( Action action )
	{
		// Which branch runs depends on whether the rule helper reports the action's workflow id.
		// If it does not, the action goes straight to the company default workflow.
		if ( ActionWorkflowRuleHelper.getInstance().idExists( action.actionWorkflowId ) )
		{
			// Rules are tried in the order queryForAll returns them, and the first one that
			// matches wins.
			for ( ActionWorkflowRule rule : ActionWorkflowRuleHelper.getInstance().queryForAll() )
			{
				// The filter uses String.contains, so the rule's workflow id only has to contain
				// the action's workflow id as a substring. Only then are the rule's criteria
				// evaluated.
				if ( rule.actionWorkflowId.contains( action.actionWorkflowId ) && doesWorkflowRuleMatch( rule, action ) )
				{
					// The workflow is loaded here only for its name in the debug log.
					ActionWorkflow workflow = ActionWorkflowHelper.getInstance().queryForId(rule.actionWorkflowId);
					Timber.d( "checkActionWorkflowChanges: rule \"" + rule.name + "\" with workflow \"" + workflow.name + "\" matches Action \"" + action.actionText + "\"");
					// When the matched rule's workflow id equals the action's current one,
					// changeActionWorkflow returns false, and nothing is saved.
					return changeActionWorkflow( action, rule.actionWorkflowId );
				}
			}
		}
		else
		{
			return changeActionWorkflow( action, CmoApplication.getInstance().getCompany().defaultActionWorkflowId );
		}

		Timber.d( "checkActionWorkflowChanges: DEFAULT rule matches Action " + action.actionText );
		// Reached when no rule matched.
		return changeActionWorkflow( action, CmoApplication.getInstance().getCompany().defaultActionWorkflowId);
	}

	/**
	 * Every criterion must pass. The checks stop at the first failure, so later criteria and their
	 * database lookups are skipped. A criterion with no rows for the rule passes, so a rule with
	 * no criteria at all matches every action.
	 */
	public static boolean doesWorkflowRuleMatch( ActionWorkflowRule rule, Action action )
	{
		if ( !doesGroupRuleMatch( rule, action ) )
		{
			return false;
		}

		if ( !doesAuditeeRuleMatch( rule, action ) )
		{
			return false;
		}

		if ( !doesCategoryRuleMatch( rule, action ) )
		{
			return false;
		}

		if ( !doesPriorityRuleMatch( rule, action ) )
		{
			return false;
		}

		if ( !doesFindingCategoryRuleMatch( rule, action ) )
		{
			return false;
		}

		if ( !doesQTemplateRuleMatch( rule, action ) )
		{
			return false;
		}

		if ( !doesAuditCategoryRuleMatch( rule, action ) )
		{
			return false;
		}

		if ( !doesAuditClassRuleMatch( rule, action ) )
		{
			return false;
		}

		return true;
	}

	/**
	 * Each group row is expanded by GroupHelper, using its andBelow flag, into a list of groups.
	 * The rule matches when any of those groups has the action's group id.
	 */
	private static boolean doesGroupRuleMatch( ActionWorkflowRule rule, Action action )
	{
		List<ActionWorkflowRuleGroup> groupRules = ActionWorkflowRuleGroupHelper.getInstance().getByActionWorkflowRule( rule.actionWorkflowRuleId );
		if ( groupRules.isEmpty() )
		{
			return true; // typical default rule with no group criteria
		}

		if ( action.groupId == null )
		{
			return false; // rule requires group criteria, but action has no group, so rule don't match
		}

		for ( ActionWorkflowRuleGroup groupRule : groupRules )
		{
			for ( Group group : GroupHelper.getInstance().queryForId( groupRule.groupId, groupRule.andBelow ) )
			{
				// Null entries returned by the group lookup are skipped.
				if ( group != null && group.groupId == action.groupId )
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches when any auditee row's id equals the action's auditee id. Ids are compared with
	 * equals.
	 */
	private static boolean doesAuditeeRuleMatch( ActionWorkflowRule rule, Action action )
	{
		List<ActionWorkflowRuleAuditee> auditeeRules = ActionWorkflowRuleAuditeeHelper.getInstance().getByActionWorkflowRule( rule.actionWorkflowRuleId );
		if ( auditeeRules.isEmpty() )
		{
			return true; // typical default rule with no auditee criteria
		}

		if ( action.auditeeId == null)
		{
			return false; // rule requires auditee criteria, but action has no auditee, so rule don't match
		}

		for ( ActionWorkflowRuleAuditee auditeeRule : auditeeRules )
		{
			if ( auditeeRule.auditeeId.equals( action.auditeeId ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Passes when the rule has no category rows. When it has rows, a category id of -1 fails just
	 * like a null one. For example, an action with category -1 never matches a rule that lists
	 * categories.
	 */
	private static boolean doesCategoryRuleMatch( ActionWorkflowRule rule, Action action )
	{
		List<ActionWorkflowRuleActionCategory> categoryRules = ActionWorkflowRuleActionCategoryHelper.getInstance().getByActionWorkflowRule( rule.actionWorkflowRuleId );
		if ( categoryRules.isEmpty() )
		{
			return true;
		}
		if ( action.actionCategoryId == null || -1L == action.actionCategoryId /*"Undefined"*/ )
		{
			return false;
		}

		for ( ActionWorkflowRuleActionCategory categoryRule : categoryRules )
		{
			if ( categoryRule.actionCategoryId == action.actionCategoryId )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Priority ids are strings, so a null or empty priority on the action fails any rule that
	 * lists priorities. Otherwise any row with an equal id matches.
	 */
	private static boolean doesPriorityRuleMatch( ActionWorkflowRule rule, Action action )
	{
		List<ActionWorkflowRuleActionPriority> priorityRules = ActionWorkflowRuleActionPriorityHelper.getInstance().getByActionWorkflowRule( rule.actionWorkflowRuleId );
		if ( priorityRules.isEmpty() )
		{
			return true; // typical default rule with no priority criteria
		}

		if ( Strings.isNullOrEmpty( action.actionPriorityId ) )
		{
			return false; // rule requires priority criteria, but action has no priority, so rule don't match
		}

		for ( ActionWorkflowRuleActionPriority priorityRule : priorityRules )
		{
			if ( priorityRule.actionPriorityID.equals( action.actionPriorityId ) )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Needs a linked finding id on the action. The category is read from the stored finding when
	 * that finding exists locally. Otherwise it falls back to the category copied onto the action.
	 */
	private static boolean doesFindingCategoryRuleMatch( ActionWorkflowRule rule, Action action )
	{
		List<ActionWorkflowRuleFindingCategory> findingCategoryRules = ActionWorkflowRuleFindingCategoryHelper.getInstance().getByActionWorkflowRule( rule.actionWorkflowRuleId );
		if ( findingCategoryRules.isEmpty() )
		{
			return true; // typical default rule with no finding category criteria
		}

		if ( Strings.isNullOrEmpty( action.findingId ) )
		{
			return false; // rule requires finding category criteria, but action has no related finding, so rule don't match
		}
		Finding finding  = FindingHelper.getInstance().queryForId( action.findingId );
		// For example, finding id "F1" not found locally and action.findingCategoryId 7: category
		// 7 is then compared with the rule rows.
		Long findingCategory = finding == null ? action.findingCategoryId : finding.findingCategoryId;

		if ( findingCategory == null )
		{
			return false;
		}

		for ( ActionWorkflowRuleFindingCategory findingCategoryRule : findingCategoryRules )
		{
			if ( findingCategoryRule.findingCategoryID == findingCategory )
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the audit's unique template id when the action has one. Only when that id is empty does
	 * it resolve the template through the audit question, the question and then the template.
	 */
	private static boolean doesQTemplateRuleMatch( ActionWorkflowRule rule, Action action )
	{
		List<ActionWorkflowRuleQTemplate> qTemplateRules = ActionWorkflowRuleQTemplateHelper.getInstance().getByActionWorkflowRule( rule.actionWorkflowRuleId );
		if ( qTemplateRules.isEmpty() )
		{
			return true; // typical default rule with no template criteria
		}

		if ( Strings.isNullOrEmpty( action.auditUniqueQTemplateId ) && Strings.isNullOrEmpty( action.auditQuestionId ))
		{
			return false; // rule requires template criteria, but action has no related audit / auditQuestion, so rule don't match
		}

		// When a template id is present but no row equals it, the method returns false without
		// trying the audit question path.
		if ( !Strings.isNullOrEmpty( action.auditUniqueQTemplateId ) )
		{
			for ( ActionWorkflowRuleQTemplate qTemplateRule : qTemplateRules )
			{
				if ( qTemplateRule.uniqueTemplateID.equals( action.auditUniqueQTemplateId ) )
				{
					return true;
				}
			}
		}
		else // auditQuestionId is set
		{
			// Each lookup feeds the next one. A missing audit question or question means the rule
			// does not match.
			AuditQuestion auditQuestion = AuditQuestionHelper.getInstance().queryForId( action.auditQuestionId );
			if ( auditQuestion == null )
			{
				return false;
			}
			Question question = QuestionHelper.getInstance().queryForId( auditQuestion.questionId );
			if ( question == null )
			{
				return false;
			}
			// The question's template id gives the template whose unique id is compared with each
			// rule row.
			QTemplate qTemplate = QTemplateHelper.getInstance().queryForId( question.qTemplateId );

			for ( ActionWorkflowRuleQTemplate qTemplateRule : qTemplateRules )
			{
				if ( qTemplate.uniqueTemplateId.equals( qTemplateRule.uniqueTemplateID ) )
				{
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * The action's audit categories come from ActionService. matchAllEventCategories chooses
	 * between requiring every rule category and requiring any one. For example, rule categories
	 * {3, 5} against action categories {3} fail in all mode and pass in any mode.
	 */
	private static boolean doesAuditCategoryRuleMatch( ActionWorkflowRule rule, Action action )
	{
		List<ActionWorkflowRuleQTemplateCategory> auditCategoryRules = ActionWorkflowRuleQTemplateCategoryHelper.getInstance().getByActionWorkflowRule( rule.actionWorkflowRuleId );
		if ( auditCategoryRules.isEmpty() )
		{
			return true; // typical default rule with no audit categories criteria
		}

		List<Long> auditCategoriesOfAction = ActionService.getRelatedAuditCategories( action );
		if ( auditCategoriesOfAction.isEmpty() )
		{
			return false; // rule requires audit category criteria, but action has no related categories, so rule don't match
		}

		if ( rule.matchAllEventCategories )
		{
			for ( ActionWorkflowRuleQTemplateCategory auditCategoryRule : auditCategoryRules )
			{
				if ( !auditCategoriesOfAction.contains( auditCategoryRule.qTemplateCategoryId ) )
				{
					return false;
				}
			}
			return true;
		}
		else {
			for ( ActionWorkflowRuleQTemplateCategory auditCategoryRule : auditCategoryRules )
			{
				if ( auditCategoriesOfAction.contains( auditCategoryRule.qTemplateCategoryId ) )
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Mirrors the audit category check, but uses the audit classes of the action and the rule's
	 * matchAllEventClasses flag.
	 */
	private static boolean doesAuditClassRuleMatch( ActionWorkflowRule rule, Action action )
	{
		List<ActionWorkflowRuleQTemplateClass> auditClassRules = ActionWorkflowRuleQTemplateClassHelper.getInstance().getByActionWorkflowRule( rule.actionWorkflowRuleId );
		if ( auditClassRules.isEmpty() )
		{
			return true; // typical default rule with no audit classes criteria
		}

		List<Long> auditClassesOfAction = ActionService.getRelatedAuditClasses( action );
		if ( auditClassesOfAction.isEmpty() )
		{
			return false; // rule requires audit class criteria, but action has no related classes, so rule don't match
		}

		if ( rule.matchAllEventClasses )
		{
			for ( ActionWorkflowRuleQTemplateClass auditClassRule : auditClassRules )
			{
				if ( !auditClassesOfAction.contains( auditClassRule.qTemplateClassId ) ) {
					return false;
				}

			}
			return true;
		}
		else {

			for ( ActionWorkflowRuleQTemplateClass auditClassRule : auditClassRules )
			{
				if ( auditClassesOfAction.contains( auditClassRule.qTemplateClassId ) )
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Returns false and leaves the action untouched when the target workflow is the same, or when
	 * no status can be found in the new workflow.
	 */
	private static boolean changeActionWorkflow( Action action, String newActionWorkflowId )
	{
		if ( Commons.objectEquals( newActionWorkflowId, action.actionWorkflowId) )
		{
			return false;
		}

		// The mapping is looked up with the old workflow id and the old status. That is why it has
		// to happen before either field is overwritten.
		ActionWorkflowStepMapping stepMapping = ActionWorkflowStepMappingHelper.getInstance().getMapping( action.actionStatusCode, action.actionWorkflowId );
		if ( stepMapping != null )
		{
			action.actionWorkflowId = newActionWorkflowId;
			// A mapping gives the status the action takes in the new workflow.
			action.actionStatusCode = stepMapping.newActionStatusId;
			return true;
		}

		// Without a mapping, the action falls back to the new workflow's default status. This
		// happens only if that workflow has a step with that status.
		ActionWorkflow newWorkflow = ActionWorkflowHelper.getInstance().queryForId( newActionWorkflowId );
		ActionWorkflowStep newStep = ActionWorkflowStepHelper.getInstance().getByWorkflowIdAndStatusCode( newActionWorkflowId, newWorkflow.defaultActionStatusId );
		if ( newStep == null )
		{
			return false;
		}

		action.actionWorkflowId = newActionWorkflowId;
		action.actionStatusCode = newWorkflow.defaultActionStatusId;
		return true;
	}

	public static void checkActionsRelatedToAuditWorkflow( String auditId )
	{
		// Re-checks every action linked to the audit and saves the changed ones.
		checkActionsWorkflowChanges( ActionHelper.getInstance().getByRelatedAudit( auditId ) );
	}

	public static void checkActionsRelatedToFindingWorkflow( String findingsId )
	{
		// Does the same for the actions linked to the given findings id.
		checkActionsWorkflowChanges( ActionHelper.getInstance().getByRelatedFindingsId( findingsId ) );
	}
}
