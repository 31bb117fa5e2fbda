/*
 * Loads one audit from the database and keeps its sections, questions, answers and workflow
 * permission data in memory as a retained Fragment that has no view. loadAudit must run first: it
 * reads the audit named by the AUDIT_ID_TAG argument and the template-level lookups.
 * loadWorkflowData loads the event template, role sets and projection restrictions. loadSections
 * merges the stored audit sections with the template sections in buildSectionTree, which fills and
 * merges questions and answers, links leading and driven items, evaluates visibility, collects
 * mandatory items, colours sections and numbers them in tree order. The many maps keyed by
 * AuditQuestion and AuditQSection objects are shared state that every later lookup and visibility
 * check reads, so they must be rebuilt together.
 */
package com.quaritra.compliance.androidv17.bundles;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.AnswerLeadingAnswer;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswers;
import com.quaritra.compliance.androidv17.database.entities.AuditClassCategory;
import com.quaritra.compliance.androidv17.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.database.entities.EventTemplate;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateCBI;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateQTemplate;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStage;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateStageQTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.EventTemplateZeroStageQTemplateProjection;
import com.quaritra.compliance.androidv17.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.database.entities.QSectionPermissionModel;
import com.quaritra.compliance.androidv17.database.entities.QSectionQTemplateCategory;
import com.quaritra.compliance.androidv17.database.entities.QSectionQTemplateClass;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjectionQSectionRestriction;
import com.quaritra.compliance.androidv17.database.entities.QTemplateProjectionQuestionRestriction;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.entities.QuestionAuditeeType;
import com.quaritra.compliance.androidv17.database.entities.QuestionGroupClassCategory;
import com.quaritra.compliance.androidv17.database.entities.QuestionLeadingQuestion;
import com.quaritra.compliance.androidv17.database.entities.QuestionPermissionModel;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.entities.RoleSetItem;
import com.quaritra.compliance.androidv17.database.entities.SpecificRole;
import com.quaritra.compliance.androidv17.database.helpers.AnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerLeadingAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditWorkflowClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateCBIHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateQTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateStageHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateStageQTemplateProjectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.EventTemplateZeroStageQTemplateProjectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionQTemplateCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionQTemplateClassHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateProjectionQSectionRestrictionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateProjectionQuestionRestrictionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateProjectionsHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateQTemplateCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateQTemplateClassHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionAuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionGroupClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionLeadingQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReferenceHelper;
import com.quaritra.compliance.androidv17.database.helpers.RoleSetItemHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificRoleHelper;
import com.quaritra.compliance.androidv17.database.mappers.AnswerMap;
import com.quaritra.compliance.androidv17.database.mappers.QuestionMap;
import com.quaritra.compliance.androidv17.database.mappers.SectionMapper;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.database.types.ReferenceTypeCode;
import com.quaritra.compliance.androidv17.gui.views.answers.SeverityAnswerView;
import com.quaritra.compliance.androidv17.json.entities.EventWorkflowStage;
import com.quaritra.compliance.androidv17.parsers.EventWorkflowStagesParser;
import com.quaritra.compliance.androidv17.services.AuditAnswerService;
import com.quaritra.compliance.androidv17.services.AuditWorkflowService;
import com.quaritra.compliance.androidv17.services.ReferenceService;
import com.quaritra.compliance.androidv17.utils.BushTree;
import com.quaritra.compliance.androidv17.utils.BushTreeMapper;
import com.quaritra.compliance.androidv17.utils.Node;
import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import static android.util.Pair.create;
import static java.util.Objects.isNull;

/**
 * A Fragment used only to hold audit state. The constructor asks for the instance to be retained,
 * so the maps below outlive activity recreation, and onAttach refreshes the activity reference
 * each time.
 */
@SuppressWarnings({"ConstantConditions", "WeakerAccess"})
public class AuditBundle extends Fragment {

	public static final String TAG = AuditBundle.class.getSimpleName();

	// Predicates for Guava filtering of questions, answers and sections. Each one delegates to the
	// object's own isVisible(true), so the result reflects that object's state at the moment the
	// filter runs.
	public final Predicate<AuditQuestion> ACTIVE_QUESTION = new Predicate<AuditQuestion>() {
		public boolean apply(AuditQuestion input) {
			return input.isVisible(true);
		}
	};

	public final Predicate<AuditAnswerWrapper> ACTIVE_ANSWER = new Predicate<AuditAnswerWrapper>() {
		public boolean apply(AuditAnswerWrapper input) {
			return input.isVisible(true);
		}
	};

	public final Predicate<AuditQSection> ACTIVE_SECTION = new Predicate<AuditQSection>() {
		public boolean apply(AuditQSection input) {
			return input.isVisible(true);
		}
	};
	// Used by getReferencesByAuditQuestionID to drop references marked deleted on every read,
	// while the cached list itself keeps them.
	private final Predicate<Reference> ACTIVE_REFERENCE =  new Predicate<Reference>() {
		public boolean apply(Reference input) {
			return !input.isDeleted;
		}
	};
	// Holds the section tree. The comparator and filter are set in the constructor, and its
	// position map drives both getAuditSectionsList and getSectionIndex.
	private final BushTreeMapper sectionsTree = new BushTreeMapper();

	public static final String AUDIT_ID_TAG = "AuditID";

	// Documents stored through putDocuments. The map is keyed by the question object, so lookups
	// depend on AuditQuestion's equals and hashCode.
	private final Map<AuditQuestion, List<Document>> documents = new HashMap<>();
	// These indexes are cleared together in setAuditSections and rebuilt from the database and the
	// template. They hold template questions per template section id, audit questions per template
	// question id (one entry per copy of a section), questions per audit section, questions by
	// their own id, and template and stored answers per question. They must stay in step, because
	// later steps read entries with requireNonNull.
	private final Map<Long, List<Question>> templateQuestionsByTemplateSectionId = new HashMap<>();
	private final Map<Long, List<AuditQuestion>> auditQuestionsByTemplateQuestionsId = new HashMap<>();
	private final Map<AuditQSection, List<AuditQuestion>> auditQuestionsByAuditSections = new HashMap<>();
	private final Map<String, AuditQuestion> auditQuestionsById = new HashMap<>();
	private final Map<AuditQuestion, List<Answer>> templateAnswersByAuditQuestions = new HashMap<>();
	private final Map<AuditQuestion, List<AuditAnswerWrapper>> auditAnswersByAuditQuestions = new HashMap<>();
	// Filled by fillMandatoryFields and read by markSectionColor, getMandatoryQuestions,
	// getMandatoryAnswers and isAllMandatoryQuestionAnswered.
	private final Map<AuditQSection, List<AuditQuestion>> mandatoryAuditQuestionsByAuditSections = new HashMap<>();
	private final Map<AuditQSection, List<AuditAnswerWrapper>> mandatoryAuditAnswersByAuditSections = new HashMap<>();

	// Set in onAttach. markSectionColor leaves section colours unchanged while this is null.
	private Activity activity;
	private Audit audit;

	private List<QSection> templateSections;
	private List<AuditClassCategory> auditClassCategories;
	private List<AuditWorkflowClassCategory> auditWorkflowClassCategories;

	private EventTemplate eventTemplate;
	private List<QuestionLeadingQuestion> questionLeadingQuestions;
	private List<AnswerLeadingAnswer> answerLeadingAnswers;
	// loadAudit creates this map, empty, only for audits flagged as incidents with loss types.
	// Otherwise it keeps its earlier value, which is null on a fresh bundle, so callers of the
	// getter must handle null.
	private Map<String,IncidentLossTypeRisk> incidentLossTypeRisksByAnswers;
	private List<QuestionGroupClassCategory> questionGroupClassCategories;
	private List<QuestionAuditeeType> questionAuditeeTypes;
	// The CBI permission lists each come with a read flag. loadWorkflowCBI sets both flags to
	// false, and each getter returns its stored list instead of querying while its flag is set.
	private List<QuestionPermissionModel> questionPermissionsCBI;
	private boolean questionPermissionsCBIRead;
	private List<QSectionPermissionModel> qSectionPermissionsCBI;
	private boolean qSectionPermissionsCBIRead;
	private EventTemplateCBI eventTemplateCBI;
	// The loaders fill these template-level lookups. Categories and types come from loadAudit,
	// projection and restriction lists from loadWorkflowData, and section category and class links
	// from setAuditSections. Each one is null until its loader has run.
	private List<Long> qTemplateCategories;
	private List<RoleSetItem> roleSetItems;
	private List<Long> qTemplateProjectionIds;
	private List<EventTemplateStageQTemplateProjection> eventTemplateStageQTemplateProjections;
	private List<EventTemplateZeroStageQTemplateProjection> eventTemplateZeroStageQTemplateProjections;
	private List<QTemplateProjectionQuestionRestriction> qTemplateProjectionQuestionRestrictions;
	private List<QTemplateProjectionQSectionRestriction> qTemplateProjectionQSectionRestrictions;
	private List<Long> qTemplateTypes;
	private List<QSectionQTemplateCategory> qSectionQTemplateCategories;
	private List<QSectionQTemplateClass> qSectionQTemplateClasses;
	// Starts empty and is replaced by the parsed stages only when loadWorkflowData finds stage
	// data on the audit. An audit without stages keeps whatever list is already here.
	private List<EventWorkflowStage> eventWorkflowStages = new ArrayList<>();
	// Party-involved additions and deletions per answer, exposed through getters. The bundle
	// itself only creates the empty maps.
	private Map<AuditAnswerWrapper, List<AuditPartyInvolved>> newAuditPartyInvolvedList = new HashMap<>();
	private Map<AuditAnswerWrapper, List<AuditPartyInvolved>> deletedAuditPartyInvolvedList = new HashMap<>();

	// added/removed hyperlinks
	@SuppressWarnings("FieldCanBeLocal")
	private Map<String, List<String>> addedHyperlinkIds = new HashMap<>();
	@SuppressWarnings("FieldCanBeLocal")
	private Map<String, List<String>> removedHyperlinkIds = new HashMap<>();
	// added/removed attachments
	@SuppressWarnings("FieldCanBeLocal")
	private Map<String, List<String>> addedAttachmentIds = new HashMap<>();
	@SuppressWarnings("FieldCanBeLocal")
	private Map<String, List<String>> removedAttachmentIds = new HashMap<>();
	// The current audit sections. buildSectionTree and addCopiedSections replace or extend this
	// list, and getAuditSectionsList swaps in a sorted copy whenever areAuditSectionsSorted is
	// false.
	private List<AuditQSection> auditSections = new ArrayList<>();
	// Maps each position 0..n-1 in sorted order to its section. addCopiedSections stores null for
	// sections whose template section has no questions, and getNextNotEmptyQSection skips those
	// entries.
	public Map<Integer, AuditQSection> auditSectionsInOrder = new HashMap<>();
	// Cache flag for getAuditSectionsList. Each step that changes auditSections or the tree sets
	// it back to false, so the next call sorts again.
	private boolean areAuditSectionsSorted = false;

	public List<Long> getQTemplateProjections() {
		return qTemplateProjectionIds;
	}

	public List<EventTemplateStageQTemplateProjection> getEventTemplateStageQTemplateProjections() {
		return eventTemplateStageQTemplateProjections;
	}

	public List<EventTemplateZeroStageQTemplateProjection> getEventTemplateZeroStageQTemplateProjections() {
		return eventTemplateZeroStageQTemplateProjections;
	}

	public List<QTemplateProjectionQuestionRestriction> getQTemplateProjectionQuestionRestrictions() {
		return qTemplateProjectionQuestionRestrictions;
	}

	public List<QTemplateProjectionQSectionRestriction> getQTemplateProjectionQSectionRestrictions() {
		return qTemplateProjectionQSectionRestrictions;
	}

	public List<AuditClassCategory> getAuditClassCategories() {
		return auditClassCategories;
	}

	public List<AuditWorkflowClassCategory> getAuditWorkflowClassCategories() {
		return auditWorkflowClassCategories;
	}

	public EventTemplate getEventTemplate() {
		return eventTemplate;
	}

	public Map<AuditAnswerWrapper, List<AuditPartyInvolved>> getNewAuditPartyInvolvedList() {
		return newAuditPartyInvolvedList;
	}

	public Map<AuditAnswerWrapper, List<AuditPartyInvolved>> getDeletedAuditPartyInvolvedList() {
		return deletedAuditPartyInvolvedList;
	}

	public Map<String, List<String>> getAddedHyperlinkIds() {
		return addedHyperlinkIds;
	}

	public Map<String, List<String>> getRemovedHyperlinkIds() {
		return removedHyperlinkIds;
	}

	public Map<String, List<String>> getAddedAttachmentIds() {
		return addedAttachmentIds;
	}

	public Map<String, List<String>> getRemovedAttachmentIds() {
		return removedAttachmentIds;
	}

	public AuditBundle(){
		super();
		// Orders sibling nodes by ascending seq, so seq 2 comes before seq 5. The casts assume
		// every node holds an AuditQSection, which holds for the trees built here from
		// auditSections lists.
		sectionsTree.setComparator(new Comparator<Node<Object, TreeNode>>() {
			@Override
			public int compare(Node<Object, TreeNode> object1, Node<Object, TreeNode> object2) {
				AuditQSection oNode1 = (AuditQSection) object1.getValue();
				AuditQSection oNode2 = (AuditQSection) object2.getValue();
				return Double.compare(oNode1.seq, oNode2.seq);
			}
		});
		// Accepts every node, so this mapper hides no section from the tree positions.
		sectionsTree.setFilter(new BushTreeMapper.Filter() {
			@Override
			public boolean accept(TreeNode node) {
				return true;
			}
		});
		// Retaining the instance keeps every loaded map across activity recreation. onAttach then
		// refreshes the activity reference that markSectionColor uses to read colours.
		setRetainInstance(true);
		// The holder is an inner class tied to this bundle, so it is created here rather than at
		// its field, which has no initializer.
		severityAnswerViewsHolder = new SeverityAnswerViewsHolder();
	}

	public List<Long> getQTemplateCategories() {
		return qTemplateCategories;
	}

	public List<Long> getQTemplateTypes() {
		return qTemplateTypes;
	}

	public List<QSectionQTemplateCategory> getQSectionQTemplateCategories() {
		return qSectionQTemplateCategories;
	}

	public List<QSectionQTemplateClass> getQSectionQTemplateClasses() {
		return qSectionQTemplateClasses;
	}

	public List<QuestionGroupClassCategory> getQuestionGroupClassCategories() {
		return questionGroupClassCategories;
	}

	public List<QuestionLeadingQuestion> getQuestionLeadingQuestions() {
		return questionLeadingQuestions;
	}

	public List<QuestionAuditeeType> getQuestionAuditeeTypes() {
		return questionAuditeeTypes;
	}

	public List<AnswerLeadingAnswer> getAnswerLeadingAnswers() {
		return answerLeadingAnswers;
	}

	public Map<String, IncidentLossTypeRisk> getIncidentLossTypeRisksByAnswers() {
		return incidentLossTypeRisksByAnswers;
	}

	// Must run before loadSections and loadWorkflowData, because both read the audit set here.
	// Without arguments it returns at once and leaves every field untouched. Every lookup below is
	// keyed by the audit's qTemplateId.
	public void loadAudit() {
		AuditHelper auditHelper = AuditHelper.getInstance();
		Bundle bundle = getArguments();
		if (bundle == null) {
			return;
		}
		audit = auditHelper.queryForId(bundle.getString(AUDIT_ID_TAG));
		auditClassCategories = AuditClassCategoryHelper.getInstance().getByAudit(audit);
		auditWorkflowClassCategories = AuditWorkflowClassCategoryHelper.getInstance().getByAudit(audit);
		qTemplateCategories = QTemplateQTemplateCategoryHelper.getInstance().getCategoryIDsByTemplateID(audit.qTemplateId);
		qTemplateTypes = QTemplateQTemplateClassHelper.getInstance().getClassIDsByTemplateID(audit.qTemplateId);
		questionGroupClassCategories = QuestionGroupClassCategoryHelper.getInstance().getForQTmplateId(audit.qTemplateId);
		questionLeadingQuestions = QuestionLeadingQuestionHelper.getInstance().get(audit.qTemplateId);
		answerLeadingAnswers = AnswerLeadingAnswerHelper.getInstance().getByTemplate(audit.qTemplateId);
		// This list must be non-null before loadSections runs, because setAuditSections clears and
		// refills this same list object.
		templateSections = QSectionHelper.getInstance().getByQtemplate(audit.qTemplateId);
		if (audit.isIncidentWithLossTypes) {
			incidentLossTypeRisksByAnswers = new HashMap<>();
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Defers to the base class. The fragment is built with the no-layout constructor, so it
		// gets no view and serves only as a holder of audit data.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	public Audit getAudit() {
		return audit;
	}

	// Works on the sorted section list and keeps a section when at least one of its questions
	// reports isVisible(true), stopping at the first such question. Sections with no question list
	// are dropped. A null or empty sorted list gives a new empty list.
	public List<AuditQSection> getAuditSectionWithVisibleQuestionsList() {
		List<AuditQSection> allSections = getAuditSectionsList();
		if (!isNull(allSections) && !allSections.isEmpty()) {
			List<AuditQSection> auditSectionWithVisibleQuestionsList = new ArrayList<>();
			for (AuditQSection auditQSection : allSections) {
				List<AuditQuestion> auditQuestions = auditQuestionsByAuditSections.get(auditQSection);
				boolean isAnyQuestionVisible = false;
				if (auditQuestions != null) {
					for (AuditQuestion auditQuestion : auditQuestions) {
						if (auditQuestion.isVisible(true)) {
							isAnyQuestionVisible = true;
							break;
						}
					}
				}
				if (isAnyQuestionVisible) {
					auditSectionWithVisibleQuestionsList.add(auditQSection);
				}
			}
			return auditSectionWithVisibleQuestionsList;
		}
		return new ArrayList<>();
	}

	public List<AuditQSection> getAuditSectionsList() {
		if (areAuditSectionsSorted) {
			return auditSections;
		}

		// Inverts the tree's position map from node key to position into position to key. For
		// example, {B:0, A:1} becomes {0:B, 1:A}.
		Map<Integer,Object> index_id = new HashMap<>();
		for (Map.Entry<Object,Integer> entry : sectionsTree.getPositionMap().entrySet()) {
			index_id.put(entry.getValue(),entry.getKey());
		}

		List<AuditQSection> auditQSections = new ArrayList<>();
		// For each position from 0 to size-1, adds the sections whose getId equals the key at that
		// position, so {0:B, 1:A} yields [B, A]. A section whose id is not in the position map is
		// not kept. The nested loop makes n sections cost n² comparisons.
		for (int i = 0; i < auditSections.size(); i++) {
			for (AuditQSection auditQSection : auditSections) {
				if (Objects.equals(index_id.get(i),auditQSection.getId())){
					auditQSections.add(auditQSection);
				}
			}
		}
		// The field now points at the sorted copy, so a caller still holding the old list object
		// does not see the new order.
		auditSections = auditQSections;

		areAuditSectionsSorted = true;
		return auditQSections;
	}

	// Requires loadAudit. Each stored section gets setBundle(this) before the tree is built, as do
	// the sections created in buildSectionTree and addCopiedSections.
	public void loadSections() {
		List<AuditQSection> auditSections = AuditQSectionHelper.getInstance().selectByAudit(audit);
		for (AuditQSection auditSection : auditSections) {
			auditSection.setBundle(this);
		}
		this.setAuditSections(auditSections, QSectionHelper.getInstance().getByQtemplate(audit.qTemplateId));
	}

	// Clears the question and answer indexes, copies in the new audit and template sections, and
	// loads the section category and class links for those template sections. buildSectionTree
	// then fills everything else.
	private void setAuditSections(List<AuditQSection> auditSections, List<QSection> templateSections){
		this.templateSections.clear();
		this.auditSections.clear();
		this.auditQuestionsByAuditSections.clear();
		this.templateQuestionsByTemplateSectionId.clear();
		this.auditQuestionsById.clear();
		this.auditAnswersByAuditQuestions.clear();
		this.templateAnswersByAuditQuestions.clear();
		this.auditQuestionsByTemplateQuestionsId.clear();

		// The list no longer matches the tree order, so the sort cache is dropped.
		this.auditSections.addAll(auditSections);
		areAuditSectionsSorted = false;
		this.templateSections.addAll(templateSections);
		qSectionQTemplateCategories = QSectionQTemplateCategoryHelper.getInstance().getForSections(templateSections);
		qSectionQTemplateClasses = QSectionQTemplateClassHelper.getInstance().getForSections(templateSections);
		buildSectionTree();
	}

	// Appends sections copied elsewhere and runs the load pipeline only for them: merge template
	// questions, merge answers, relink, evaluate visibility, collect mandatory items and colour.
	// It then installs a tree that includes the new sections and renumbers every section.
	public void addCopiedSections(List<AuditQSection> auditQSections) {
		for (AuditQSection auditQSection : auditQSections) {
			auditQSection.setBundle(this);
		}
		auditSections.addAll(auditQSections);
		// The tree is built from the full list, including the new sections, but is installed only
		// after the new sections are merged.
		BushTree bushTree = new BushTree(auditSections);

		// mergeQuestions creates an empty question list for any copied section that lacks one, so
		// the requireNonNull below holds for each copied section.
		mergeQuestions(auditQSections);
		List<AuditQuestion> auditQuestions = new ArrayList<>();
		for (AuditQSection auditQSection : auditQSections) {
			auditQuestions.addAll(Objects.requireNonNull(auditQuestionsByAuditSections.get(auditQSection)));
		}

		mergeAnswers(auditQuestions);
		// Clears links for every question in the bundle first, because relinking adds to the link
		// lists. Question links are then rebuilt for the whole bundle, and answer-to-answer links
		// only for the copied sections passed in.
		clearLeadingAndFollowingQuestions();
		linkLeadingWithDrivenQuestions();
		linkLeadingAndDrivenAnswers(auditQSections);
		checkQuestionsVisibility(auditQSections);
		fillMandatoryFields(auditQSections);
		markAllSections(auditQSections);

		// The tree changed, so the sort cache is dropped and getAuditSectionsList sorts again with
		// the new tree before positions are assigned.
		areAuditSectionsSorted = false;
		sectionsTree.setBushTree(bushTree);
		getAuditSectionsList();
		// Every section's qSectionId must have an entry in templateQuestionsByTemplateSectionId,
		// or requireNonNull throws. For example, sorted [A with 3 template questions, B with 0, C
		// with 2] gives {0:A, 1:null, 2:C}, and B keeps its old position value.
		for (int i = 0; i < auditSections.size(); i++) {
			if (Objects.requireNonNull(templateQuestionsByTemplateSectionId.get(auditSections.get(i).qSectionId)).size() > 0) {
				AuditQSection currentSection = auditSections.get(i);
				currentSection.setPositionInBundle(i);
				auditSectionsInOrder.put(i, currentSection);
			} else {
				auditSectionsInOrder.put(i, null);
			}
		}
	}

	// Evaluates isVisible(true) on every indexed question for its effect on that question. The
	// results are discarded.
	private void checkQuestionsVisibility() {
		for (AuditQuestion auditQuestion : auditQuestionsById.values()) {
			auditQuestion.isVisible(true);
		}
	}

	// A null list means every question is evaluated. Otherwise only the questions of the given
	// sections are evaluated, and each of those sections must have a list in
	// auditQuestionsByAuditSections.
	private void checkQuestionsVisibility(List<AuditQSection> auditSections) {
		if (isNull(auditSections)) {
			checkQuestionsVisibility();
			return;
		}
		for (AuditQSection auditSection : auditSections) {
			for (AuditQuestion auditQuestion : Objects.requireNonNull(auditQuestionsByAuditSections.get(auditSection))) {
				auditQuestion.isVisible(true);
			}
		}
	}

	// The order matters. fillAnswers walks auditQuestionsById, so questions are loaded first. The
	// linking steps read answer lists with requireNonNull, so answers come next. Links are cleared
	// before they are rebuilt, and visibility, mandatory lists and colours are computed only once
	// the links are in place.
	private void fillQuestionsAndAnswers() {
		fillQuestions(auditSections);
		fillAnswers();
		clearLeadingAndFollowingQuestions();
		linkLeadingAndDrivenAnswers();
		linkLeadingWithDrivenQuestions();
		linkBundleWithDrivenQuestions();
		checkAnswersAndQuestionsVisibility();
		fillMandatoryFields();
		markAllSections();
	}

	private void linkLeadingAndDrivenAnswers() {
		linkLeadingAndDrivenAnswers(null);
	}

	// A null list means all sections. For each answer-leads-answer rule it finds the audit
	// questions with the rule's template question id, throwing IllegalStateException when there
	// are none. Within each question whose section is in scope, it links the answer and its
	// leading answer in both directions. A pair is skipped when either answer is missing from that
	// question's answer list.
	private void linkLeadingAndDrivenAnswers(List<AuditQSection> AuditQSections) {
		if (AuditQSections == null) {
			AuditQSections = auditSections;
		}
		// A per-question map from answerId to wrapper, built once per auditQuestionId and reused
		// across rules. For example, three rules on one question build a single map.
		Map<String, Map<Long, AuditAnswerWrapper>> auditAnswerWrapperMapTemp = new HashMap<>();
		for (AnswerLeadingAnswer answerLeadingAnswer : answerLeadingAnswers) {
			List<AuditQuestion> auditQuestions = auditQuestionsByTemplateQuestionsId.get(answerLeadingAnswer.questionId);
			if (auditQuestions == null || auditQuestions.isEmpty()) {
				throw new IllegalStateException("cannot find question with lead-follow answer");
			}
			for (AuditQuestion auditQuestion : auditQuestions) {
				// contains relies on AuditQSection equality, so a question counts as in scope only
				// if its section object is one of the given ones.
				if (!AuditQSections.contains(auditQuestion.getSection())) {
					continue;
				}
				Map<Long, AuditAnswerWrapper> auditAnswerWrapperMap = auditAnswerWrapperMapTemp.get(auditQuestion.auditQuestionId);
				if (auditAnswerWrapperMap == null) {
					auditAnswerWrapperMap = new HashMap<>();
					for (AuditAnswerWrapper auditAnswer : auditQuestion.answers) {
						auditAnswerWrapperMap.put(auditAnswer.answerId, auditAnswer);
					}
					auditAnswerWrapperMapTemp.put(auditQuestion.auditQuestionId, auditAnswerWrapperMap);
				}

				AuditAnswerWrapper auditAnswer = auditAnswerWrapperMap.get(answerLeadingAnswer.answerId);
				AuditAnswerWrapper auditLeadingAnswer = auditAnswerWrapperMap.get(answerLeadingAnswer.leadingAnswerId);

				if (auditAnswer != null && auditLeadingAnswer != null) {
					auditAnswer.getLeadingAuditAnswers().add(auditLeadingAnswer);
					auditLeadingAnswer.getFollowingAuditAnswers().add(auditAnswer);
				}
			}
		}
	}

	// Registers a question in three places: the list for its template question id (created on
	// demand, with duplicates ignored), its section's list and the by-id map. A section list
	// created here is not stored back, so callers must make sure the section's list is already in
	// the map or store it afterwards, as fillQuestions and mergeQuestions do.
	private void addAuditQuestionToBundle(AuditQuestion auditQuestion, AuditQSection auditQSection) {
		List<AuditQuestion> tmplQuestions = getAuditQuestionsByTmplQuestionId(auditQuestion.questionId, true);
		if (!tmplQuestions.contains(auditQuestion)) {
			tmplQuestions.add(auditQuestion);
		}
		List<AuditQuestion> aQuestions = auditQuestionsByAuditSections.get(auditQSection);
		if (aQuestions == null) {
			aQuestions = new ArrayList<>();
		}
		if (!aQuestions.contains(auditQuestion)) {
			aQuestions.add(auditQuestion);
		}
		auditQuestion.setSection(auditQSection);
		auditQuestionsById.put(auditQuestion.auditQuestionId, auditQuestion);
	}

	// Evaluates every answer's visibility first, then every question's. The results are discarded,
	// and only the effects on the objects remain.
	private void checkAnswersAndQuestionsVisibility() {
		for (AuditQuestion auditQuestion : auditQuestionsById.values()) {
			List<AuditAnswerWrapper> auditAnswers = auditAnswersByAuditQuestions.get(auditQuestion);
			if (auditAnswers != null) {
				for (AuditAnswerWrapper auditAnswerWrapper : auditAnswers) {
					auditAnswerWrapper.isVisible(true);
				}
			}
		}
		for (AuditQuestion auditQuestion : auditQuestionsById.values()) {
			auditQuestion.isVisible(true);
		}
	}

	// Collects the driven audit questions of each question-leads-question rule into a local map
	// keyed by audit question id. Rules with no indexed questions are skipped rather than
	// throwing, unlike linkLeadingWithDrivenQuestions.
	private void linkBundleWithDrivenQuestions() {
		Map<String, AuditQuestion> drivenQuestionMap = new HashMap<>();
		for (QuestionLeadingQuestion questionLeadingQuestion : questionLeadingQuestions) {
			List<AuditQuestion> drivenQuestions = auditQuestionsByTemplateQuestionsId.get(questionLeadingQuestion.questionId);
			if (drivenQuestions != null) {
				for (AuditQuestion drivenQuestion : drivenQuestions) {
					drivenQuestionMap.put(drivenQuestion.auditQuestionId, drivenQuestion);
				}
			}
		}
	}

	// Splits the stored answers by auditQuestionId and the template answers by questionId, then
	// adds the missing template answers. Each pass removes what it matched, so later questions
	// scan fewer items. A template answer is matched to the first audit question with its
	// questionId, and later audit questions with that questionId share the same list.
	private void fillAnswers() {
		// Both lists are consumed by the removeAll calls below. A stored answer whose
		// auditQuestionId matches no indexed question is never wrapped.
		List<Answer> templateAnswers = AnswerHelper.getInstance().getByQTemplateId(audit.qTemplateId);
		List<AuditAnswer> auditAnswers = AuditAnswerHelper.getInstance().getByAudit(audit);

		for (AuditQuestion auditQuestion : auditQuestionsById.values()) {
			List<AuditAnswer> questionAuditAnswers = new ArrayList<>();
			for (AuditAnswer auditAnswer : auditAnswers) {
				if (auditQuestion.auditQuestionId.equals(auditAnswer.auditQuestionId)) {
					questionAuditAnswers.add(auditAnswer);
				}
			}
			auditAnswers.removeAll(questionAuditAnswers);

			List<AuditAnswerWrapper> auditAnswerWrappers = new ArrayList<>();
			for (AuditAnswer auditAnswer : questionAuditAnswers) {
				// Each stored answer is wrapped and stamped with the audit's modified date and its
				// owning question. It goes into both the index and the question's own answers
				// list, so the two views agree.
				AuditAnswerWrapper auditAnswerWrapper = new AuditAnswerWrapper(auditAnswer);
				auditAnswerWrapper.setAuditModifiedDate(audit.modifiedDateTime);
				auditAnswerWrapper.setQuestion(auditQuestion);
				auditAnswerWrappers.add(auditAnswerWrapper);
			}
			auditAnswersByAuditQuestions.put(auditQuestion, auditAnswerWrappers);
			auditQuestion.answers.addAll(auditAnswerWrappers);

			List<Answer> questionTemplateAnswers = new ArrayList<>();
			for (Answer templateAnswer : templateAnswers) {
				if (templateAnswer.questionId == auditQuestion.questionId) {
					questionTemplateAnswers.add(templateAnswer);
				}
			}
			templateAnswers.removeAll(questionTemplateAnswers);
			List<Answer> sharedTemplateAnswers = getTemplatesAnswersByAuditQuestion(auditQuestion);
			// If a template question has no template answers and no earlier question with its
			// questionId has an entry, an empty list is stored, so
			// getTemplatesAnswersByAuditQuestion still finds an entry and mergeAnswers does not
			// throw.
			templateAnswersByAuditQuestions.put(auditQuestion, questionTemplateAnswers.isEmpty() && sharedTemplateAnswers != null ? sharedTemplateAnswers : questionTemplateAnswers);
		}
		// Runs the merge over every question that now has an answer list, so template answers with
		// no stored row get wrappers too.
		mergeAnswers(new ArrayList<>(auditAnswersByAuditQuestions.keySet()));
	}

	// For each question, it looks up the template answers recorded for the same template
	// questionId and throws IllegalStateException if none were recorded. Each template answer
	// without a wrapper of the same answerId gets a new wrapper from AnswerMap, if the current
	// role allows it or if it passes the custom-field check. The question then refreshes through
	// updateAnswers.
	private void mergeAnswers(List<AuditQuestion> auditQuestions) {
		AuditAnswerService auditAnswerService = AuditAnswerService.getInstance();
		for (AuditQuestion auditQuestion : auditQuestions) {
			List<Answer> templateAnswers = getTemplatesAnswersByAuditQuestion(auditQuestion);
			if (templateAnswers == null) {
				throw new IllegalStateException("Cant find template answers for question");
			}
			List<AuditAnswerWrapper> auditAnswers;
			// Makes sure a list exists before the merge, so new wrappers land in the mapped list.
			if (!auditAnswersByAuditQuestions.containsKey(auditQuestion)) {
				auditAnswersByAuditQuestions.put(auditQuestion, new ArrayList<>());
			}
			auditAnswers = auditAnswersByAuditQuestions.get(auditQuestion);
			for (Answer templateAnswer : templateAnswers) {
				boolean contains = false;
				if (auditAnswers != null) {
					for (AuditAnswerWrapper auditAnswer : auditAnswers) {
						if (templateAnswer.answerId == auditAnswer.answerId) {
							contains = true;
							break;
						}
					}
				}

				// The role check comes first. The custom-field check, against the audit's
				// auditeeTypeId, runs only for ENTITY_ADDITION_INFO answers that fail the role
				// check. For example, role false, type ENTITY_ADDITION_INFO and custom field true
				// still adds the answer.
				boolean answerForCurrentRole = auditAnswerService.checkAnswerByRoleRestricition(templateAnswer);
				boolean checkAnswerByCustomField = false;
				if (!answerForCurrentRole && templateAnswer.answerTypeCode == AnswerType.ENTITY_ADDITION_INFO) {
					checkAnswerByCustomField = auditAnswerService.checkAnswerByCustomField(templateAnswer, audit.auditeeTypeId);
				}

				if (auditAnswers != null && !contains && (answerForCurrentRole || checkAnswerByCustomField)) {
					AuditAnswerWrapper auditAnswer = AnswerMap.map(templateAnswer, auditQuestion, audit);
					auditAnswers.add(auditAnswer);
					auditQuestion.answers.add(auditAnswer);
				}
			}
			auditAnswersByAuditQuestions.put(auditQuestion, auditAnswers);
			auditQuestion.updateAnswers();
		}
	}

	// A linear scan that returns the list of any entry whose key has the same template questionId,
	// or null when there is none. fillAnswers gives each question with the same questionId the
	// same list object, so it does not matter which matching entry is found.
	private List<Answer> getTemplatesAnswersByAuditQuestion(AuditQuestion auditQuestion) {
		for (Map.Entry<AuditQuestion, List<Answer>> entry : templateAnswersByAuditQuestions.entrySet()) {
			if (entry.getKey().questionId == auditQuestion.questionId) {
				return entry.getValue();
			}
		}
		return null;
	}

	// For each section it loads the stored questions, registers them, stores the list and loads
	// the template questions of its template section. mergeQuestions then adds whatever the
	// template has that was not stored.
	private void fillQuestions(List<AuditQSection> auditSections) {
		for (AuditQSection auditQSection : auditSections) {
			List<AuditQuestion> auditQuestions = AuditQuestionHelper.getInstance().select(auditQSection);
			for (AuditQuestion auditQuestion : auditQuestions) {
				addAuditQuestionToBundle(auditQuestion, auditQSection);
			}
			auditQuestionsByAuditSections.put(auditQSection, auditQuestions);
			templateQuestionsByTemplateSectionId.put(auditQSection.qSectionId, QuestionHelper.getInstance().getQuestions(auditQSection.qSectionId));
			auditQSection.getHasMandatoryFields();
		}
		mergeQuestions(auditSections);
	}

	// For each template question with no stored question of the same questionId in that section,
	// it creates an audit question with QuestionMap, bound to the section's auditQSectionId. For
	// example, template Q1, Q2 and Q3 with only Q2 stored creates Q1 and Q3. The section's list is
	// ensured first so addAuditQuestionToBundle appends to the mapped list.
	private void mergeQuestions(List<AuditQSection> auditSections) {
		for (AuditQSection auditSection : auditSections) {
			List<Question> templateQuestions = templateQuestionsByTemplateSectionId.get(auditSection.qSectionId);
			List<AuditQuestion> auditQuestions;
			if (!auditQuestionsByAuditSections.containsKey(auditSection)) {
				auditQuestionsByAuditSections.put(auditSection, new ArrayList<>());
			}
			auditQuestions = auditQuestionsByAuditSections.get(auditSection);
			if (templateQuestions != null) {
				for (final Question templateQuestion : templateQuestions) {
					boolean contains = false;
					if (auditQuestions != null) {
						for (AuditQuestion auditQuestion : auditQuestions) {
							if (templateQuestion.questionId == auditQuestion.questionId) {
								contains = true;
								break;
							}
						}
					}
					if (!contains) {
						String auditQSectionId = auditSection.auditQSectionId;
						addAuditQuestionToBundle(QuestionMap.map(templateQuestion, audit.auditId, auditQSectionId), auditSection);
					}
				}
			}
		}
	}

	// Returns null when the id is missing and createIfMissing is false. A list created here is
	// stored right away, so later additions land in the map.
	private List<AuditQuestion> getAuditQuestionsByTmplQuestionId(long questionId, boolean createIfMissing) {
		List<AuditQuestion> auditQuestions = auditQuestionsByTemplateQuestionsId.get(questionId);
		if (auditQuestions == null && createIfMissing) {
			auditQuestions = new ArrayList<>();
			auditQuestionsByTemplateQuestionsId.put(questionId, auditQuestions);
		}
		return auditQuestions;
	}

	private void fillMandatoryFields() {
		fillMandatoryFields(auditSections);
	}


	// For each section it rebuilds the list of mandatory questions and adds the mandatory answers
	// of its questions to the section's answer list. Every question needs an answer list in
	// auditAnswersByAuditQuestions, so this must run after the answers are merged.
	private void fillMandatoryFields(List<AuditQSection> sectionList) {
		for (AuditQSection auditQSection : sectionList) {
			List<AuditQuestion> mandatoryAuditQuestions = new ArrayList<>();
			for (AuditQuestion auditQuestion : Objects.requireNonNull(auditQuestionsByAuditSections.get(auditQSection))) {

				// The section's answer list is fetched and put back once per question, so answers
				// from all its questions collect in one list.
				List<AuditAnswerWrapper> mandatoryAuditAnswerWrappers = mandatoryAuditAnswersByAuditSections.get(auditQSection);
				if (mandatoryAuditAnswerWrappers == null) {
					mandatoryAuditAnswerWrappers = new ArrayList<>();
				}

				for (AuditAnswerWrapper answer : Objects.requireNonNull(auditAnswersByAuditQuestions.get(auditQuestion))) {
					if (answer.isMandatory) {
						mandatoryAuditAnswerWrappers.add(answer);
					}
				}
				mandatoryAuditAnswersByAuditSections.put(auditQSection, mandatoryAuditAnswerWrappers);
				if (auditQuestion.isMandatory) {
					mandatoryAuditQuestions.add(auditQuestion);
				}
			}
			mandatoryAuditQuestionsByAuditSections.put(auditQSection, mandatoryAuditQuestions);
		}
	}

	private void markAllSections() {
		markAllSections(auditSections);
	}

	private void markAllSections(List<AuditQSection> auditQSections) {
		for (AuditQSection auditQSection : auditQSections) {
			markSectionColor(auditQSection);
		}
	}

	/**
	 * For identify section color we should check all mandatory answers and if
	 * this answer not contains data then not all mandatory fields were filled
	 * <p/>
	 * If at least one mandatory question is answered and at least one mandatory question is not answered - the section
	 * should be marked ORANGE
	 */
	public void markSectionColor(AuditQSection auditQSection) {
		// Sections without mandatory fields keep their current colour.
		if (auditQSection.getHasMandatoryFields()) {
			boolean containsFilledMandatoryQuestions = false;
			boolean containsNotFilledMandatoryQuestions = false;
			boolean containsMandatoryQuestions = false;

			// On the question side, each mandatory question counts as filled or not filled
			// according to isMandatoryAnswersFilled.
			List<AuditQuestion> questions = mandatoryAuditQuestionsByAuditSections.get(auditQSection);
			if (questions != null && questions.size() > 0) {
				containsMandatoryQuestions = true;
				for (AuditQuestion auditQuestion : Objects.requireNonNull(mandatoryAuditQuestionsByAuditSections.get(auditQSection))) {
					if (auditQuestion.isMandatoryAnswersFilled()) {
						containsFilledMandatoryQuestions = true;
					} else {
						containsNotFilledMandatoryQuestions = true;
					}
				}
			}

			boolean containsAnswers = false;
			boolean containsNotFilledMandatoryAnswers = false;
			boolean containsFilledMandatoryAnswers = false;

			// On the answer side, each mandatory answer counts as filled when hasValue is true.
			List<AuditAnswerWrapper> answers = mandatoryAuditAnswersByAuditSections.get(auditQSection);
			if (answers != null && answers.size() > 0) {
				containsAnswers = true;
				for (AuditAnswerWrapper auditAnswer : answers) {
					if (auditAnswer.isMandatory) {
						if (auditAnswer.hasValue()) {
							containsFilledMandatoryAnswers = true;
						} else {
							containsNotFilledMandatoryAnswers = true;
						}
					}
				}
			}

			// While the fragment is detached there are no resources to read, so the colour stays
			// as it was.
			if (activity == null) {
				return;
			}
			Resources resources = activity.getResources();
			// Example: mandatory questions Q1 filled and Q2 empty gives orange. One empty
			// mandatory answer, with nothing filled on either side, gives the overdue colour. With
			// nothing unfilled on either side the section gets the completed colour.
			if (containsAnswers && containsNotFilledMandatoryAnswers
					|| (containsMandatoryQuestions && containsNotFilledMandatoryQuestions)) {
				if (containsAnswers && containsNotFilledMandatoryAnswers && containsFilledMandatoryAnswers
						|| (containsMandatoryQuestions && containsNotFilledMandatoryQuestions && containsFilledMandatoryQuestions)) {
					// has both statuses
					auditQSection.color = resources.getColor(R.color.badge_orange);
				} else {
					// has only not completed answers
					auditQSection.color = resources.getColor(R.color.audit_overdue);
				}
			} else {
				// has all completed
				auditQSection.color = resources.getColor(R.color.audit_completed);
			}
		}
	}

	// Drops the template sections for which containsFilledSubsections returns false. The first
	// pass only marks them null, so the indexes stay stable during the scan. The second pass
	// removes from the end, so remove(i) never shifts an index still to be visited.
	private void cleanUnnecessarySections() {
		List<QSection> qSectionsToRemove = new ArrayList<>();
		for (int i = 0; i < templateSections.size(); i++) {
			if (templateSections.get(i) == null || containsFilledSubsections(templateSections.get(i), qSectionsToRemove)) {
				continue;
			}
			templateSections.set(i, null);
			for (int j = 0; j < qSectionsToRemove.size(); j++) {
				qSectionsToRemove.set(j, null);
			}
			qSectionsToRemove.clear();
		}

		for (int i = templateSections.size() - 1; i >= 0; i--) {
			if (templateSections.get(i) == null) {
				templateSections.remove(i);
			}
		}
	}

	// Returns true when the section itself has questions. Otherwise it takes the first child found
	// in templateSections: it returns true if isContainsQuestion holds for that child's parent id,
	// and if not, it records the child in qSectionsToRemove and recurses into it. It returns false
	// when no child exists.
	private boolean containsFilledSubsections(QSection section, List<QSection> qSectionsToRemove) {
		if (QuestionHelper.getInstance().isContainsQuestion(section.qSectionId)) {
			return true;
		} else {
			for (QSection qSection : templateSections) {
				if (qSection != null && qSection.qSectionParentId != null && section.qSectionId == qSection.qSectionParentId) {
					if (QuestionHelper.getInstance().isContainsQuestion(qSection.qSectionParentId)) {
						return true;
					} else {
						qSectionsToRemove.add(qSection);
						return containsFilledSubsections(qSection, qSectionsToRemove);
					}
				}
			}
		}
		return false;
	}

	// Merges the template sections with the stored audit sections into one list in template order,
	// creating audit sections that are missing. It then resolves missing parent ids, builds the
	// tree, fills questions and answers, sorts, and numbers every section.
	private void buildSectionTree() {
		List<AuditQSection> auditSectionsList = new ArrayList<>();
		ArrayList<Pair<String, Long>> childParent = new ArrayList<>();
		List<String> tripleSectionsParentIds = new ArrayList<>();
		// For each template section, it collects the stored audit sections with the same
		// qSectionId and the same template parent.
		for (final QSection section : templateSections) {
			List<AuditQSection> existSectionList = new ArrayList<>();
			boolean contains = false;
			for (AuditQSection auditSection : auditSections) {
				if (auditSection.qSectionId == section.qSectionId && auditSection.hasSameTmplParentWith(section)) {
					existSectionList.add(auditSection);
				}
				// contains becomes true when some stored section's parent id is one of the copies
				// recorded in tripleSectionsParentIds. Only copies recorded in earlier iterations
				// of this loop count.
				if(auditSection.auditQSectionParentId!=null && !tripleSectionsParentIds.isEmpty()) {
					for (String sectionId : tripleSectionsParentIds) {
						if (sectionId.equals(auditSection.auditQSectionParentId)) {
							contains = true;
							break;
						}
					}
				}
			}

			// A new section is mapped when there is no stored copy, and also when there is exactly
			// one copy while contains is true. In that case the stored copy is added by the next
			// block as well. A child-to-parent pair is recorded when the section has a template
			// parent but its audit parent id is missing or absent from the database.
			if (existSectionList.isEmpty() || ( existSectionList.size() == 1 && contains)) {
				AuditQSection auditSection = SectionMapper.map(section, audit.auditId);
				auditSection.setBundle(this);
				auditSectionsList.add(auditSection);
				if (auditSection.qSectionParentId != null &&
						(auditSection.auditQSectionParentId == null
								|| !AuditQSectionHelper.getInstance().idExists(auditSection.auditQSectionParentId))) {
					childParent.add(create(auditSection.auditQSectionId, auditSection.qSectionParentId));
				}
			}
			if (existSectionList.size() == 1) {
				auditSectionsList.add(existSectionList.get(0));
				if (existSectionList.get(0).qSectionParentId != null &&
						(existSectionList.get(0).auditQSectionParentId == null
								|| !AuditQSectionHelper.getInstance().idExists(existSectionList.get(0).auditQSectionParentId))) {
					childParent.add(create(existSectionList.get(0).auditQSectionId, existSectionList.get(0).qSectionParentId));
				}
			}

			// Example: a template section at seq 2 with 3 stored copies gives duplicatesCount 2.
			// Later siblings under the same parent at seq 4 and 5 become 6 and 7, because
			// subtracting -2 adds 2. The template seq values change in place, so shifts add up
			// over the loop.
			if (existSectionList.size() > 1) {
				int duplicatesCount = existSectionList.size() - 1;
				for (QSection currentSection : templateSections) {
					if (currentSection.seq > section.seq && currentSection.hasSameParentWith(section)) {
						currentSection.seq = currentSection.seq - (-duplicatesCount);
					}
				}
				for (AuditQSection auditSection : auditSections) {
					if (auditSection.qSectionId == section.qSectionId && auditSection.hasSameTmplParentWith(section)) {
						auditSectionsList.add(auditSection);
						if (auditSection.qSectionParentId != null &&
								(auditSection.auditQSectionParentId == null
										|| !AuditQSectionHelper.getInstance().idExists(auditSection.auditQSectionParentId))) {
							childParent.add(create(auditSection.auditQSectionId, auditSection.qSectionParentId));
						}
						// Each copy's id is recorded, so sections whose parent is one of these
						// copies are recognised later through contains.
						tripleSectionsParentIds.add(auditSection.auditQSectionId);
					}
				}
			}
		}

		// Each pair gets as its parent the first section in the merged list whose qSectionId
		// equals the template parent id. Iterables.find throws NoSuchElementException when no
		// section matches either predicate.
		for (final Pair<String, Long> sectionWithParentTmplId : childParent) {
			final AuditQSection parentSectionTmpl = Iterables.find(auditSectionsList,
					new Predicate<AuditQSection>() {
						@TargetApi(19)
						public boolean apply(AuditQSection section) {
							return section.qSectionId == sectionWithParentTmplId.second;
						}
					});
			final AuditQSection sectionInList = Iterables.find(auditSectionsList, new Predicate<AuditQSection>() {
				@TargetApi(19)
				public boolean apply(AuditQSection section) {
					return section.auditQSectionId.equalsIgnoreCase(sectionWithParentTmplId.first);
				}
			});
			sectionInList.auditQSectionParentId = parentSectionTmpl.auditQSectionId;
		}

		// The field is replaced before fillQuestionsAndAnswers because fillQuestions and
		// fillMandatoryFields read auditSections. The tree is installed afterwards, and the sort
		// cache is dropped so getAuditSectionsList sorts with it.
		BushTree auditSectionsTree = new BushTree(auditSectionsList);
		auditSections.clear();
		auditSections = auditSectionsList;
		fillQuestionsAndAnswers();
		areAuditSectionsSorted = false;
		sectionsTree.setBushTree(auditSectionsTree);

		getAuditSectionsList();
		// Positions follow the sorted order. For example, sorted [B, A] sets B to 0 and A to 1,
		// and auditSectionsInOrder becomes {0:B, 1:A}.
		for (int i = 0; i < auditSections.size(); i++) {
			AuditQSection currentSection = auditSections.get(i);
			currentSection.setPositionInBundle(i);
			auditSectionsInOrder.put(i, currentSection);
		}
	}

	// Direct lookups by object key. Each returns null when the section or question is not indexed.
	public List<AuditQuestion> getQuestions(AuditQSection auditSection) {
		return auditQuestionsByAuditSections.get(auditSection);
	}

	public List<AuditQuestion> getMandatoryQuestions(AuditQSection auditSection) {
		return mandatoryAuditQuestionsByAuditSections.get(auditSection);
	}

	public List<AuditAnswerWrapper> getMandatoryAnswers(AuditQSection auditSection) {
		return mandatoryAuditAnswersByAuditSections.get(auditSection);
	}

	public List<Document> getDocuments(AuditQuestion question) {
		return documents.get(question);
	}

	public List<AuditAnswerWrapper> getAnswers(AuditQuestion input) {
		return auditAnswersByAuditQuestions.get(input);
	}

	// Adds to the given list an audit question for each template question it lacks. The new
	// question takes the auditQSectionId of the first section in auditSections whose qSectionId
	// matches the template question's, which need not be auditSection; if none matches,
	// Iterables.find throws NoSuchElementException. The list is stored only under auditSection,
	// and the other indexes are left untouched.
	public void putAuditQuestions(AuditQSection auditSection, List<AuditQuestion> auditQuestions, List<Question> templateQuestions) {
		for (final Question question : templateQuestions) {
			boolean contains = false;
			for (AuditQuestion auditQuestion : auditQuestions) {
				if (auditQuestion.questionId == question.questionId) {
					contains = true;
				}
			}
			if (!contains) {
				AuditQSection section = Iterables.find(auditSections,
						new Predicate<AuditQSection>() {
							@TargetApi(19)
							public boolean apply(AuditQSection section) {
								return section.qSectionId == question.qSectionId;
							}
						});

				String auditQSectionId = section.auditQSectionId;
				auditQuestions.add(QuestionMap.map(question, audit.auditId, auditQSectionId));
			}
		}
		auditQuestionsByAuditSections.put(auditSection, auditQuestions);
	}

	public void putDocuments(AuditQuestion auditQuestion, List<Document> documents) {
		this.documents.put(auditQuestion, documents);
	}

	// Scans the indexed sections for an exact auditQSectionId match and returns null when none is
	// found.
	private AuditQSection getSectionByQuestion(@NonNull AuditQuestion question) {
		for (AuditQSection auditQSection : auditQuestionsByAuditSections.keySet()) {
			if (auditQSection.auditQSectionId.equals(question.auditQSectionId)) {
				return auditQSection;
			}
		}
		return null;
	}

	// True only when the question's section is indexed, showTabs is set and at least one of the
	// tab flags is set.
	private boolean isAllowToAttachSomethingToQuestion(@NonNull AuditQuestion question) {
		AuditQSection section = getSectionByQuestion(question);
		return section != null && section.showTabs &&
				(section.isShowActionTab || section.isShowAttachmentTab || section.isShowFindingTab || section.isShowRemarkTab
						|| section.isShowReferencesTab || section.isShowLostTimeTab || section.isShowControlTab);
	}

	public boolean isQuestionHasAnyAnswers(AuditQuestion question) {
		return auditAnswersByAuditQuestions != null && auditAnswersByAuditQuestions.get(question) != null && auditAnswersByAuditQuestions.get(question).size() > 0;
	}

	// Outcomes: no answer list gives false, an empty list gives true, and otherwise the result is
	// true when any answer reports isVisible(true). For example, two answers both hidden gives
	// false.
	public boolean isQuestionEnclosingAnyVisibleResponse(AuditQuestion question) {
		if (auditAnswersByAuditQuestions != null && auditAnswersByAuditQuestions.get(question) != null
			    && ((auditAnswersByAuditQuestions.get(question) !=null && auditAnswersByAuditQuestions.get(question).isEmpty()) && auditAnswersByAuditQuestions.get(question).isEmpty()))
			return true;
		else if (auditAnswersByAuditQuestions != null && auditAnswersByAuditQuestions.get(question) != null) {
			final List<AuditAnswerWrapper> answers = auditAnswersByAuditQuestions.get(question);

			if (answers != null) {
				for (AuditAnswerWrapper auditAnswer : answers) {
					if (auditAnswer.isVisible(true)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// Overwrites the questionAuditeeTypes field with this question's rows on every call. The
	// question is visible when it has no rows or the audit has no auditee type; otherwise one row
	// must match the audit's auditee type.
	public boolean isQuestionVisibleByAuditeeTypeRestriction(long questionId) {
		questionAuditeeTypes = QuestionAuditeeTypeHelper.getInstance().getForQuestion(questionId);
		if (questionAuditeeTypes != null && questionAuditeeTypes.size() > 0 && (audit.auditeeTypeId != null)) {
			for (QuestionAuditeeType questionAuditeeType : questionAuditeeTypes) {
				if (questionAuditeeType.auditeeTypeID == audit.auditeeTypeId) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	// Audits without an event template are always visible here. Otherwise, when the workflow has
	// responsible steps, the question's restrictions in the active stage's projections set its
	// viewable and editable flags. Unless that branch returns early, the CBI rules are applied
	// last.
	public boolean isQuestionVisibleByWorkflow(@NonNull AuditQuestion question) {
		if (audit.eventTemplateId == null) {
			return true;
		}
		List<Long> specificRoleIds = new ArrayList<>();
		// The logged-in user's specific role ids are gathered before branching, so both the stage
		// rules and the CBI rules compare against them.
		List<SpecificRole> specificRoles = SpecificRoleHelper.getInstance().getRolesForUser(CmoApplication.getInstance().getLoggedInUser().userId);
		for (SpecificRole specificRole : specificRoles) {
			specificRoleIds.add(specificRole.specificRoleId);
		}
		boolean isStepsHaveResponsible = AuditWorkflowService.getInstance().isStepsHaveResponsible(audit.eventTemplateId);
		// Short-circuit order matters: isNeedToAutoInitiateWorkflowForAudit dereferences the event
		// template, so it is reached only when getEventTemplate() is non-null.
		if (isStepsHaveResponsible && (!getEventWorkflowStages().isEmpty() || getEventTemplate() == null || isNeedToAutoInitiateWorkflowForAudit())) {
			EventTemplate eventTemplate = getEventTemplate();
			if (eventTemplate == null) {
				question.setIsViewable(true);
				question.setIsEditable(true);
				return true;
			}
			List<EventTemplateStage> stages = EventTemplateStageHelper.getInstance().getByEventTemplateId(eventTemplate.eventTemplateId);
			final EventTemplateStage activeTemplateStage;

			// The index of the last recorded stage is used directly into the template's stage
			// list, so both lists are taken to share order. For example, a last stage at index 2
			// selects stages.get(2). With no recorded stages, index 0 is used. stages.get throws
			// if the index is past the template's stages.
			final EventWorkflowStage lastEventWorkflowStage = AuditWorkflowService.getInstance().getLastStage(getEventWorkflowStages());
			int activeStageIndex = -1;
			if (lastEventWorkflowStage != null) {
				activeStageIndex = getEventWorkflowStages().indexOf(lastEventWorkflowStage);
				activeTemplateStage = stages.get(activeStageIndex);
			} else if (lastEventWorkflowStage == null && getEventWorkflowStages().size() > 0) {
				// Stages are recorded but none is last, and auto-initiation is not needed, so only
				// the CBI rules apply.
				if (!isNeedToAutoInitiateWorkflowForAudit()) {
					// workflow not started
					return isQuestionActiveByCBIPermissions(question, specificRoleIds);
				}
				activeStageIndex = 0;
				activeTemplateStage = stages.get(activeStageIndex);
			} else {
				activeStageIndex = 0;
				activeTemplateStage = stages.get(activeStageIndex);
			}

			// Keeps only the stage projections that belong to the audit's template. This requires
			// loadWorkflowData, which sets qTemplateProjectionIds.
			final List<Long> stageProjectionIds = EventTemplateStageQTemplateProjectionHelper.getInstance().getByEventTemplateStageId(activeTemplateStage.eventTemplateStageID);
			List<Long> auditProjectionIds = getQTemplateProjections();
			List<Long> intersectProjectionIds = new ArrayList<>();
			for (Long aStageProjectrionId : stageProjectionIds) {
				if (auditProjectionIds.contains(aStageProjectrionId)) {
					intersectProjectionIds.add(aStageProjectrionId);
				}
			}
			List<QTemplateProjectionQuestionRestriction> allQuestionReatrictions = QTemplateProjectionQuestionRestrictionHelper.getInstance().getQTemplateProjectionQuestionRestriction(getAudit().qTemplateId, question.questionId);
			List<QTemplateProjectionQuestionRestriction> questionRestrictions = new ArrayList<>();
			for (QTemplateProjectionQuestionRestriction restriction : allQuestionReatrictions) {
				if (intersectProjectionIds.contains(restriction.qTemplateProjectionID)) {
					questionRestrictions.add(restriction);
				}
			}
			List<QuestionPermissionModel> questionPermissionModels = new ArrayList<>();
			for (QTemplateProjectionQuestionRestriction restriction : questionRestrictions) {
				QuestionPermissionModel questionPermissionModel = new QuestionPermissionModel();
				questionPermissionModel.id = restriction.id;
				questionPermissionModel.questionID = restriction.questionID;
				questionPermissionModel.editAllowedRoleSetID = restriction.editAllowedRoleSetID;
				questionPermissionModel.viewAllowedRoleSetID = restriction.viewAllowedRoleSetID;
				questionPermissionModel.qTemplateProjectionID = restriction.qTemplateProjectionID;
				questionPermissionModels.add(questionPermissionModel);
			}
			// With no restriction for this question in the active projections, it is editable and
			// visible, its viewable flag is left as it was, and the CBI rules are skipped.
			if (questionPermissionModels.isEmpty()) {
				question.setIsEditable(true);
				return true;
			}
			List<Long> allowViewRoleSetIds = new ArrayList<>();
			List<Long> allowEditRoleSetIds = new ArrayList<>();
			for (QuestionPermissionModel model : questionPermissionModels) {
				if (!allowViewRoleSetIds.contains(model.viewAllowedRoleSetID)) {
					allowViewRoleSetIds.add(model.viewAllowedRoleSetID);
				}
				if (!allowEditRoleSetIds.contains(model.editAllowedRoleSetID)) {
					allowEditRoleSetIds.add(model.editAllowedRoleSetID);
				}
			}
			List<RoleSetItem> roleSetItems = getRoleSetItems();
			List<Long> specificAllowedIds = new ArrayList<>();
			// The first distinct view role set id chooses the mode: null means everyone can view,
			// 0 means nobody can, and any other id means the user needs a specific role in a role
			// set item of any listed set. For example, sets [5], items 5 to 11, 5 to 12 and 7 to
			// 13, and user roles [12] give [11, 12], which retainAll cuts to [12], so the question
			// is viewable.
			if (allowViewRoleSetIds.get(0) == null) {
				question.setIsViewable(true);
			} else if (allowViewRoleSetIds.get(0) == 0l) {
				question.setIsViewable(false);
				return false;
			} else {
				for (RoleSetItem roleSetItem : roleSetItems) {
					if (allowViewRoleSetIds.contains(roleSetItem.roleSetID)) {
						specificAllowedIds.add(roleSetItem.specificRoleID);
					}
				}
				specificAllowedIds.retainAll(specificRoleIds);
				if (specificAllowedIds.isEmpty()) {
					question.setIsViewable(false);
					return false;
				} else {
					question.setIsViewable(true);
				}
			}
			// Edit works the same way. A first id of 0 makes the question read-only but still
			// visible, and it returns true without the CBI rules. Otherwise edit is allowed when
			// the role intersection is non-empty, and control falls through to the CBI check.
			if (allowEditRoleSetIds.get(0) != null) {
				if (allowEditRoleSetIds.get(0) == 0l) {
					question.setIsEditable(false);
					return true;
				} else {
					specificAllowedIds.clear();
					for (RoleSetItem roleSetItem : roleSetItems) {
						if (allowEditRoleSetIds.contains(roleSetItem.roleSetID)) {
							specificAllowedIds.add(roleSetItem.specificRoleID);
						}
					}
					specificAllowedIds.retainAll(specificRoleIds);
					question.setIsEditable(!specificAllowedIds.isEmpty());
				}
			} else {
				question.setIsEditable(true);
			}
		}
		// Reached when the workflow branch does not apply or ends without returning. The CBI rules
		// can still hide the question here.
		return isQuestionActiveByCBIPermissions(question, specificRoleIds);
	}

	/**
	 * Applies restrictions from zero stage
	 * Does not check if Question mandatory
	 */
	private boolean isQuestionActiveByCBIPermissions(AuditQuestion question, List<Long> specificRoleIds) {
		// check CBI permissions
		if (eventTemplateCBI != null){
			// The stored CBI list is returned as-is once its read flag is set, so it is filtered
			// here to rows for this questionId.
			List<QuestionPermissionModel> cbiQuestionPermissionModels = getQuestionPermissionsCBI(question);
			if (cbiQuestionPermissionModels != null && !cbiQuestionPermissionModels.isEmpty()){
				List<QuestionPermissionModel> questionPermissionModels = new ArrayList<>();
				for (QuestionPermissionModel cbiQuestionPermissionModel : cbiQuestionPermissionModels ) {
					if (cbiQuestionPermissionModel.questionID == question.questionId)
						questionPermissionModels.add(cbiQuestionPermissionModel);
				}

				// With no CBI rule for this question, it stays visible and its flags are left
				// unchanged.
				if (questionPermissionModels.isEmpty()){
					return true;
				}
				List<Long> allowViewRoleSetIds = new ArrayList<>();
				List<Long> allowEditRoleSetIds = new ArrayList<>();
				for (QuestionPermissionModel model : questionPermissionModels) {
					if (!allowViewRoleSetIds.contains(model.viewAllowedRoleSetID)) {
						allowViewRoleSetIds.add(model.viewAllowedRoleSetID);
					}
					if (!allowEditRoleSetIds.contains(model.editAllowedRoleSetID)) {
						allowEditRoleSetIds.add(model.editAllowedRoleSetID);
					}
				}
				List<RoleSetItem> roleSetItems = getRoleSetItems();
				List<Long> specificAllowedIds = new ArrayList<>();
				// Same role-set semantics as the stage rules in isQuestionVisibleByWorkflow,
				// except that a null edit id here sets editable to true explicitly.
				if (allowViewRoleSetIds.get(0) == null) {
					question.setIsViewable(true);
				} else if (allowViewRoleSetIds.get(0) == 0l) {
					question.setIsViewable(false);
					return false;
				} else {
					for (RoleSetItem roleSetItem : roleSetItems) {
						if (allowViewRoleSetIds.contains(roleSetItem.roleSetID)) {
							specificAllowedIds.add(roleSetItem.specificRoleID);
						}
					}
					specificAllowedIds.retainAll(specificRoleIds);
					if (specificAllowedIds.isEmpty()) {
						question.setIsViewable(false);
						return false;
					} else {
						question.setIsViewable(true);
					}
				}
				if (allowEditRoleSetIds.get(0) == null) {
					question.setIsEditable(true);
				} else if (allowEditRoleSetIds.get(0) == 0l) {
				    question.setIsEditable(false);
				    return true;
				} else {
					specificAllowedIds.clear();
					for (RoleSetItem roleSetItem : roleSetItems) {
						if (allowEditRoleSetIds.contains(roleSetItem.roleSetID)) {
							specificAllowedIds.add(roleSetItem.specificRoleID);
						}
					}
					specificAllowedIds.retainAll(specificRoleIds);
					question.setIsEditable(!specificAllowedIds.isEmpty());
				}
			}
		}
		return true;
	}

	// A question with no group class category rows is unrestricted, and a row for the audit's
	// group makes it visible. Otherwise the class and category match decides.
	public boolean checkQuestionGroupClassCategory(long questionId) {
		int count = QuestionGroupClassCategoryHelper.getInstance().hasQuestionGroupClassCategory(questionId);
		if (count == 0) {
			return true;
		} else {
			boolean hasThisGroupCategoryClass = QuestionGroupClassCategoryHelper.getInstance().checkGroup(questionId, audit.groupId) > 0;
			if (hasThisGroupCategoryClass) {
				return true;
			} else {
				return isQuestionVisibleByGroupClassCategoryRestriction(questionId);
			}
		}
	}

	// questionGroupClassCategories comes from loadAudit and must be loaded before this is called.
	public boolean isQuestionVisibleByGroupClassCategoryRestriction(long questionId) {
		if (questionGroupClassCategories.isEmpty()) {
			return true;
		}
		List<QuestionGroupClassCategory> questionGroupClassCategoriesList = new ArrayList<>();
		for (QuestionGroupClassCategory questionGroupClassCategory : questionGroupClassCategories) {
			if (questionGroupClassCategory.questionId == questionId) {
				questionGroupClassCategoriesList.add(questionGroupClassCategory);
			}
		}
		if (questionGroupClassCategoriesList.isEmpty()) {
			return true;
		}
		List<QuestionGroupClassCategory> questionGroupClassCategoriesListInGroup = new ArrayList<>();
		for (QuestionGroupClassCategory questionGroupClassCategory : questionGroupClassCategoriesList) {
			// A row with a null groupId applies to every group. If no row applies to the audit's
			// group, the question is hidden.
			if (questionGroupClassCategory.groupId == null || questionGroupClassCategory.groupId.equals(audit.groupId)) {
				questionGroupClassCategoriesListInGroup.add(questionGroupClassCategory);
			}
		}
		if (questionGroupClassCategoriesListInGroup.isEmpty()) {
			return false;
		}
		// Example: a row with category 3 and class 8 needs an audit class category carrying both 3
		// and 8. Category 3 with no class needs any entry with category 3. A row with neither set
		// never matches.
		for (QuestionGroupClassCategory questionGroupClassCategory : questionGroupClassCategoriesListInGroup) {
			if (questionGroupClassCategory.qTemplateCategoryId != null && questionGroupClassCategory.qTemplateClassId != null) {
				for (AuditClassCategory auditClassCategory : auditClassCategories) {
					if (auditClassCategory.qTemplateCategoryId.equals(questionGroupClassCategory.qTemplateCategoryId) &&
							auditClassCategory.qTemplateClassId.equals(questionGroupClassCategory.qTemplateClassId)) {
						return true;
					}
				}
			} else if (questionGroupClassCategory.qTemplateCategoryId != null && questionGroupClassCategory.qTemplateClassId == null) {
				for (AuditClassCategory auditClassCategory : auditClassCategories) {
					if (auditClassCategory.qTemplateCategoryId != null && auditClassCategory.qTemplateCategoryId.equals(questionGroupClassCategory.qTemplateCategoryId)) {
						return true;
					}
				}
			} else if (questionGroupClassCategory.qTemplateClassId != null && questionGroupClassCategory.qTemplateCategoryId == null) {
				for (AuditClassCategory auditClassCategory : auditClassCategories) {
					if (auditClassCategory.qTemplateClassId != null && auditClassCategory.qTemplateClassId.equals(questionGroupClassCategory.qTemplateClassId)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// A question with no leading answers is visible. Otherwise it is visible when at least one
	// leading answer is answered and both that answer and its question are visible.
	public boolean isQuestionVisibleByLeadingAnswer(@NonNull AuditQuestion auditQuestion) {
		if (auditQuestion.getLeadingAnswers().isEmpty()) {
			return true;
		}
		AuditQSection auditQSection = auditQuestion.getSection();
		for (AuditAnswerWrapper auditAnswerWrapper : auditQuestion.getLeadingAnswers()) {
			AuditQSection leadAuditSection = auditAnswerWrapper.getQuestion().getSection();
			// Sections are compared by identity. A leading answer in a different, hidden section
			// is ignored, while answers in the question's own section are checked whether or not
			// that section is visible.
			if (leadAuditSection != auditQSection && !leadAuditSection.isVisible(true)) {
				continue;
			}
			if (auditAnswerWrapper.getQuestion().isVisible(true) && auditAnswerWrapper.isVisible(true)
					&& auditAnswerWrapper.isAnswered())
				return true;
		}
		return false;
	}

	public List<EventWorkflowStage> getEventWorkflowStages() {
		return eventWorkflowStages;
	}

	public List<RoleSetItem> getRoleSetItems() {
		return roleSetItems;
	}

	// For audits without an event template nothing is loaded and the projection fields stay null;
	// isQuestionVisibleByWorkflow returns before reading them for such audits. The template is
	// queried again only when the audit's event template id differs from the one held.
	public void loadWorkflowData() {
		if (audit.eventTemplateId == null) {
			return;
		}
		if (eventTemplate == null || !audit.eventTemplateId.equals(eventTemplate.eventTemplateId)) {
			eventTemplate = EventTemplateHelper.getInstance().queryForId(audit.eventTemplateId);
		}
		roleSetItems = RoleSetItemHelper.getInstance().getForTemplate(audit.qTemplateId);
		qTemplateProjectionIds = QTemplateProjectionsHelper.getInstance().getProjectionIDsByTemplateID(audit.qTemplateId);
		qTemplateProjectionQuestionRestrictions = QTemplateProjectionQuestionRestrictionHelper.getInstance().getForTemplate(audit.qTemplateId);
		qTemplateProjectionQSectionRestrictions = QTemplateProjectionQSectionRestrictionHelper.getInstance().getForTemplate(audit.qTemplateId);
		eventTemplateStageQTemplateProjections = EventTemplateStageQTemplateProjectionHelper.getInstance().getForTemplate(audit.qTemplateId);
		eventTemplateZeroStageQTemplateProjections = EventTemplateZeroStageQTemplateProjectionHelper.getInstance().getForTemplate(audit.qTemplateId);
		loadWorkflowCBI();
		// Stages are parsed only when the audit carries stage data. Otherwise the earlier list
		// stays.
		if (audit.stages == null || audit.stages.isEmpty()) {
			return;
		}
		eventWorkflowStages = EventWorkflowStagesParser.parse(audit);
	}

	// The CBI record may be null. Resetting both flags makes the next CBI getter calls build their
	// lists again.
	private void loadWorkflowCBI() {
		eventTemplateCBI = EventTemplateCBIHelper.getInstance().getByEventTemplateId(audit.eventTemplateId);
		qSectionPermissionsCBIRead = false;
		questionPermissionsCBIRead = false;
	}

	// A question counts as answered when any of its answers has a value. If a mandatory question
	// has no answer list, or an empty one, the method returns true at once. For example, Q1 with a
	// value and Q2 without gives false.
	public boolean isAllMandatoryQuestionAnswered(@NonNull AuditQSection auditQSection) {
		final List<AuditQuestion> unansweredQuestions = new ArrayList<>();
		final List<AuditQuestion> auditQuestions = mandatoryAuditQuestionsByAuditSections.get(auditQSection);
		if (auditQuestions != null && auditQuestions.size() > 0) {
			for (AuditQuestion auditQuestion : auditQuestions) {
				final List<AuditAnswerWrapper> auditAnswerWrappers = auditAnswersByAuditQuestions.get(auditQuestion);
				if (auditAnswerWrappers != null && auditAnswerWrappers.size() > 0) {
					boolean hasValueAnswer = false;
					for(AuditAnswerWrapper answer : auditAnswerWrappers) {
						if (answer.hasValue()){
							hasValueAnswer = true;
							break;
						}
					}
					if(!hasValueAnswer) {
						unansweredQuestions.add(auditQuestion);
					}
				} else {
					return true;
				}
			}
			return unansweredQuestions.isEmpty();
		}
		return true;
	}

	public Map<Integer, AuditQSection> getAuditSectionsInOrder(){
		return this.auditSectionsInOrder;
	}

	// Delegates to the tree currently installed, so the index changes after buildSectionTree or
	// addCopiedSections.
	public String getSectionIndex(AuditQSection auditQSection){
		return sectionsTree.getIndex(auditQSection);
	}

	// Throws IllegalStateException when either side of a rule has no indexed questions. Every
	// leading copy is paired with every driven copy, so 2 leading and 3 driven copies make 6
	// pairings. Answers are linked only when their answerId equals the rule's leadingAnswerId, and
	// each leading question needs an answer list.
	private void linkLeadingWithDrivenQuestions() {
		for (QuestionLeadingQuestion lead : questionLeadingQuestions) {
			List<AuditQuestion> leadingQuestions = auditQuestionsByTemplateQuestionsId.get(lead.leadingQuestionId);
			if (leadingQuestions == null) {
				throw new IllegalStateException("cannot find question by its template question id");
			}
			List<AuditQuestion> drivenQuestions = auditQuestionsByTemplateQuestionsId.get(lead.questionId);
			if (drivenQuestions == null) {
				throw new IllegalStateException("cannot find question by its template question id");
			}
			for (AuditQuestion leadingQuestion : leadingQuestions) {
				for (AuditQuestion drivenQuestion : drivenQuestions) {
					for (AuditAnswerWrapper auditAnswer : Objects.requireNonNull(auditAnswersByAuditQuestions.get(leadingQuestion))) {
						if (auditAnswer.answerId == lead.leadingAnswerId) {
							drivenQuestion.addLeadingAnswer(auditAnswer);
							auditAnswer.addFollowingQuestion(drivenQuestion);
						}
					}
					leadingQuestion.addFollowingQuestion(drivenQuestion);
				}
			}
		}
	}

	// Clears both question and answer links for every question indexed by template id, so the link
	// steps start from empty.
	private void clearLeadingAndFollowingQuestions() {
		for (List<AuditQuestion> auditQuestions : auditQuestionsByTemplateQuestionsId.values()) {
			for (AuditQuestion auditQuestion : auditQuestions) {
				auditQuestion.clearFollowingQuestions();
				auditQuestion.clearLeadingAnswers();

				List<AuditAnswerWrapper> auditAnswers = auditAnswersByAuditQuestions.get(auditQuestion);
				if (auditAnswers != null) {
					for (AuditAnswerWrapper auditAnswer : auditAnswers) {
						auditAnswer.clearFollowingQuestions();
						auditAnswer.clearLeadingAnswers();
						auditAnswer.clearFollowingAnswers();
					}
				}
			}
		}
	}

	// Clears only following-question links on each question and its answers. Leading answers stay,
	// and each question must have an answer list.
	private void clearFollowingQuestions(List<AuditQuestion> auditQuestions) {
		for (AuditQuestion auditQuestion : auditQuestions) {
			auditQuestion.clearFollowingQuestions();
			List<AuditAnswerWrapper> answers = Objects.requireNonNull(auditAnswersByAuditQuestions.get(auditQuestion));
			for (AuditAnswerWrapper auditAnswer : answers) {
				auditAnswer.clearFollowingQuestions();
			}
		}
	}

	// Example: {0:A, 1:null, 2:C} at position 0 skips 1 and returns C, while position 2 reaches 3,
	// which is at least the size of 3, so it returns null. A position that is not a key yields a
	// new empty AuditQSection. The keys must run 0..n-1 without gaps.
	public AuditQSection getNextNotEmptyQSection(int position) {

		if(auditSectionsInOrder.size() > 0 && auditSectionsInOrder.containsKey(position)) {
			do {
				position++;
				if (position >= auditSectionsInOrder.size()) {
					return null;
				}
			} while (auditSectionsInOrder.get(position) == null);
			return auditSectionsInOrder.get(position);
		} else {
			return new AuditQSection();
		}
	}

	// Builds permission models from this question's restrictions in projections shared by the CBI
	// zero stage and the audit's template. Requires a loaded eventTemplateCBI and
	// qTemplateProjectionIds, and each build replaces the stored list.
	private List<QuestionPermissionModel> getQuestionPermissionsCBI(AuditQuestion question) {
		if (questionPermissionsCBIRead){
			return questionPermissionsCBI;
		}
		EventTemplateCBI templateCBI = getEventTemplateCBI();
		final List<Long> stageProjectionIds = EventTemplateZeroStageQTemplateProjectionHelper.getInstance().getByEventTemplateCBI(templateCBI.eventTemplateCBIID);
		List<Long> auditProjectionIds = getQTemplateProjections();
		List<Long> intersectProjectionIds = new ArrayList<>();
		for (Long aStageProjectrionId : stageProjectionIds) {
			if (auditProjectionIds.contains(aStageProjectrionId)) {
				intersectProjectionIds.add(aStageProjectrionId);
			}
		}
		List<QTemplateProjectionQuestionRestriction> allQuestionReatrictions = QTemplateProjectionQuestionRestrictionHelper.getInstance().getQTemplateProjectionQuestionRestriction(getAudit().qTemplateId, question.questionId);
		List<QTemplateProjectionQuestionRestriction> questionRestrictions = new ArrayList<>();
		for (QTemplateProjectionQuestionRestriction restriction : allQuestionReatrictions) {
			if (intersectProjectionIds.contains(restriction.qTemplateProjectionID)) {
				questionRestrictions.add(restriction);
			}
		}
		questionPermissionsCBI = new ArrayList<>();
		for (QTemplateProjectionQuestionRestriction restriction : questionRestrictions) {
			QuestionPermissionModel questionPermissionModel = new QuestionPermissionModel();
			questionPermissionModel.id = restriction.id;
			questionPermissionModel.questionID = restriction.questionID;
			questionPermissionModel.editAllowedRoleSetID = restriction.editAllowedRoleSetID;
			questionPermissionModel.viewAllowedRoleSetID = restriction.viewAllowedRoleSetID;
			questionPermissionModel.qTemplateProjectionID = restriction.qTemplateProjectionID;
			questionPermissionsCBI.add(questionPermissionModel);
		}
		return questionPermissionsCBI;
	}

	// The section counterpart of getQuestionPermissionsCBI, with the same preconditions and the
	// same replacement of the stored list.
	public List<QSectionPermissionModel> getQSectionPermissionsCBI(AuditQSection auditQSection) {
		if (qSectionPermissionsCBIRead){
			return qSectionPermissionsCBI;
		}
		EventTemplateCBI templateCBI = getEventTemplateCBI();
		final List<Long> stageProjectionIds = EventTemplateZeroStageQTemplateProjectionHelper.getInstance().getByEventTemplateCBI(templateCBI.eventTemplateCBIID);
		List<Long> auditProjectionIds = getQTemplateProjections();
		List<Long> intersectProjectionIds = new ArrayList<>();
		for (Long aStageProjectrionId : stageProjectionIds) {
			if (auditProjectionIds.contains(aStageProjectrionId)) {
				intersectProjectionIds.add(aStageProjectrionId);
			}
		}
		List<QTemplateProjectionQSectionRestriction> allQSectionReatrictions = QTemplateProjectionQSectionRestrictionHelper.getInstance().getQTemplateProjectionQSectionRestriction(getAudit().qTemplateId, auditQSection.qSectionId);
		List<QTemplateProjectionQSectionRestriction> qSectionRestrictions = new ArrayList<>();
		for (QTemplateProjectionQSectionRestriction restriction : allQSectionReatrictions) {
			if (intersectProjectionIds.contains(restriction.qTemplateProjectionID)) {
				qSectionRestrictions.add(restriction);
			}
		}
		qSectionPermissionsCBI = new ArrayList<>();
		for (QTemplateProjectionQSectionRestriction restriction : qSectionRestrictions) {
			QSectionPermissionModel qSectionPermissionModel = new QSectionPermissionModel();
			qSectionPermissionModel.id = restriction.id;
			qSectionPermissionModel.qSectionID = restriction.qSectionID;
			qSectionPermissionModel.editAllowedRoleSetID = restriction.editAllowedRoleSetID;
			qSectionPermissionModel.viewAllowedRoleSetID = restriction.viewAllowedRoleSetID;
			qSectionPermissionModel.qTemplateProjectionID = restriction.qTemplateProjectionID;
			qSectionPermissionsCBI.add(qSectionPermissionModel);
		}
		return qSectionPermissionsCBI;
	}

	// These two lookups are linear scans by id and return null when nothing matches.
	public QSection getTemplateSection(long qSectionId) {
		for (QSection qSection : templateSections) {
			if (qSection.qSectionId == qSectionId){
				return qSection;
			}
		}
		return null;
	}

	public AuditQSection getAuditSection(String auditQSectionId) {
		for (AuditQSection auditQSection : auditSections) {
			if (auditQSection.auditQSectionId.equals(auditQSectionId)){
				return auditQSection;
			}
		}
		return null;
	}

	public EventTemplateCBI getEventTemplateCBI() {
		return eventTemplateCBI;
	}

	// Resets only the sections that have a question list, along with each of their questions.
	public void resetVisibilityByWorkflow() {
		for (Map.Entry<AuditQSection, List<AuditQuestion>> entry : auditQuestionsByAuditSections.entrySet()) {
			entry.getKey().resetVisibilityByWorkflow();
			for (AuditQuestion question : entry.getValue()){
				question.resetVisibilityByWorkflow();
			}
		}
	}

	public void resetVisibilityByClassCategory() {
		for (AuditQSection section : auditQuestionsByAuditSections.keySet()){
			section.resetVisibilityByClassCategory();
		}
	}

	// Matches both ids case-insensitively and returns the first wrapper found, or null.
	public AuditAnswer getAuditAnswer(String auditQuestionId, String auditAnswerId) {
		for (Map.Entry<AuditQuestion, List<AuditAnswerWrapper>> answersEntry : auditAnswersByAuditQuestions.entrySet()) {
			if (answersEntry.getKey().auditQuestionId.equalsIgnoreCase(auditQuestionId)) {
				for (AuditAnswerWrapper answer : answersEntry.getValue()) {
					if (answer.auditAnswerId.equalsIgnoreCase(auditAnswerId)) {
						return answer;
					}
				}
			}
		}
		return null;
	}

	// Collects every answer of the section's questions with the given type code. Both indexes must
	// hold entries for the section and each of its questions.
	public List<AuditAnswerWrapper> getAuditAnswersBySectionAndType(@NonNull AuditQSection section, int answerTypeCode) {
		List<AuditAnswerWrapper> answers =  new ArrayList<>();
		for (AuditQuestion question : Objects.requireNonNull(auditQuestionsByAuditSections.get(section))){
			for (AuditAnswerWrapper answerWrapper : Objects.requireNonNull(auditAnswersByAuditQuestions.get(question))) {
				if (answerWrapper.answerTypeCode == answerTypeCode) {
				    answers.add(answerWrapper);
				}
			}
		}
		return answers;
	}

	// Shares its cache with getReferencesByAuditQuestionID, so whichever method fills an entry
	// first decides what it holds. This method filters out only unsupported references and returns
	// the cached list itself.
	public List<Reference> getReferencesByAuditQuestionId(String auditQuestionId, Boolean updateIfMissing) {
		List<Reference> references = referencesBysAuditQuestionIds.get(auditQuestionId);
		if (references == null && updateIfMissing) {
			references = ReferenceHelper.getInstance().getReferencesByMainEntity(ReferenceTypeCode.AUDIT_QUESTION.getId(), auditQuestionId);
			references = ReferenceService.excludeUnsupportedReferences(references);
			referencesBysAuditQuestionIds.put(auditQuestionId, references);
		}
		return references;
	}

	// Reference cache keyed by audit question id. It is filled on demand and never cleared here.
	private Map<String, List<Reference>> referencesBysAuditQuestionIds = new HashMap<>();
	// Also drops unavailable references before caching, and returns a new list without deleted
	// references on every call. The cached list must exist, or updateIfMissing must be true,
	// because Iterables.filter rejects a null list.
	public List<Reference> getReferencesByAuditQuestionID(String auditQuestionId, boolean updateIfMissing) {
		List<Reference> references = referencesBysAuditQuestionIds.get(auditQuestionId);
		if (references == null && updateIfMissing) {
			references = ReferenceHelper.getInstance().getReferencesByMainEntity(ReferenceTypeCode.AUDIT_QUESTION.getId(), auditQuestionId);
			references = ReferenceService.excludeUnsupportedReferences(references);
			references = ReferenceService.excludeUnavailableReferences(references);
			referencesBysAuditQuestionIds.put(auditQuestionId, references);
		}
		return Lists.newArrayList(Iterables.filter(references, ACTIVE_REFERENCE));
	}

	// Returns true in four cases: CatSeverity and category together; CatSeverity without ICWS;
	// QTemplate auto-initiate without ICWS; or QTemplate auto-initiate with ICWS when the company
	// allows it. For example, CatSeverity true, category false and ICWS false gives true. Requires
	// a loaded event template.
	public boolean isNeedToAutoInitiateWorkflowForAudit() {
		boolean isNeedToInitiateByCategory = isNeedToInitiateByCategory();
		boolean isNeedInitiateWorkflowByCatSeverity = isNeedInitiateWorkflowByCatSeverity();
		if(isNeedInitiateWorkflowByCatSeverity && isNeedToInitiateByCategory)
			return true;
		boolean isEventHaveICWS = isEventHaveICWS();
		if(isNeedInitiateWorkflowByCatSeverity && !isEventHaveICWS)
			return true;
		boolean isNeedToAutoInitiateQtemplate = isNeedToAutoInitiateByQtemplate();
		if(isNeedToAutoInitiateQtemplate && !isEventHaveICWS)
			return true;
		if(isNeedToAutoInitiateQtemplate && isEventHaveICWS && CmoApplication.getInstance().getCompany().isInitiateWorkflowDespiteOfIcwsAnswers())
			return true;
		return false;
	}

	// The template id is turned into a string for the helper. It returns false when no link exists
	// between the template and the event template.
	private boolean isNeedToAutoInitiateByQtemplate() {
		EventTemplateQTemplate eventTemplateQTemplate = EventTemplateQTemplateHelper.getInstance().getEventTemplateQTemplate(audit.qTemplateId+"",eventTemplate.eventTemplateId);
		if (eventTemplateQTemplate != null){
			return eventTemplateQTemplate.autoInitiate;
		}
		return false;
	}

	// True when the helper returns any rows for the event template.
	private boolean isNeedInitiateWorkflowByCatSeverity() {
		List<AuditClassCategory> list = AuditClassCategoryHelper.getInstance().getAuditClassCategoryList(eventTemplate.eventTemplateId);
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	// Queries the event template again to read autoInitForTypeCategory, and returns false when the
	// template is missing.
	private boolean isNeedToInitiateByCategory() {
		EventTemplate eventTemplate = EventTemplateHelper.getInstance().getEventTemplate(this.eventTemplate.eventTemplateId);
		if (eventTemplate != null){
			return eventTemplate.autoInitForTypeCategory;
		}
		return false;
	}

	// True when the helper returns any answers of the template.
	private boolean isEventHaveICWS() {
		List<Answer> list = AnswerHelper.getInstance().checkAnswerHaveICWS(audit.qTemplateId);
		if (list != null && list.size() > 0){
			return true;
		}
		return false;
	}

	// A completed audit never needs copying. Otherwise it returns true at the first visible,
	// unanswered answer flagged copyValueFromPrevious under a visible question in a visible
	// section.
	public boolean isNeedToCopyValue() {
		if (audit.completedDateTime != null) {
		    return false;
		}
		for (AuditQuestion question : auditQuestionsById.values()) {
			if (getSectionByQuestion(question).isVisible() && question.isVisible(true)) {
				final List<AuditAnswerWrapper> answers = auditAnswersByAuditQuestions.get(question);
				if (answers != null) {
					for (AuditAnswerWrapper wrapper : answers) {
						if (wrapper.isVisible() && wrapper.copyValueFromPrevious && !wrapper.isAnswered()) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	// Finds an audit with the same group, auditee and template, and returns null when none exists.
	public String getAuditIdForSameFormConfig() {
		Audit previousAudit = AuditHelper.getInstance().getAuditByGroupAuditeeQtemplateID(audit.groupId, audit.auditeeId, audit.qTemplateId);
		if (previousAudit != null) {
			return previousAudit.auditId;
		}
		 return null;
	}

	public boolean isAnswerForPreviousFormExists(String auditId) {
		List<AuditAnswer> auditAnswers = AuditAnswerHelper.getInstance().getByAudit(auditId);
		if (auditAnswers != null && auditAnswers.size() > 0) {
			return true;
		}
		return false;
	}

	// For each answer flagged copyValueFromPrevious, every previous answer with the same answerId
	// is written as a new row with a fresh random UUID. It returns true whenever the previous
	// audit has answers, even if none matched.
	public boolean isPreviousFormValuesSavedToAuditAnswers() {
		Audit previousAudit = AuditHelper.getInstance().getAuditByGroupAuditeeQtemplateID(audit.groupId, audit.auditeeId, audit.qTemplateId);
		if (previousAudit != null) {
			List<AuditAnswer> previousAuditAnswers = AuditAnswerHelper.getInstance().getByAudit(previousAudit.auditId);
			if (previousAuditAnswers != null && previousAuditAnswers.size() > 0) {
				for (AuditQuestion question : auditQuestionsById.values()) {
					final List<AuditAnswerWrapper> answers = auditAnswersByAuditQuestions.get(question);
					if (answers != null) {
						for (AuditAnswerWrapper wrapper : answers) {
							if (wrapper.copyValueFromPrevious) {
								for (AuditAnswer auditAnswer : previousAuditAnswers) {
									if (wrapper.answerId == auditAnswer.answerId){
										AuditAnswers auditAnswers = new AuditAnswers();
										auditAnswers.auditID = audit.auditId;
										auditAnswers.answerValue = auditAnswer.getAnswerValue();
										auditAnswers.answerTypeCode = auditAnswer.answerTypeCode;
										auditAnswers.answerID = auditAnswer.answerId;
										auditAnswers.uniqueId = UUID.randomUUID().toString();
										AuditAnswersHelper.getInstance().createOrUpdate(auditAnswers);
									}
								}
							}
						}
					}

				}
				return true;
			}
		}
		return false;
	}

	// The context is cast to Activity, so attaching to a context that is not an Activity throws
	// ClassCastException.
	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		activity = (Activity) context;
	}

	// Pairs the two severity views of each section into an actual and a residual view. The first
	// view is cached until a second, different view arrives.
	public class SeverityAnswerViewsHolder {

		Map<AuditQSection, Pair<SeverityAnswerView, SeverityAnswerView>> viewsBySections = new HashMap<>();
		Map<AuditQSection, List<SeverityAnswerView>> viewCacheBySections = new HashMap<>();

		/**
		 * Example: view X is cached for section S, and adding X again does nothing. Adding Y then
		 * pairs X and Y and empties the cache, so a third view starts a new pair.
		 */
		public void addSeverityView(SeverityAnswerView view, AuditQSection section) {
			List<SeverityAnswerView> viewList = viewCacheBySections.get(section);
			if (viewList == null) {
				viewList = new ArrayList<>();
				viewCacheBySections.put(section, viewList);
			}

			if (viewList.isEmpty()) {
				viewList.add(view);
			} else {
				SeverityAnswerView cacheView = viewList.get(0);
				if (cacheView == view) {
					return;
				}
				solvePair(section, view, cacheView);
				viewCacheBySections.remove(section);
			}
		}

		/**
		 * When both or neither view reports isActualRiskType, the stored pair holds two nulls.
		 */
		private void solvePair(AuditQSection section, SeverityAnswerView view, SeverityAnswerView cacheView) {
			SeverityAnswerView actualComponent = null;
			SeverityAnswerView residualComponent = null;
			if (cacheView.isActualRiskType() && !view.isActualRiskType()) {
				actualComponent = cacheView;
				residualComponent = view;
			} else if (!cacheView.isActualRiskType() && view.isActualRiskType()) {
				actualComponent = view;
				residualComponent = cacheView;
			}

			Pair<SeverityAnswerView, SeverityAnswerView> pair = new Pair<>(actualComponent, residualComponent);
			viewsBySections.put(section, pair);
		}

		/**
		 * Returns null until the section has been paired, and can also return null when the pair
		 * could not tell which view was the actual one.
		 */
		public SeverityAnswerView getActualSeverityAnswerView(AuditQSection section) {
			Pair<SeverityAnswerView, SeverityAnswerView> pair = viewsBySections.get(section);
			if (pair == null) {
				return null;
			} else {
				return pair.first;
			}
		}
	}

	private SeverityAnswerViewsHolder severityAnswerViewsHolder;

	public SeverityAnswerViewsHolder getSeverityAnswerViewsHolder() {
		return severityAnswerViewsHolder;
	}
}
