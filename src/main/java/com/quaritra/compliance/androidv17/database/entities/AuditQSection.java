/*
 * Persists one section of an audit through ORMLite and carries it through Gson, linking an
 * audit-level parent (auditQSectionParentId) to a template section and its template parent.
 * Through getId/getParentId the sections form a tree keyed by the audit-level ids. Visibility is
 * the AND of several partial checks delegated to AuditSectionService; each result is cached in a
 * transient field until a reset method clears it and posts an AuditSectionsChangedEvent on the
 * application event bus. The bundle must be attached with setBundle before visibility or
 * getPositionName are used, because those calls hand it on or read from it. Identity, equality and
 * hashing rest only on the UUID primary key.
 */
package com.quaritra.compliance.androidv17.database.entities;

import android.graphics.Color;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.helpers.AnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.events.AuditSectionsChangedEvent;
import com.quaritra.compliance.androidv17.services.AuditSectionService;
import com.quaritra.compliance.androidv17.utils.TreeNode;
import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Equality and hashCode use only auditQSectionId, so two instances loaded separately for the same
 * row compare equal even when their other fields differ.
 */
@DatabaseTable(tableName = AuditQSection.TABLE_NAME)
public class AuditQSection extends EntityWithIndexes implements TreeNode {

    public static final String TABLE_NAME = "AuditQSection";

    /**
     * Column-name constants let queries elsewhere name columns without repeating the literals used
     * in the annotations below.
     */
    public static final String COL_ID = "AuditQSectionID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_QSECTION = "QSectionID";
    public static final String COL_AUDIT_QSECTION_PARENT = "AuditQSectionParentID";
    public static final String COL_QSECTION_PARENT = "QSectionParentID";
    public static final String COL_LOSS_TYPE = "LossTypeID";

    /**
     * Transient and not a DatabaseField, so it is neither stored nor serialized by Gson; it stays
     * null until setBundle is called on each loaded instance.
     */
    private transient AuditBundle bundle;

    /**
     * Primary key; the no-arg constructor pre-fills a random UUID, which ORMLite or Gson overwrite
     * with the stored value when they populate the object.
     */
    @DatabaseField(columnName = COL_ID, dataType = DataType.STRING, id = true, canBeNull = false)
    @SerializedName("AuditQSectionID")
    public String auditQSectionId;

    @DatabaseField(columnName = COL_AUDIT, dataType = DataType.STRING, canBeNull = false, index = true)
    @SerializedName("AuditID")
    public String auditId;

    @DatabaseField(columnName = "AuditQSectionWeight", dataType = DataType.LONG, canBeNull = false)
    public long auditQSectionWeight;

    /**
     * Boxed so that null can mean a top-level template section; hasSameTmplParentWith treats two
     * nulls as the same parent.
     */
    @DatabaseField(columnName = COL_QSECTION_PARENT, dataType = DataType.LONG_OBJ)
    @SerializedName("QSectionParentID")
    public Long qSectionParentId;

    /**
     * Template section id; getHasMandatoryFields loads the questions by this value, not by the
     * audit section id.
     */
    @DatabaseField(columnName = COL_QSECTION, dataType = DataType.LONG, canBeNull = false, index = true)
    @SerializedName("QSectionID")
    public long qSectionId;

    @DatabaseField(columnName = "QSectionName", dataType = DataType.STRING, canBeNull = false)
    public String qSectionName;

    @DatabaseField(columnName = "Score", dataType = DataType.DOUBLE_OBJ)
    public Double score;

    /**
     * Null marks a root section of the audit tree; getParentId returns this value.
     */
    @DatabaseField(columnName = COL_AUDIT_QSECTION_PARENT, dataType = DataType.STRING)
    @SerializedName("AuditQSectionParentID")
    public String auditQSectionParentId;

    @DatabaseField(columnName = "ShowTabs", dataType = DataType.BOOLEAN_OBJ)
    public Boolean showTabs;

    @DatabaseField(columnName = "NumberCriticalQuestions", dataType = DataType.LONG_OBJ)
    public Long numberCriticalQuestions;

    /**
     * Stored as 0 when not set, so rows written without the flag read back as not deleted.
     */
    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    @DatabaseField(columnName = "CriticalFailureSection", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean criticalFailureSection;

    @DatabaseField(columnName = "IsShowQuestionTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowQuestionTab;

    @DatabaseField(columnName = "IsShowActionTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowActionTab;

    @DatabaseField(columnName = "IsShowRemarkTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowRemarkTab;

    @DatabaseField(columnName = "IsShowFindingTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowFindingTab;

    @DatabaseField(columnName = "IsShowReferencesTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowReferencesTab;

    @DatabaseField(columnName = "IsShowLostTimeTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowLostTimeTab;

    @DatabaseField(columnName = "IsCopyAllowed", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isCopyAllowed;

    @DatabaseField(columnName = "IsShowControlTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowControlTab;

    @DatabaseField(columnName = "IsShowAttachmentTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowAttachmentTab;

    @DatabaseField(columnName = "ActionTerminology", dataType = DataType.STRING)
    public String actionTerminology;

    @DatabaseField(columnName = "FindingTerminology", dataType = DataType.STRING)
    public String findingTerminology;

    @DatabaseField(columnName = "FindingCategoryTerminology", dataType = DataType.STRING)
    public String findingCategoryTerminology;

    @DatabaseField(columnName = "Seq", dataType = DataType.LONG, canBeNull = false)
    public long seq;

    @DatabaseField(columnName = "SeqName", dataType = DataType.STRING)
    public String seqName;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "IsRiskMatrixEnabled", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isRiskMatrixEnabled;

    @DatabaseField(columnName = "IsShowRiskAssessmentTab", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isShowRiskAssessmentTab;

    @DatabaseField(columnName = "CopySectionTerminology", dataType = DataType.STRING)
    public String copySectionTerminology;

    @DatabaseField(columnName = "IsCopySubSectionAllowed", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isCopySubSectionAllowed;

    @DatabaseField(columnName = "CopySubSectionTerminology", dataType = DataType.STRING)
    public String copySubSectionTerminology;

    @SerializedName("LossTypeID")
    @DatabaseField(columnName = COL_LOSS_TYPE, dataType = DataType.STRING, canBeNull = true)
    public String lossTypeId;

    /**
     * Cached flag telling whether any question or answer in this section is mandatory
     */
    @DatabaseField(columnName = "HasMandatoryAnswers", canBeNull = true, dataType = DataType.BOOLEAN_OBJ)
    private Boolean hasMandatoryFields;

    @DatabaseField(columnName = "AttachmentTerminology", dataType = DataType.STRING)
    public String attachmentTerminology;

    /**
     * Only stored here through setPositionInBundle; nothing in this class computes it.
     */
    private transient int positionInBundle;

    /**
     * Besides storing these lists, this class uses them only in the reset methods, where a
     * non-null empty list lets a cached true result survive a reset.
     */
    private transient List<Long> classes;
    private transient List<Long> categories;

    /**
     * Internal flags marking whether the section is visible.
     */
    private transient Boolean isVisibleByWorkflow;
    /**
     * Null means not yet computed; unlike the other flags this one is refilled on every
     * isVisible() call rather than only when null.
     */
    private transient Boolean isVisibleByAnyVisibleQuestion;
    private transient Boolean isVisibleByClass;
    private transient Boolean isVisibleByCategory;

    /**
     * Flag telling whether the user can modify the section
     */
    private transient Boolean isEditable = true;

    /**
     * Colour to highlight the section in the nav drawer
     */
    public transient int color = Color.BLACK;
    /**
     * Cached like the others, but no reset method here clears it and isVisible(false) does not
     * read it.
     */
    private transient Boolean isVisibleByAuditor;
    /**
     * Not a DatabaseField, so it is not stored in the table, yet not transient either, so Gson
     * still includes it; copy does not set it.
     */
    public boolean isCopy;

    /**
     * Default constructor.
     */
    public AuditQSection() {
        // Every new instance gets a fresh id, so a section created in code can be inserted without
        // assigning a key first.
        auditQSectionId = UUID.randomUUID().toString();
    }

    /**
     * Builds a sibling of the original: new id and fresh timestamps, but the same audit, parents,
     * template section and tab settings. isDeleted, isCopy and the cached hasMandatoryFields are
     * not copied, and this object's transient state (bundle, visibility caches, classes,
     * categories) is left as it was.
     */
    public void copy(final AuditQSection original) {
        actionTerminology = original.actionTerminology;
        auditQSectionId = UUID.randomUUID().toString();
        auditQSectionParentId = original.auditQSectionParentId;
        auditQSectionWeight = original.auditQSectionWeight;
        auditId = original.auditId;
        criticalFailureSection = original.criticalFailureSection;
        findingCategoryTerminology = original.findingCategoryTerminology;
        findingTerminology = original.findingTerminology;
        isCopyAllowed = original.isCopyAllowed;
        isShowActionTab = original.isShowActionTab;
        isShowAttachmentTab = original.isShowAttachmentTab;
        isShowControlTab = original.isShowControlTab;
        isShowFindingTab = original.isShowFindingTab;
        isShowQuestionTab = original.isShowQuestionTab;
        isShowReferencesTab = original.isShowReferencesTab;
        isShowRemarkTab = original.isShowRemarkTab;
        isShowLostTimeTab = original.isShowLostTimeTab;
        numberCriticalQuestions = original.numberCriticalQuestions;
        qSectionId = original.qSectionId;
        qSectionName = original.qSectionName;
        qSectionParentId = original.qSectionParentId;
        score = original.score;
        seq = original.seq;
        seqName = original.seqName;
        showTabs = original.showTabs;
        isShowRiskAssessmentTab = original.isShowRiskAssessmentTab;
        // Two separate Date objects are created, so created and modified times can differ by a few
        // milliseconds.
        createdDateTime = new Date();
        modifiedDateTime = new Date();
        copySectionTerminology = original.copySectionTerminology;
        isCopySubSectionAllowed = original.isCopySubSectionAllowed;
        copySubSectionTerminology = original.copySubSectionTerminology;
        isRiskMatrixEnabled = original.isRiskMatrixEnabled;
        lossTypeId = original.lossTypeId;
        attachmentTerminology = original.attachmentTerminology;
    }

    /**
     * Compares audit-level parents: null/null gives true, "A"/"A" gives true, null/"A" or "A"/"B"
     * gives false.
     */
    public boolean hasSameParentsWith(final AuditQSection auditQSection) {
        if (auditQSection == null) {
            // A null argument raises an exception instead of being treated as a root section.
            throw new IllegalStateException("the section to compare with is null");
        }
        if (auditQSectionParentId == null) {
            // returning true only if both have no parents
            return auditQSection.auditQSectionParentId == null;
        }
        final String otherSectionParentId = auditQSection.auditQSectionParentId;
        return otherSectionParentId != null && otherSectionParentId.equals(auditQSectionParentId);
    }

    /**
     * Compares template-level parents rather than audit-level ones; two copies of one section can
     * share a template parent under different audit parents.
     */
    public boolean hasSameTmplParentsWith(final AuditQSection auditQSection) {
        if (auditQSection == null) {
            throw new IllegalStateException("the section to compare with is null");
        }
        return hasSameTmplParentWith(auditQSection.qSectionParentId);
    }

    public boolean hasSameTmplParentWith(final QSection qSection) {
        if (qSection == null) {
            throw new IllegalStateException("the section to compare with is null");
        }
        return hasSameTmplParentWith(qSection.qSectionParentId);
    }

    /**
     * Long.equals compares values, so 5 and 5 match even when they are different boxed objects,
     * where == would not; null/null matches, null/5 does not.
     */
    private boolean hasSameTmplParentWith(final Long parentId) {
        if (qSectionParentId == null) {
            // returning true only if both have no parents
            return parentId == null;
        }
        return parentId != null && parentId.equals(qSectionParentId);
    }

    /**
     * Returns true if any question or answer in the section is marked as 'mandatory'.
     * Note: the method will search only for the fields that are marked as 'mandatory' and will not check the visibility
     *
     * @return true if any question or answer is mandatory
     */
    public boolean getHasMandatoryFields() {
        // Any cached value, including one loaded from the HasMandatoryAnswers column, is returned
        // as is; a cached false is never recomputed by this class, so questions made mandatory
        // later go unnoticed until the field is cleared.
        if (hasMandatoryFields != null) {
            return hasMandatoryFields;
        }

        QuestionHelper questionHelper = QuestionHelper.getInstance();
        AnswerHelper answerHelper = AnswerHelper.getInstance();

        final List<Question> questions = questionHelper.getQuestions(qSectionId);
        // Set before the loop so that a section with no questions caches false.
        hasMandatoryFields = false;
        for (Question q : questions) {
            // A mandatory question ends the search before its answers are loaded; otherwise one
            // answer query is issued per question.
            if (q.isMandatory) {
                hasMandatoryFields = true;
                return true;
            }
            final List<Answer> answers = answerHelper.getByQuestion(q.questionId);
            for (Answer a : answers) {
                if (a.isMandatory) {
                    hasMandatoryFields = true;
                    return true;
                }
            }
        }
        return hasMandatoryFields;
    }

    public void setPositionInBundle(final int position) {
        positionInBundle = position;
    }

    public int getPositionInBundle() {
        return positionInBundle;
    }

    /**
     * Starts as true; the setter accepts null, which callers unboxing the result would have to
     * handle.
     */
    public Boolean isEditable() {
        return isEditable;
    }

    public void setIsEditable(Boolean editable) {
        isEditable = editable;
    }

    /**
     * Always calls the service, so question visibility is current on each isVisible() call; the
     * stored result only feeds isVisible(false).
     */
    private boolean isVisibleByAnyVisibleQuestion() {
        isVisibleByAnyVisibleQuestion = AuditSectionService.doesHaveVisibleQuestions(this, bundle);
        return isVisibleByAnyVisibleQuestion;
    }

    /**
     * Computed once and reused until resetVisibilityByClassCategory clears it.
     */
    private boolean isVisibleByClass() {
        if (isVisibleByClass == null) {
            isVisibleByClass = AuditSectionService.isVisibleByClass(this, bundle);
        }
        return isVisibleByClass;
    }

    private boolean isVisibleByCategory() {
        if (isVisibleByCategory == null) {
            isVisibleByCategory = AuditSectionService.isVisibleByCategory(this, bundle);
        }
        return isVisibleByCategory;
    }

    private boolean isVisibleByWorkflow() {
        if (isVisibleByWorkflow == null) {
            isVisibleByWorkflow = AuditSectionService.isVisibleByWorkflow(this, bundle);
        }
        return isVisibleByWorkflow;
    }

    /**
     * The only partial check that does not pass the bundle to the service.
     */
    private Boolean isVisibleByAuditor() {
        if (isVisibleByAuditor == null) {
            isVisibleByAuditor = AuditSectionService.isVisibleByAuditor(this);
        }
        return isVisibleByAuditor;
    }

    /**
     * Note: most of the partial results of this call are cached lazily - so it is not always accurate
     *
     * @return false if for any reason the section should not be visible
     */
    public boolean isVisible() {
        // The && chain short-circuits in this order: if the auditor check is false, the later
        // checks are never run and their caches can stay null, so a later isVisible(false) may
        // return null.
        return isVisibleByAuditor() &&
                isVisibleByAnyVisibleQuestion() &&
                isVisibleByClass() &&
                isVisibleByCategory() &&
                isVisibleByWorkflow();
    }

    /**
     * @param ensureState if state must be computed
     * @return whether the section is visible, or null if the state is not known yet
     */
    public Boolean isVisible(final boolean ensureState) {
        // With true, this defers to isVisible() and may call the services; with false it only
        // reads caches.
        if (ensureState) {
            return isVisible();
        }

        // Returns null when any of the four cached parts is still unknown; the auditor flag is not
        // part of this check or the result below.
        if (isVisibleByAnyVisibleQuestion == null || isVisibleByClass == null || isVisibleByCategory == null || isVisibleByWorkflow == null) {
            return null;
        }

        return isVisibleByAnyVisibleQuestion && isVisibleByClass && isVisibleByCategory && isVisibleByWorkflow;
    }

    /**
     * Each reset posts an AuditSectionsChangedEvent so listeners can ask for visibility again.
     */
    void resetVisibilityByAnyVisibleQuestions() {
        isVisibleByAnyVisibleQuestion = null;

        CmoApplication.getInstance().getEventBus().post(new AuditSectionsChangedEvent());
    }

    public void resetVisibilityByWorkflow() {
        isVisibleByWorkflow = null;

        CmoApplication.getInstance().getEventBus().post(new AuditSectionsChangedEvent());
    }

    /**
     * Both halves decide on their own whether to reset, so one call may post zero, one or two
     * events.
     */
    public void resetVisibilityByClassCategory() {
        resetVisibilityByClass();
        resetVisibilityByCategory();
    }

    private void resetVisibilityByClass() {
        // A reset is skipped only when the cached value is true and the class list is non-null and
        // empty; for example true with an empty list keeps the cache and posts nothing, while true
        // with a list holding 3 clears it and posts an event.
        if (isVisibleByClass == null
                || !isVisibleByClass
                || classes == null
                || !classes.isEmpty()) {

            isVisibleByClass = null;
            CmoApplication.getInstance().getEventBus().post(new AuditSectionsChangedEvent());
        }
    }

    private void resetVisibilityByCategory() {
        // Same rule as the class reset, applied to the category list and cache.
        if (isVisibleByCategory == null
                || !isVisibleByCategory
                || categories == null
                || !categories.isEmpty()) {

            isVisibleByCategory = null;
            CmoApplication.getInstance().getEventBus().post(new AuditSectionsChangedEvent());
        }
    }

    /**
     * Returns the same list reference that was passed to setClasses, so changes by the caller show
     * up here.
     */
    public List<Long> getClasses() {
        return classes;
    }

    public void setClasses(List<Long> classes) {
        this.classes = classes;
    }

    public List<Long> getCategories() {
        return categories;
    }

    public void setCategories(List<Long> categories) {
        this.categories = categories;
    }

    /**
     * TreeNode key; together with getParentId it links sections by their audit-level ids.
     */
    @Override
    public Object getId() {
        return auditQSectionId;
    }

    @Override
    public Object getParentId() {
        return auditQSectionParentId;
    }

    @Override
    public String toString() {
        // The section name, which can be null.
        return qSectionName;
    }

    public void setBundle(final AuditBundle b) {
        this.bundle = b;
    }

    public AuditBundle getBundle() {
        return bundle;
    }

    /**
     * Needs a bundle even when seqName is set, and throws without one.
     */
    public String getPositionName() {
        if (bundle == null) {
            throw new IllegalStateException("cannot get position name. No Bundle");
        }
        // An empty or null seqName falls back to the index the bundle assigns to this section.
        if (Strings.isNullOrEmpty(seqName)) {
            return bundle.getSectionIndex(this);
        }
        return seqName;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance is never equal to a plain
        // AuditQSection.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AuditQSection section = (AuditQSection) o;

        return auditQSectionId.equals(section.auditQSectionId);

    }

    @Override
    public int hashCode() {
        // Matches equals; the id must be non-null, which the constructor ensures unless it is
        // later set to null.
        return auditQSectionId.hashCode();
    }


}
