/*
 * Maps one audit question row to the table and to JSON, and also holds runtime state that is never
 * stored: its answer wrappers, its section, the questions that follow it, its leading answers and
 * cached visibility flags. Visibility is worked out lazily from checks on section.getBundle() and
 * cached in nullable Booleans, where null means "not yet computed". Each reset method clears one
 * cache, makes every following question re-derive its leading-answer visibility, then asks the
 * section to recheck. setSection must be called before any method that reads the bundle, and
 * answers must be filled before the completion checks mean anything.
 */
package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.services.AuditAnswerService;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 验收问卷项
 *
 */
@DatabaseTable(tableName = AuditQuestion.TABLE_NAME)
public class AuditQuestion extends EntityWithIndexes {
    /**
     * Each constant serves as both the Gson key and the column name, so JSON and table keys stay
     * the same.
     */
    public static final String TABLE_NAME = "AuditQuestion";
    public static final String COL_ID = "AuditQuestionID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_QUESTION = "QuestionID";/**节点ID*/
    public static final String COL_AUDIT_QSECTION = "AuditQSectionID";
    public static final String COL_NON_COMPLIANCE_CATEGORY = "NonComplianceCategoryID";
    public static final String COL_AUDIT_NON_COMPLIANCE_CATEGORY = "AuditNonComplianceCategoryID";
    public static final String COL_LEADING_AUDIT_QUESTION = "LeadingAuditQuestionID";
    public static final String COL_LEADING_QUESTION = "LeadingQuestionID";

    /**
     * String primary key; the row cannot be stored without it.
     */
    @SerializedName(COL_ID)
    @DatabaseField(id = true, dataType = DataType.STRING, columnName = COL_ID, canBeNull = false)
    public String auditQuestionId;

    @SerializedName(COL_AUDIT)
    @DatabaseField(dataType = DataType.STRING, columnName = COL_AUDIT, canBeNull = false, index = true)
    public String auditId;

    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, canBeNull = false, dataType = DataType.LONG, index = true)
    public long questionId;

    @SerializedName(COL_AUDIT_QSECTION)
    @DatabaseField(columnName = COL_AUDIT_QSECTION, canBeNull = false, dataType = DataType.STRING, index = true)
    public String auditQSectionId;/**所属节点ID*/

    @SerializedName(COL_NON_COMPLIANCE_CATEGORY)
    @DatabaseField(columnName = COL_NON_COMPLIANCE_CATEGORY, dataType = DataType.LONG_OBJ)
    public Long nonComplianceCategoryId;

    @SerializedName(COL_AUDIT_NON_COMPLIANCE_CATEGORY)
    @DatabaseField(columnName = COL_AUDIT_NON_COMPLIANCE_CATEGORY, dataType = DataType.STRING, index = true)
    public String auditNonComplianceCategoryId;

    @DatabaseField(columnName = "QuestionText", dataType = DataType.STRING)
    public String questionText;/**节点名称*/

    /**
     * Starts as false for instances built in code.
     */
    @DatabaseField(columnName = "IsNotApplicable", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isNotApplicable = false;

    @DatabaseField(canBeNull = false, columnName = "IsMandatory", dataType = DataType.BOOLEAN)
    public boolean isMandatory;

    @DatabaseField(columnName = "Comments", dataType = DataType.STRING)
    public String comments;

    @DatabaseField(columnName = "BarcodeText", dataType = DataType.STRING)
    public String barcodeText;

    @DatabaseField(columnName = "MayBeNotApplicable", dataType = DataType.BOOLEAN_OBJ)
    public Boolean mayBeNotApplicable;

    @DatabaseField(columnName = "NotApplicableText", dataType = DataType.STRING)
    public String notApplicableText;

    @DatabaseField(columnName = "QuestionScore", canBeNull = false, dataType = DataType.LONG)
    public long questionScore;

    @DatabaseField(columnName = "Score", dataType = DataType.DOUBLE_OBJ)
    public Double score;

    @DatabaseField(columnName = "Seq", canBeNull = false, dataType = DataType.LONG)
    public long seq;/**顺序号*/

    @DatabaseField(columnName = "IsActive", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isActive;

    @DatabaseField(columnName = "QuestionSpace", dataType = DataType.LONG_OBJ)
    public Long questionSpace;

    @DatabaseField(columnName = "GuidanceNotes", dataType = DataType.STRING)
    public String guidanceNotes;

    @DatabaseField(columnName = "DefTab", canBeNull = false, dataType = DataType.LONG)
    public long defTab;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @SerializedName(COL_LEADING_AUDIT_QUESTION)
    @DatabaseField(columnName = COL_LEADING_AUDIT_QUESTION, dataType = DataType.STRING)
    public String leadingAuditQuestionId;

    @SerializedName(COL_LEADING_QUESTION)
    @DatabaseField(columnName = COL_LEADING_QUESTION, dataType = DataType.LONG_OBJ)
    public Long leadingQuestionId;

    @DatabaseField(columnName = "IsRestrictAction", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isRestrictAction;
    /**
     * The column defaults to 0, so rows inserted without the value read back as not deleted.
     */
    @DatabaseField(columnName = "IsDeleted", dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    /**
     * 验收节点
     */
    private transient AuditQSection section;
    /**
     * 下属节点
     */
    private transient Set<AuditQuestion> followingQuestions;
    /**
     * 引导问题项
     */
    private transient List<AuditAnswerWrapper> leadingAnswers;
    /**
     * 选项值
     */
    public transient List<AuditAnswerWrapper> answers = new ArrayList<>();
    /**
     * 对应问题的类别 过滤使用
     */
    private transient Boolean isVisibleByGroupClassCategory;
    /**
     * 对应问题的审核员类型 过滤使用
     */
    private transient Boolean isVisibleByAuditeeType;
    /**
     * Cached visibility parts, null until computed; the reset methods put them back to null so the
     * next isVisible(true) queries the bundle again.
     */
    public transient Boolean isVisibleByLeadingAnswers;
    private transient Boolean isVisibleByEnclosingAnyVisibleResponse;
    private transient Boolean isVisibleByWorkflow;
    /**
     * 所有必填选项是否都已填写
     * @return 没有必填选项时为true
     */
    public boolean isMandatoryAnswersFilled() {
        // Only active answers, as decided by the bundle's ACTIVE_ANSWER filter, are checked, and
        // the loop stops at the first mandatory one without a value. For example, two mandatory
        // answers where the second is empty gives false, while only optional answers gives true.
        boolean hasMandatory = false, isAnswered = true;

        /**根据选项回答状态，回答类型52不计入必填*/
        for (AuditAnswerWrapper answer : Lists.newArrayList(Iterables.filter(answers, section.getBundle().ACTIVE_ANSWER))) {
            if (answer.isMandatory && (answer.answerTypeCode != AnswerType.COMPLETE_FORM_WORKFLOW)) {
                hasMandatory = true;
                if (!answer.hasValue()) {
                    isAnswered = false;
                    break;
                }
            }
        }
        return hasMandatory ? isAnswered : true;
    }
    /**
     * 有必填选项时看必填选项是否都已回答，否则看是否有任一可选选项已回答
     * @return
     */
    private boolean isAnswersFilled() {
        // Works over all answers, not just active ones, and uses isAnswered() rather than
        // hasValue(). Mandatory answers decide the result when there are any: one mandatory
        // answered plus one optional unanswered gives true. Otherwise any answered optional is
        // enough, and an empty list gives true.
        boolean hasMandatory = false, isMandatoryAnswered = true;
        boolean hasOptional = false, isOptionalAnswered = false;
        /**根据选项回答状态*/
        for (AuditAnswerWrapper answer : answers) {
            if (answer.isMandatory) {
                hasMandatory = true;
                if (!answer.isAnswered()) {
                    isMandatoryAnswered = false;
                }
            } else {
                hasOptional = true;
                if (answer.isAnswered()) {
                    isOptionalAnswered = true;
                }
            }
        }
        if (hasMandatory) {
            return isMandatoryAnswered;
        } else if (hasOptional) {
            return isOptionalAnswered;
        }
        return true;
    }
    /**
     * 问题已回答，或所有需要填写的有效选项都有值
     * @return
     */
    public boolean isAnsweredEx() {
        // A true isAnswered flag from updateAnswers ends the check at once. Otherwise every active
        // answer outside the skipped types must have a value.
        if (!isAnswered) {
            for (AuditAnswerWrapper answer : Lists.newArrayList(Iterables.filter(answers, section.getBundle().ACTIVE_ANSWER))) {
                /**这些回答类型不需要填写*/
                switch (answer.answerTypeCode) {
                    case AnswerType.COMPLETE_FORM_WORKFLOW:
                    case AnswerType.WORKFLOW:
                    case AnswerType.REVERSE_WORKFLOW:
                    case AnswerType.TEXT:
                    case AnswerType.CALCULATED_FIELD:
                        continue;
                }

                if (!answer.hasValue()) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds a new list from all answers, active or not, keeping those of type NOT_APPLICABLE.
     */
    public List<AuditAnswerWrapper> getAllNotApplicableControls() {
        /**选项回答类型是“NA check list”*/
        List<AuditAnswerWrapper> result = new ArrayList<>();

        for (AuditAnswerWrapper answer : answers) {
            if (answer.answerTypeCode == AnswerType.NOT_APPLICABLE) {
                result.add(answer);
            }
        }

        return result;
    }
    /**
     * 重置所有回答
     */
    public void resetAllAnswers() {
        // Non-compliance and not-applicable answers keep their values. The isAnswered flag keeps
        // its old value until updateAnswers is called again.
        for (AuditAnswerWrapper answer : Lists.newArrayList(Iterables.filter(answers, section.getBundle().ACTIVE_ANSWER))) {
            if (!answer.isNonCompliance && answer.answerTypeCode != AnswerType.NOT_APPLICABLE) {
                /**这些回答类型同时清零分数*/
                switch (answer.answerTypeCode) {
                    // For these types the value carries a score, so the score is zeroed along with
                    // the value.
                    case AnswerType.DROP_DOWN:
                    case AnswerType.RANGE:
                    case AnswerType.EDITABLE_DROPDOWN:
                        answer.answerScore = 0;
                        break;
                }
                answer.setAnswerValue("");
            }
        }
    }
    /**
     * 任意回答填充
     */
    private transient Boolean isAnyAnswerFilled;
    /**
     * A non-null cached value is returned as it is; otherwise the result is true as soon as any
     * answer, active or not, has a value.
     */
    public boolean isAnyAnswerFilled() {
        if (isAnyAnswerFilled != null) {
            return isAnyAnswerFilled;
        }

        for (AuditAnswerWrapper answer : answers) {
            if (answer.hasValue()) {
                return true;
            }
        }

        return false;
    }

    
    /**
     * Set only by updateAnswers, and read by isAnsweredEx as a shortcut.
     */
    public transient boolean isAnswered;
    public transient boolean isModify;

    public transient Boolean isSaved;

    public void updateAnswers() {
        // Must be called again after answers change, or isAnsweredEx keeps using the old result.
        isAnswered = isAnswersFilled();
    }

    public AuditQSection getSection() {
        return section;
    }

    public void setSection(AuditQSection section) {
        this.section = section;
    }

    /**
     * Returns early only when a non-null new value matches the cached flag. A null argument or a
     * different value clears the cache and cascades.
     */
    void notifyEnclosedAnswersVisibilityChanged(Boolean isEnclosedAnswersVisible) {
        /** 在enclosed答案可见性没有真正改变是执行立即返回。*/
        if (isEnclosedAnswersVisible != null &&
                isVisibleByEnclosingAnyVisibleResponse == isEnclosedAnswersVisible) {
            return;
        }
        resetVisibilityByEnclosingAnswers();
    }

    /**
     * Clears its own cache before notifying followers and the section, so their rechecks see this
     * question as uncomputed.
     */
    private void resetVisibilityByEnclosingAnswers() {
        isVisibleByEnclosingAnyVisibleResponse = null;
        notifyFollowingQuestions();
        /** 重新检测节点内所有问题的可见性*/
        section.resetVisibilityByAnyVisibleQuestions();
    }

    private void resetVisibilityByLeading() {
        isVisibleByLeadingAnswers = null;
        notifyFollowingQuestions();
        section.resetVisibilityByAnyVisibleQuestions();
    }

    public void resetVisibilityByWorkflow() {
        isVisibleByWorkflow = null;
        notifyFollowingQuestions();
        section.resetVisibilityByAnyVisibleQuestions();
    }

    /**
     * Each follower clears its leading-answer cache and then notifies its own followers, so a
     * change travels down the whole chain.
     */
    private void notifyFollowingQuestions() {
        if (hasFollowingQuestions()) {
            for (AuditQuestion question : followingQuestions) {
                question.resetVisibilityByLeading();
            }
        }
    }

    /**
     * The set is created on first use, and adding the same instance twice keeps one entry.
     */
    public void addFollowingQuestion(AuditQuestion question) {
        if (followingQuestions == null) {
            followingQuestions = new HashSet<>();
        }
        followingQuestions.add(question);
    }

    public void clearFollowingQuestions() {
        if (followingQuestions == null) {
            return;
        }
        followingQuestions.clear();
    }

    public boolean hasFollowingQuestions() {
        return followingQuestions != null && !followingQuestions.isEmpty();
    }

    public void addLeadingAnswer(AuditAnswerWrapper wrapper) {
        if (leadingAnswers == null) {
            leadingAnswers = new ArrayList<>();
        }
        leadingAnswers.add(wrapper);
    }

    public void clearLeadingAnswers() {
        if (leadingAnswers == null) {
            return;
        }
        leadingAnswers.clear();
    }

    /**
     * With no leading answers this returns a new empty list, so adding to it stores nothing;
     * otherwise it returns the stored list itself.
     */
    public List<AuditAnswerWrapper> getLeadingAnswers() {
        return leadingAnswers == null ? new ArrayList<>() : leadingAnswers;
    }

    private transient List<AuditAnswerWrapper> activeAnswers;
    /**
     * Filters with AuditAnswerService.IS_VISIBLE on every call, unsorted and separate from the
     * activeAnswers cache.
     */
    public List<AuditAnswerWrapper> getActiveAnswers() {
        return Lists.newArrayList(Iterables.filter(answers, AuditAnswerService.IS_VISIBLE));
    }

    /**
     * Sorts the visible answers by the wrapper's seq comparator and compares them element by
     * element with the cache. The first call always returns true, even for an empty list; later
     * calls return true only when the visible set or its order has changed.
     */
    public boolean refreshActiveAnswers() {
        List<AuditAnswerWrapper> visibleAnswers = Lists.newArrayList(Iterables.filter(answers, AuditAnswerService.IS_VISIBLE));

        Collections.sort(visibleAnswers, AuditAnswerWrapper.auditAnswerSeqComparator);

        if (activeAnswers != null) {
            if (visibleAnswers.equals(activeAnswers)) {
                return false;
            }
        }
        activeAnswers = visibleAnswers;
        return true;
    }

    /**
     *选中改变时调用
     * @param leadingAnswer
     */
    void notifyLeadingAnswerStateChanged(AuditAnswerWrapper leadingAnswer) {
        // The leading question counts as visible only when all three of its cached flags are set
        // and true.
        boolean isQuestionVisible = leadingAnswer.getQuestion().isVisible(false) != null
                && leadingAnswer.getQuestion().isVisible(false);

        // Resets only when the cache is set and differs from "leading question visible and
        // answered". For example, a cached true with the leading answer now unanswered resets,
        // while a cached false with it still unanswered does nothing. A null cache is left alone
        // because it will be computed on the next read.
        if (isVisibleByLeadingAnswers != null && (
                ((!isVisibleByLeadingAnswers || !isQuestionVisible || !leadingAnswer.isAnswered()) &&
                        (isVisibleByLeadingAnswers || isQuestionVisible && leadingAnswer.isAnswered())))) {
            resetVisibilityByLeading();
        }
    }
    /**
     * 根据审核人组检验
     * @return
     */
    private boolean isVisibleByAuditeeType() {
        // Computed once per instance; no method here clears it.
        if (isVisibleByAuditeeType == null) {
            isVisibleByAuditeeType = section.getBundle().isQuestionVisibleByAuditeeTypeRestriction(questionId);
        }
        return isVisibleByAuditeeType;
    }
    /**
     * 检查所有验收问题的类别
     * @return
     */
    private boolean isVisibleByGroupClassCategory() {

        // Asks the bundle on every call; the field only records the latest result.
        isVisibleByGroupClassCategory = section.getBundle().checkQuestionGroupClassCategory(questionId);

        return isVisibleByGroupClassCategory;
    }

    private boolean isVisibleByEnclosingAnyVisibleResponse() {
        if (isVisibleByEnclosingAnyVisibleResponse == null) {
            isVisibleByEnclosingAnyVisibleResponse = section.getBundle().isQuestionEnclosingAnyVisibleResponse(this);
        }
        return isVisibleByEnclosingAnyVisibleResponse;
    }

    private Boolean isVisibleByLeadingAnswers() {
        if (isVisibleByLeadingAnswers == null) {
            isVisibleByLeadingAnswers = section.getBundle().isQuestionVisibleByLeadingAnswer(this);
        }
        return isVisibleByLeadingAnswers;
    }

    private Boolean isVisibleByWorkflow() {
        if (isVisibleByWorkflow == null) {
            isVisibleByWorkflow = section.getBundle().isQuestionVisibleByWorkflow(this);
        }
        return isVisibleByWorkflow;
    }

    /**
     * 检验选项是否显示
     * @return
     */
    private boolean isVisible() {
        boolean isVisible;

        // Short-circuits: if the auditee type fails, the group category is not queried, and the
        // other three caches may stay null.
        if (!isVisibleByAuditeeType() || !isVisibleByGroupClassCategory()) {
            isVisible = false;
        } else {
            isVisible = (isVisibleByEnclosingAnyVisibleResponse() && isVisibleByLeadingAnswers()
                    && isVisibleByWorkflow());
        }

        // A hidden question notifies each of its answers.
        if (!isVisible) {
            for (AuditAnswerWrapper answer : answers) {
                answer.notifyQuestionIsInvisible();
            }
        }
        return isVisible;
    }

    /**
     * 根据标记重新检查“是否为true”
     * @param recalculate
     * @return
     */
    public Boolean isVisible(boolean recalculate) {
        // With recalculate true, this computes the result, which may fill caches and notify answers.
        // With false, it only reads the three cached flags, returns null if any is unset, and
        // ignores auditee type and group category.
        if (recalculate) {
            return isVisible();
        } else {
            if (isVisibleByEnclosingAnyVisibleResponse == null
                    || isVisibleByLeadingAnswers == null
                    || isVisibleByWorkflow == null) {
                return null;
            } else {
                return isVisibleByEnclosingAnyVisibleResponse
                        && isVisibleByLeadingAnswers.booleanValue()
                        && isVisibleByWorkflow;
            }
        }
    }

    public void setIsEditable(boolean isEditable) {
        this.isEditable = isEditable;
    }

    public boolean isEditable() {
        return this.isEditable;
    }

    private boolean isEditable = true;

    public void setIsViewable(boolean isViewable) {
        this.isViewable = isViewable;
    }

    public boolean isViewable() {
        return this.isViewable;
    }

    /**
     * Defaults to true and is not stored in the table.
     */
    private boolean isViewable = true;

    @Override
    public String toString() {
        // Shows only the question text.
        return "AuditQuestion{" +
                "questionText='" + questionText + '\'' +
                '}';
    }
}
