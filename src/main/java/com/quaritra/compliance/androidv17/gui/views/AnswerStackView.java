/*
 * Builds the on-screen group of answer widgets for one audit question and reacts when any of them
 * changes. createView takes the question's active answers, adds a generated not-applicable answer
 * when the question allows one, and fills in defaults and values copied from other answers. It
 * then creates one AnswerView per answer through getAnswerView, adds it to a RadioGroup and
 * registers itself as the change listener. When a widget reports a change, onAnswerValueChanged
 * keeps the not-applicable answer and the other answers mutually exclusive and refreshes the
 * question. It also posts events on the application EventBus, opens finding, action, attachment or
 * reference screens for flagged answers, and refreshes calculated fields. createView must run
 * before any change callback, because it sets the bundle, answer list and view map those callbacks
 * read.
 */
package com.quaritra.compliance.androidv17.gui.views;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Answer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswers;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.helpers.AnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.androidv17.database.types.AnswerType;
import com.quaritra.compliance.androidv17.database.types.ReferenceTypeCode;
import com.quaritra.compliance.androidv17.events.AnswersActiveStateChangedEvent;
import com.quaritra.compliance.androidv17.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.androidv17.events.QuestionsActiveStateChangedEvent;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.adapters.AuditQuestionAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.ReferencesDialogFragment;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.views.answers.AddressAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.AnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.ApiCallTriggerAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.CalculatedFieldAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.CheckBoxAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.CompleteFormWorkflowAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.DatePickerAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.DropDownImprovedAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.EditTextAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.EditableListAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.FormAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.GpsAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.HeatMapAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.HourWorkedAnswerType;
import com.quaritra.compliance.androidv17.gui.views.answers.HyperlinkAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.LineBreakAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.MultiLevelDropDownAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.NumericAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.PartyInvolvedAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.PercentCalculationAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.RadioButtonAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.RangeAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.ReverseWorkflowAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.RiskAssessmentAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.ScoreAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.SeverityAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.SignatureAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.SimpleButtonAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.SpinnerAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.SpinnerItemSubItemAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.StatusAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.TableAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.TestAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.TextAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.TimePickerAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.UnsupportedAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.VimeoAnswerView;
import com.quaritra.compliance.androidv17.gui.views.answers.WorkflowAnswerView;
import com.quaritra.compliance.androidv17.services.ActionService;
import com.quaritra.compliance.androidv17.services.FindingService;
import com.google.common.collect.Collections2;
import com.google.common.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listens to every AnswerView it creates, so a value change in any widget comes back through
 * onAnswerValueChanged on the same instance.
 */
public class AnswerStackView implements AnswerView.OnAnswerValueChangedListener {

    public static final String TAG = AnswerStackView.class.getSimpleName();

    /**
     * Filled only by createView, one entry per answer whose view was added to the group.
     * resetValue and callCalculatedFieldUpdate look views up here, so an answer with no entry is
     * silently skipped by both.
     */
    private final Map<AuditAnswerWrapper, AnswerView> views = new HashMap<>();
    private final LayoutInflater inflater;
    /**
     * Set by createView and replaced by fillDefaults with the question's freshly sorted active
     * answers. onAnswerValueChanged iterates it, so it is null until createView has run.
     */
    private List<AuditAnswerWrapper> answers;
    /**
     * Only assigned in createView. getAnswerView and the jump handlers pass it on, so they depend
     * on createView having been called first.
     */
    private AuditBundle bundle;
    /**
     * The question given to the constructor. onAnswerValueChanged updates its not-applicable
     * flags, and the reference dialog uses its id, even though createView receives its question as
     * a separate argument.
     */
    private AuditQuestion question;
    private final FragmentActivity activity;
    private PerformAuditFragment performAuditFragment;
    private AuditQuestionAdapter auditQuestionAdapter;

    private EventBus eventBus;


    /**
     * Only stores its collaborators and takes the shared EventBus from the application instance;
     * no view is built until createView is called.
     */
    public AnswerStackView(FragmentActivity activity, AuditQuestion question
            , PerformAuditFragment performAuditFragment
            , AuditQuestionAdapter auditQuestionAdapter) {
        this.inflater = LayoutInflater.from(activity);
        this.question = question;
        this.performAuditFragment = performAuditFragment;
        this.auditQuestionAdapter = auditQuestionAdapter;
        this.activity = activity;
        eventBus = CmoApplication.getInstance().getEventBus();
    }

    /**
     * Returns the live map rather than a copy, so callers see views added by later createView
     * calls.
     */
    public Map<AuditAnswerWrapper, AnswerView> getViews() {
        return views;
    }

    /**
     * Returns the RadioGroup holding every answer widget for the question, read-only when the
     * audit or question cannot be edited. Calling it again adds new entries to the same views map
     * without clearing the old ones.
     */
    public View createView(AuditBundle auditBundle, AuditQuestion auditQuestion) {
        this.bundle = auditBundle;
        this.answers = auditQuestion.getActiveAnswers();
        Collections.sort(this.answers);

        // Inflating with a null root means no parent layout params are applied here; each answer's
        // own params are supplied when it is added below.
        RadioGroup radioGroup = (RadioGroup) inflater.inflate(R.layout.fragment_answers, null);
        // setPadding takes pixels, so the right inset is a fixed 300 px regardless of screen
        // density.
        radioGroup.setPadding(0, 0, 300, 0);

        // add not applicable answer that can be selected
        if (auditQuestion.mayBeNotApplicable != null && auditQuestion.mayBeNotApplicable) {
            //generate not applicable answer if it's not exist and question is allowed not applicable option
            if (this.answers == null)
                this.answers = new ArrayList<>();
            // A previously generated answer, marked by isGenerated, is reused, so repeated calls
            // add no second not-applicable answer while it is among the active answers.
            boolean isFound = false;
            for (AuditAnswerWrapper answer : this.answers) {
                if (answer.isGenerated()) {
                    isFound = true;
                }
            }
            if (!isFound) {
                AuditAnswerWrapper notApplicableAnswer = this.generateNotApplicableAnswer(auditQuestion);
                this.answers.add(notApplicableAnswer);
                // Added to the question's own answer list as well, so the generated answer stays
                // with the question after this.answers is replaced by fillDefaults.
                auditQuestion.answers.add(notApplicableAnswer);
            }
        }
        // set default values if any answers are empty
        // need to change the answers so the isActive is updated correctly
        this.fillDefaults(auditQuestion);

        if (this.answers != null) {

            // The widgets are made read-only when any of these holds: the audit is completed or
            // closed, or the question counts as not editable, or its section is not editable.
            boolean isCompletedOrClosed = auditBundle.getAudit().isCompleted() || auditBundle.getAudit().isClosed;
            // A question counts as editable when isEditable is true or when it is not viewable;
            // only a viewable, non-editable question fails this test.
            boolean isQuestionEditable = auditQuestion.isEditable() || !auditQuestion.isViewable();
            boolean isReadonly = isCompletedOrClosed || !isQuestionEditable || !auditQuestion.getSection().isEditable();
            for (AuditAnswerWrapper answer : this.answers) {
                // getAnswerView always builds a fresh view, so the views made during fillDefaults
                // are discarded and these are the ones kept in the map.
                AnswerView answerView = this.getAnswerView(answer, auditQuestion);

                if (answerView != null) {
                    //Each answer view creates its own view; here it is only added to the group.
                    answerView.setOnAnswerValueChangedListener(this);
                    radioGroup.addView(answerView.getView(), answerView.getLayoutParams());
                    if (isReadonly) {
                        answerView.applyReadOnly();
                    }
                    // Registered only after read-only has been applied, so later lookups for
                    // resetting or recalculation reach the same view that is on screen.
                    this.views.put(answer, answerView);

                }
            }

            // Radio buttons get their values and checked-change listeners in a second pass, after
            // every answer view is already in the group. The cast is sound because getAnswerView
            // always maps RADIO_BUTTON to RadioButtonAnswerView.
            for (AuditAnswerWrapper answer : this.answers) {
                if (answer.answerTypeCode == AnswerType.RADIO_BUTTON) {
                    RadioButton radioButton;
                    RadioButtonAnswerView radioButtonAnswerView = (RadioButtonAnswerView) (this.views.get(answer));
                    radioButtonAnswerView.fillValues();
                    radioButton = (RadioButton) radioButtonAnswerView.getView();
                    // The answer view itself handles the checked-change callback of its
                    // RadioButton.
                    radioButton.setOnCheckedChangeListener(radioButtonAnswerView);
                }
            }
            return radioGroup;
        }

        return radioGroup;
    }

    /**
     *
     * Sets any blank values that are supposed to be defaults before setting answer to gui
     * This allows the view to show the default values as they are now, on screen, with a refresh
     *
     * Setting a default can activate other answers, so after every pass the active answers
     * are loaded again and the pass is repeated until no further default was set.
     * @param auditQuestion - answers and question will be changed
     */
    private void fillDefaults(AuditQuestion auditQuestion) {
        // Each pass visits only answers not yet in reactorAnswers, so every answer is handled at
        // most once across all passes. For example, if a default in pass one activates a new
        // answer, pass two visits only that new answer.
        AnswerView answerView;
        boolean isFoundDefaultToBeSet;
        AuditAnswers sourceAnswerValue;
        AuditAnswer sourceAnswer;
        Answer answer;
        // Collects answers already visited. An answer is added whether it got a default, had none,
        // or was already answered, so no answer is processed twice.
        List <AuditAnswerWrapper> reactorAnswers = new ArrayList<>();

        do {
            isFoundDefaultToBeSet = false;
            // look for an answer that has a default, which it hasn't set
            for (AuditAnswerWrapper currentAnswer : this.answers) {
                if (reactorAnswers.contains(currentAnswer)) {
                    // we have already been here
                    continue;
                }

                // A throwaway view is built only so setDefaultValue can write the default; it is
                // never added to the screen or the map.
                answerView = this.getAnswerView(currentAnswer, auditQuestion);
                // An answer with no value that has never been modified is the only case where a
                // default may still apply. An answer cleared after a modification keeps
                // modifiedDateTime and gets no default.
                if (!currentAnswer.isAnswered() && currentAnswer.modifiedDateTime == null) {
                    // answer has not been answered, does it have a default?
                    if (currentAnswer.defaultValue != null) {
                        // so set a mode to search again
                        isFoundDefaultToBeSet = true;
                        // and set the default
                        answerView.setDefaultValue();
                        reactorAnswers.add(currentAnswer);
                    } else {
                        reactorAnswers.add(currentAnswer);
                    }
                } else {
                    // answer is already set, this is not a default
                    reactorAnswers.add(currentAnswer);
                }
                // Runs for every visited answer, answered or not, and is written after the
                // default, so a stored value found here replaces both the default and any current
                // value.
                if (currentAnswer.copyValueFromPrevious) {
                    sourceAnswerValue = AuditAnswersHelper
                            .getInstance().getAuditAnswersByAuditAndAnswerId(currentAnswer.answerId, currentAnswer.auditId);

                    if (sourceAnswerValue != null) {
                        currentAnswer.setAnswerValue(sourceAnswerValue.answerValue);
                    }
                }
                // Also runs regardless of answered state and after the copy above, so a value
                // found here wins over both.
                if (currentAnswer.getDefaultValueFromAnswerID != null) {
                    //json array of answer ids, the first one is used
                    try {
                        // The field holds a JSON array of answer ids, for instance ["a","b"], from
                        // which only "a" is used; an empty array does nothing.
                        JSONArray defaultValueFromAnswerID = new JSONArray(currentAnswer.getDefaultValueFromAnswerID);
                        if (defaultValueFromAnswerID.length() > 0) {
                            // Any audit answer for the current audit is fetched here only to
                            // obtain its audit id for the lookup below; if the audit has none,
                            // nothing is copied.
                            AuditAnswer currentAuditAnswer = AuditAnswerHelper.getInstance().getAuditAnswerByAuditId
                                    (
                                            currentAnswer.auditId
                                    );

                            if (currentAuditAnswer != null) {
                                answer = AnswerHelper.getInstance().getAnswer(defaultValueFromAnswerID.get(0).toString());
                                if (answer != null) {
                                    sourceAnswer = AuditAnswerHelper
                                            .getInstance()
                                            .getSpecificAuditAnswer(answer.answerId, currentAuditAnswer.auditId);
                                    if (sourceAnswer != null) {

                                        currentAnswer.setAnswerValue(sourceAnswer.getAnswerValue());
                                        // Stamping the modification time makes the check near the
                                        // top of the loop treat this answer as already set on any
                                        // later run of fillDefaults, so no default overwrites the
                                        // copied value.
                                        currentAnswer.modifiedDateTime = new Date();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // it isn't json for whatever reason, ignore
                    }
                }
            }
            // Update the list with the newly changed defaults
            this.answers = auditQuestion.getActiveAnswers();
            Collections.sort(this.answers);
            // keep processing if an answer was set

        } while (isFoundDefaultToBeSet);
    }

    /**
     * generate NotApplicable answer value
     *
     * @param question the question the answer is generated for
     * @return the generated not applicable answer
     */
    private AuditAnswerWrapper generateNotApplicableAnswer(AuditQuestion question) {
        // Builds an in-memory answer that is not loaded from the database; its isGenerated flag is
        // how createView and onAnswerValueChanged recognise it.
        AuditAnswerWrapper notApplicableAnswer = new AuditAnswerWrapper();
        notApplicableAnswer.setIsGenerated(true);
        notApplicableAnswer.setQuestion(question);
        notApplicableAnswer.answerText = question.notApplicableText;
        notApplicableAnswer.answerTypeCode = AnswerType.NOT_APPLICABLE;
        // A random id makes each generated answer distinct from every stored answer id.
        notApplicableAnswer.auditAnswerId = UUID.randomUUID().toString();
        // The sequence follows the current answer count, so with three answers the generated one
        // gets 4. Requires this.answers to be non-null, which createView ensures before calling.
        notApplicableAnswer.seq = this.answers.size() + 1L;
        // The checkbox starts checked only when the question is already marked not applicable;
        // otherwise the value is an empty string.
        if (question.isNotApplicable != null && question.isNotApplicable)
            notApplicableAnswer.setAnswerValue("Checked");
        else
            notApplicableAnswer.setAnswerValue("");
        return notApplicableAnswer;
    }

    /**
     * This method will be invoked by any of the AnswersViews, that have
     * respectivley triggered an answer value change.
     * <p>
     * If a NOT-APPLICABLE answer got a value, every other answer is reset; if another
     * answer got a value, the NOT-APPLICABLE answers are reset. If the answer lost its
     * value, the answers led by it are reset.
     * <p>
     * Afterwards the answers of the question are updated and events are posted, so
     * that related questions can be enabled/disabled.
     * <p>
     * Furthermore this method is responsible for evaluating any MISC flags
     * (JUMP to add finding or jump to add action for example).
     */
    @Override
    public void onAnswerValueChanged(AuditAnswerWrapper answer) {
        // hasValue decides between the two branches: a value being set triggers the
        // mutual-exclusion resets, a value being removed triggers the reset of dependent answers.
        if (answer.hasValue()) {
            //If the newly changed answer is a NOT-APPLICABLE answer,
            //we need to reset all other answers here.
            if (answer.answerTypeCode == AnswerType.NOT_APPLICABLE) {
                // Only the generated answer of a question that allows not-applicable sets the
                // question-level flag; any other NOT_APPLICABLE answer just resets its siblings.
                if (this.question.mayBeNotApplicable != null && this.question.mayBeNotApplicable && answer.isGenerated()) {
                    this.question.isNotApplicable = true;
                    this.question.isModify = true;
                }
                for (AuditAnswerWrapper toReset : this.answers) {
                    // Compared by identity, so only this exact answer object keeps its value.
                    if (toReset != answer) {
                        resetValue(toReset);
                    }
                }
            } else {
                //If our answer is not a NOT-APPLICABLE answer, we need to
                //reset the NOT-APPLICABLE answer (if exists) for this question.
                for (AuditAnswerWrapper toReset : this.answers) {
                    if (toReset.answerTypeCode == AnswerType.NOT_APPLICABLE) {
                        resetValue(toReset);
                    }
                }
            }
        } else {
            //If our answer is the generated NOT-APPLICABLE answer and its value has been removed
            if (this.question.mayBeNotApplicable != null && this.question.mayBeNotApplicable && answer.isGenerated()) {
                this.question.isNotApplicable = false;
                this.question.isModify = true;
            }
            // Collects the answers whose leading answers include the cleared one;
            // Collections2.filter returns a lazy view over this.answers, and a null element would
            // fail requireNonNull.
            Collection<AuditAnswerWrapper> answersToReset = Collections2.filter(this.answers, input
                    -> Objects.requireNonNull(input).getLeadingAuditAnswers().contains(answer));
            for (AuditAnswerWrapper toReset : answersToReset) {
                resetValue(toReset);
            }
        }

        // Uses the answer's own question, which may differ from the question given to the
        // constructor, for refreshing answers and handling flags.
        AuditQuestion question = answer.getQuestion();
        question.updateAnswers();

        // Posted after updateAnswers so listeners see the question's updated answers when
        // re-evaluating other questions.
        checkIfActivatedQuestions();

        // The extra event is posted only when refreshActiveAnswers reports a change in which
        // answers are active.
        if (question.refreshActiveAnswers()) {
            eventBus.post(new AnswersActiveStateChangedEvent());
        }

        // Jump flags only act when the answer is answered, so clearing a flagged answer opens no
        // screen.
        if (answer.isAnswered()) {
            handleMiscFlags(answer, question);
        }
        // Runs for every change, including resets, but only acts for the answer types listed
        // inside.
        callCalculatedFieldUpdate(answer);

    }

    /**
     * use here to call calculated field answer view
     *
     * @param answer the answer whose value changed
     */
    private void callCalculatedFieldUpdate(AuditAnswerWrapper answer) {
        // Only a change to an answer of code 3, 42, 80 or 4 refreshes the calculated fields of the
        // question. Code 75 answers in question.answers without a view registered in views are
        // skipped.
        if (answer.answerTypeCode == AnswerType.TEXT_BOX || answer.answerTypeCode == AnswerType.NUMERIC ||
                answer.answerTypeCode == AnswerType.TABLE || answer.answerTypeCode == AnswerType.MULTILINE_TEXT_BOX
        ) {
            // Iterates the question's full answer list rather than this.answers, so calculated
            // fields are looked up even if they are not among the active answers.
            for (AuditAnswerWrapper calculatedAnswer : answer.getQuestion().answers) {
                if (calculatedAnswer.answerTypeCode == AnswerType.CALCULATED_FIELD) {
                    CalculatedFieldAnswerView calculatedFieldAnswerView = (CalculatedFieldAnswerView) this.views.get(calculatedAnswer);
                    if (calculatedFieldAnswerView != null) {
                        calculatedFieldAnswerView.valuesUpdated();
                    }
                }
            }
        }
    }

    /**
     * The flags are checked in a fixed order and at most one acts: jump to action first, then
     * attachment, then reference. An answer with both jumpToAction and jumpToAddAttachment only
     * opens findings or actions.
     */
    private void handleMiscFlags(AuditAnswerWrapper answer, AuditQuestion question) {
        if (answer.jumpToAction) {
            handleJumpToAddFindingOrAddAction(question);
        } else if (answer.jumpToAddAttachment && question.getSection().isShowAttachmentTab) {
            // The attachment screen is read-only only when the audit is completed; a closed audit
            // does not make it read-only here.
            Intent intent = new AttachmentsActivity.Builder()
                    .setEntityType(AttachmentsActivity.AttachEntityType.AUDIT)
                    .setEntityID(question.auditQuestionId)
                    .setReadOnly(bundle.getAudit().isCompleted())
                    .setAttachmentTerminology(answer.getQuestion().getSection().attachmentTerminology)
                    .buildIntent(activity);
            // The result comes back through the activity's onActivityResult under the
            // ATTACHMENTS_FROM_PERFORM request code, not to this class.
            activity.startActivityForResult(intent, RequestCodes.ATTACHMENTS_FROM_PERFORM);
        } else if (answer.isJumpToReference) {
            if (question.getSection().isShowReferencesTab) {
                // Opens nothing when the section hides the references tab, even though the answer
                // is flagged.
                handleJumpToSelectReference(answer);
            }
        }
    }

    /**
     * Opens the reference picker for the answer's reference type, returning early when no type is
     * set or the type is not supported for dependent entities.
     */
    private void handleJumpToSelectReference(AuditAnswerWrapper answer) {
        if (answer.referenceType == null) {
            return;
        }

        int referenceTypeCode = answer.referenceType.intValue();
        if (!ReferenceTypeCode.getById(referenceTypeCode).isSupportedForDependentEntity()) {
            return;
        }

        // The dialog is tied to the constructor's question id, not to the answer's own question.
        ReferencesDialogFragment.run(
                this.bundle,
                this.activity,
                this.question.auditQuestionId,
                ReferencesDialogFragment.Mode.JUMP_TO_SELECT,
                ReferenceTypeCode.getById(referenceTypeCode)
        );
    }

    /**
     * Does nothing when both the finding and action tabs are hidden in the question's section.
     * Actions open only when the finding tab is hidden and the action tab is shown.
     */
    private void handleJumpToAddFindingOrAddAction(AuditQuestion question) {
        if (question.getSection().isShowFindingTab || question.getSection().isShowActionTab) {
            if (!question.getSection().isShowFindingTab && question.getSection().isShowActionTab) {
                ActionService.showActions(question, bundle, activity);
            } else {
                //Findings take precedence whenever the finding tab is shown.
                FindingService.showFindings(question, bundle, activity);
            }
        }
    }


    /**
     * Posts the events that let the other questions re-evaluate their active state.
     **/
    private void checkIfActivatedQuestions() {
        // With no EventBus nothing is posted, and other questions keep their current active state.
        if (eventBus != null) {
            IsAnswerValueChangedEvent isAnswerValueChangedEvent = new IsAnswerValueChangedEvent(true);
            eventBus.post(isAnswerValueChangedEvent);
            // Passing null means no particular question is named in the event.
            QuestionsActiveStateChangedEvent questionsActiveStateChangedEvent = new QuestionsActiveStateChangedEvent(null);
            eventBus.post(questionsActiveStateChangedEvent);
        }
    }

    /**
     * Maps an answer type code to a new view instance on every call; nothing is cached. The
     * default branch means it never returns null, so unknown types show UnsupportedAnswerView.
     */
    private AnswerView getAnswerView
            (AuditAnswerWrapper answer, AuditQuestion question) {
        AnswerView answerView;
        switch (answer.answerTypeCode) {
            case AnswerType.CHECK_BOX:
                answerView = new CheckBoxAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.RADIO_BUTTON:
                answerView = new RadioButtonAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.NUMERIC:
                answerView = new NumericAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.TEXT_BOX:
                // The boolean flag is true here and for PARTY_INVOLVED_INDIVIDUAL, and false for
                // MULTILINE_TEXT_BOX, so these three types share one view class configured
                // differently.
                answerView = new EditTextAnswerView(this.activity, answer, question, this.bundle, true);
                break;
            case AnswerType.MULTILINE_TEXT_BOX:
                answerView = new EditTextAnswerView(this.activity, answer, question, this.bundle, false);
                break;
            case AnswerType.PARTY_INVOLVED_INDIVIDUAL:
                answerView = new EditTextAnswerView(this.activity, answer, question, this.bundle, true);
                break;
            case AnswerType.NOT_APPLICABLE:
                // The not-applicable answer is shown as a plain checkbox; its special behaviour
                // lives in onAnswerValueChanged, not in the view.
                answerView = new CheckBoxAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.TEST:
                answerView = new TestAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.FORM:
                answerView = new FormAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.CALCULATED_FIELD:
                answerView = new CalculatedFieldAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.DROP_DOWN:
                answerView = new SpinnerAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.TEXT:
                answerView = new TextAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.DATE:
                answerView = new DatePickerAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.TIME:
                answerView = new TimePickerAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.PERCENT_CALCULATION:
                answerView = new PercentCalculationAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.PARTY_INVOLVED:
                // PARTY_INVOLVED and PARTY_INVOLVED_SIMPLE share this view class and differ only
                // in the boolean flag.
                answerView = new PartyInvolvedAnswerView(this.activity, answer, question, this.bundle, false);
                break;
            case AnswerType.PARTY_INVOLVED_SIMPLE:
                answerView = new PartyInvolvedAnswerView(this.activity, answer, question, this.bundle, true);
                break;
            case AnswerType.RANGE:
                answerView = new RangeAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.VIMEO:
                answerView = new VimeoAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.HEAT_MAP:
                answerView = new HeatMapAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.SCORE:
                answerView = new ScoreAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.RISK_ASSESSMENT:
                answerView = new RiskAssessmentAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.SIGNATURE:
                answerView = new SignatureAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.MULTI_LEVEL_DROPDOWN:
                answerView = new MultiLevelDropDownAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.CAPTURE_GPS:
                answerView = new GpsAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.ADDRESS:
                answerView = new AddressAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.HOURS_WORKED:
                answerView = new HourWorkedAnswerType(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.HYPERLINK:
                answerView = new HyperlinkAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.WORKFLOW:
                answerView = new WorkflowAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.REVERSE_WORKFLOW:
                answerView = new ReverseWorkflowAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.EDITABLE_DROPDOWN:
                answerView = new EditableListAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.STATUS:
                // The only view that also receives the fragment and the question adapter, so it
                // can act on the surrounding screen and list.
                answerView = new StatusAnswerView(this.activity, answer, question, this.bundle, this.performAuditFragment, this.auditQuestionAdapter);
                break;
            case AnswerType.COMPLETE_FORM_WORKFLOW:
                answerView = new CompleteFormWorkflowAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.ITEM_SUB_ITEM_DROP_DOWN:
                answerView = new SpinnerItemSubItemAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.API_CALL_TRIGGER:
                answerView = new ApiCallTriggerAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.ACTUAL_SEVERITY:
                // Both actual and potential severity use the same view class, which tells them
                // apart from the answer itself.
                answerView = new SeverityAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.POTENTIAL_SEVERITY:
                answerView = new SeverityAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.DROP_DOWN_IMPROVED:
                answerView = new DropDownImprovedAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.BUTTON:
                answerView = new SimpleButtonAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.TABLE:
                answerView = new TableAnswerView(this.activity, answer, question, this.bundle);
                break;
            case AnswerType.LINE_BREAK:
                answerView = new LineBreakAnswerView(this.activity, answer, question, this.bundle);
                break;
            default:
                answerView = new UnsupportedAnswerView(this.activity, answer, question, this.bundle);
                break;
        }
        return answerView;
    }

    /**
     * Resets through the on-screen view so widget and value stay in step; answers without a
     * registered view are left untouched.
     */
    private void resetValue(AuditAnswerWrapper answer) {
        AnswerView view = this.views.get(answer);
        if (view != null)
            view.resetValue();
    }

}
