package com.quaritra.compliance.androidv17.database.entities;

import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.services.AuditAnswerService;
import com.quaritra.compliance.androidv17.services.AuditWorkflowService;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * AuditAnswer wrapper.
 */
public class AuditAnswerWrapper extends AuditAnswer implements Comparable<AuditAnswerWrapper>{
    public static final String TAG = AuditAnswerWrapper.class.getSimpleName();
    private List<AuditAnswerWrapper> leadingAuditAnswers;
    private List<AuditAnswerWrapper> followingAuditAnswers;
    private List<AuditQuestion> followingQuestions;
    private AuditQuestion question;
    public String defaultValue;
    public boolean copyValueFromPrevious;
    /**
     * Marks an answer created on the client rather than loaded from real data.
     */
    private boolean isGenerated;

    /**
     * Has to be nullable: it can be reset when leading answers change.
     * If isVisibleByLeadingAnswer == null, it means, that visibility needs to be re-calculated again
     */
    private Boolean isVisibleByLeadingAnswer;

    private List<AnswerClassCategory> classesCategories;

    public AuditAnswerWrapper() {
    }

    public AuditAnswerWrapper(AuditAnswer answer) {
        super(answer);
    }

    /**
     * Null and empty count as the same value, so null to "" or back is not a change.
     */
    private boolean wasStateChanged(String newAnswerValue, String oldAnswerValue){
        return !(Strings.nullToEmpty(oldAnswerValue).equals(Strings.nullToEmpty(newAnswerValue)));
    }

    private void notifyLeadingAnswerChanged(AuditAnswerWrapper changedLeadingAnswer){
        // Resets only when the cached visibility disagrees with whether the leader is answered: a
        // visible follower of a now-unanswered leader, or a hidden follower of a now-answered one.
        // A null cache is already pending, so it is left alone.
        if(isVisibleByLeadingAnswer != null && (!changedLeadingAnswer.isAnswered() || !isVisibleByLeadingAnswer)
                && (changedLeadingAnswer.isAnswered() || isVisibleByLeadingAnswer)){
            resetVisibilityByLeading();
        }
    }

    /**
     * Set isVisible to null, to trigger re-calculate visibility(by leading answer) in future
     */
    private void resetVisibilityByLeading() {
        // Cascades through every following answer, each resetting its own followers. The question
        // must already be set, because the notification ends by calling into it.
        isVisibleByLeadingAnswer = null;
        notifyDependentEntitiesAboutStateChanged();
    }

    /*
     * Propagate the all following answers/questions,
     * that they have been changed(no matter which change was made)
     */
    private void notifyDependentEntitiesAboutStateChanged() {
        if(followingAuditAnswers != null && !followingAuditAnswers.isEmpty()){
            for(AuditAnswerWrapper followingAuditAnswer : followingAuditAnswers){
                followingAuditAnswer.resetVisibilityByLeading();
            }
        }

        if(followingQuestions != null && !followingQuestions.isEmpty()){
            for(AuditQuestion followingQuestion : followingQuestions){
                followingQuestion.notifyLeadingAnswerStateChanged(this);
            }
        }

        question.notifyEnclosedAnswersVisibilityChanged(null);
    }

    /**
     * Orders by seq only. Two answers with the same seq compare as 0 even when their auditAnswerId
     * differs and equals returns false.
     */
    @Override
    public int compareTo(AuditAnswerWrapper o) {

        if(this.seq > o.seq)
            return 1;
        if(this.seq == o.seq)
            return 0;
        return -1;
    }

    /**
     * Same ascending seq order as compareTo, for callers that need a Comparator.
     */
    static Comparator<AuditAnswerWrapper> auditAnswerSeqComparator = new Comparator<AuditAnswerWrapper>() {
        public int compare(AuditAnswerWrapper answer, AuditAnswerWrapper answer2) {
            long seq1 = answer.seq;
            long seq2 = answer2.seq;

            /*For ascending order*/
            if (seq1<seq2)
                return -1;
            else if (seq1>seq2)
                return 1;
            else
                return 0;
        }
    };

    /**
     * isSelected, hasValue and isAnswered all mean the same thing: answerValue is neither null nor
     * empty.
     */
    public boolean isSelected(){
        if (Strings.isNullOrEmpty(answerValue))
            return false;
        else
            return true;
    }

    public boolean hasValue(){
        return !Strings.isNullOrEmpty(answerValue);
    }

    public boolean isAnswered(){
        return !Strings.isNullOrEmpty(answerValue);
    }
    public AuditQuestion getQuestion() {
        return question;
    }

    public void setQuestion(AuditQuestion question) {
        this.question = question;
    }

    /**
     * Created on first access and never returns null. Callers get the live list, so adding to it
     * changes the dependency graph.
     */
    public List<AuditAnswerWrapper> getLeadingAuditAnswers() {
        if(leadingAuditAnswers == null){
            leadingAuditAnswers = new ArrayList<>();
        }
        return leadingAuditAnswers;
    }

    public List<AuditAnswerWrapper> getFollowingAuditAnswers() {
        if(followingAuditAnswers == null){
            followingAuditAnswers = new ArrayList<>();
        }
        return followingAuditAnswers;
    }

    public boolean isGenerated() {
        return isGenerated;
    }

    public void setIsGenerated(boolean isGenerated) {
        this.isGenerated = isGenerated;
    }

    /**
     * Clearing to "" runs the full change handling below only if a value was set before.
     */
    void notifyQuestionIsInvisible() {
        setAnswerValue("");//Delete answer value
    }

    /**
     * The new value is stored before the comparison, so followers and the bundle see it. Class
     * categories and workflow are refreshed before followers are notified. Requires question,
     * section and bundle to be set.
     */
    @Override
    public void setAnswerValue(String answerValue) {
        String oldAnswerValue = this.answerValue;
        super.setAnswerValue(answerValue);

        if(!wasStateChanged(answerValue, oldAnswerValue))//Skip change handling, in case answer value did not change
            return;

        refreshClassCategoriesAndWorkflow();

        // A follower resets only when its cached visibility no longer matches; see
        // notifyLeadingAnswerChanged.
        if(followingAuditAnswers != null){
            for(AuditAnswerWrapper followingAuditAnswer : followingAuditAnswers){
                followingAuditAnswer.notifyLeadingAnswerChanged(this);
            }
        }

        if(followingQuestions != null){
            for(AuditQuestion followingQuestion : followingQuestions){
                followingQuestion.notifyLeadingAnswerStateChanged(this);
            }
        }
    }

    /**
     * Refreshes the 'category classes' associated with this answer. If this change affects
     * list of existing category classes, visibility by class category is reset.
     * Visibility by workflow is reset when {@link AuditWorkflowService#updateWorkflowIfNeeded(AuditBundle)}
     * reports a change.
     */
    private void refreshClassCategoriesAndWorkflow(){
        AuditBundle auditBundle = getQuestion().getSection().getBundle();
        //Check for actual changes and refresh associated class categories
        List oldAuditClassCategories = new ArrayList<>(auditBundle.getAuditClassCategories());

        if(isAnswered())
            AuditAnswerService.addAuditClassCategories(this, auditBundle);
        else
            AuditAnswerService.removeAuditClassCategories(this, auditBundle);

        // A size difference means changed. At equal size, retainAll returns true if the snapshot
        // held an entry the new list lacks. For example, [A,B] against [A,C] drops B, so the
        // result is true. The snapshot is local, so mutating it is harmless.
        boolean ccsWereChanged = auditBundle.getAuditClassCategories().size() != oldAuditClassCategories.size()
                || auditBundle.getAuditClassCategories().size() == oldAuditClassCategories.size() && oldAuditClassCategories.retainAll(auditBundle.getAuditClassCategories());

        //Check for actual changes and update workflow
        if(ccsWereChanged)
            getQuestion().getSection().getBundle().resetVisibilityByClassCategory();

        // Runs whether or not class categories changed.
        if(AuditWorkflowService.getInstance().updateWorkflowIfNeeded(auditBundle))
            getQuestion().getSection().getBundle().resetVisibilityByWorkflow();
    }

    public List<AnswerClassCategory> getClassesCategories() {
        return classesCategories;
    }

    public void setClassesCategories(List<AnswerClassCategory> classesCategories) {
        this.classesCategories = classesCategories;
    }

    public void setAuditModifiedDate(Date auditModifiedDate) {
        this.auditModifiedDate = auditModifiedDate;
    }

    public void addFollowingQuestion(AuditQuestion question){
        if(followingQuestions == null){
            followingQuestions = new ArrayList<>();
        }

        followingQuestions.add(question);
    }

    public void clearFollowingQuestions(){
        if(followingQuestions == null)
            return;

        followingQuestions.clear();
    }

    public void clearLeadingAnswers(){
        if(leadingAuditAnswers == null)
            return;

        leadingAuditAnswers.clear();
    }

    public void clearFollowingAnswers(){
        if(followingAuditAnswers == null)
            return;

        followingAuditAnswers.clear();
    }

    private Date auditModifiedDate;

    /**
     * Rules: generated answers are never saved. An answered answer with no createdDateTime is
     * saved. An unanswered, never-saved answer is not. A missing auditModifiedDate is logged and
     * yields false. Otherwise the answer is saved only if it was modified strictly after the
     * audit.
     */
    public boolean isNeedToBeSaved() {
        if(isGenerated)//Generated answers are never saved
            return false;

        if(isAnswered() && createdDateTime == null)//The answer has never been saved
            return true;

        if(auditModifiedDate == null)
            Timber.e("cannot find audit modified date/time");
        else if(getModifiedDateTime() != null && getModifiedDateTime().after(auditModifiedDate))//Answer was modified after the audit
            return true;


        return false;
    }

    /**
     * Computed once through AuditAnswerService.isActive and cached until resetVisibilityByLeading
     * clears it.
     */
    private Boolean isVisibleByLeadingAnswer() {
        if(isVisibleByLeadingAnswer == null){
            isVisibleByLeadingAnswer = AuditAnswerService.isActive(this);
        }

        return isVisibleByLeadingAnswer;
    }

    private void setIsVisibleByLeadingAnswer(Boolean isVisible) {
        isVisibleByLeadingAnswer = isVisible;
    }

    /**
     * Generated answers are always visible and never trigger the leading-answer calculation.
     */
    public boolean isVisible(){
        return isGenerated || isVisibleByLeadingAnswer();
    }

    /**
     *
     * @param recalculate whether visibility by leading answer may be re-calculated
     * @return the same behaviour as for {@link AuditAnswerWrapper#isVisible()}, if recalculate is true.
     * Otherwise null is returned, if isVisibleByLeadingAnswer is null and isGenerated is false.
     */
    public Boolean isVisible(boolean recalculate){
        if(recalculate){
            return isVisible();
        }

        // Without recalculation, isActive is never called, so null means "not yet known".
        if(isVisibleByLeadingAnswer == null){
            return isGenerated ? true : null;
        }

        // Equivalent to isGenerated || isVisibleByLeadingAnswer.
        return (isGenerated ? true : isVisibleByLeadingAnswer) ? true : false;
    }


    /**
     * Identity is auditAnswerId alone, which must be non-null for equals and hashCode.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AuditAnswerWrapper that = (AuditAnswerWrapper) o;

        return auditAnswerId.equals(that.auditAnswerId);
    }

    @Override
    public int hashCode() {
        return auditAnswerId.hashCode();
    }
}
