/*
 * Manages findings attached to audit questions. It deletes them, opens the finding screen or a
 * pick-list, creates and removes findings generated from non-compliance templates when questions
 * and answers change, and reconciles local findings with a list from the server. deleteFinding
 * chooses between removing a row and flagging it deleted by comparing its creation time with the
 * last successful quick sync. Every removal path except the server reconciliation goes through
 * deleteFinding. Reconciliation instead deletes a finding together with its dependent rows in one
 * batch and returns item requests for new or changed findings.
 */
package com.quaritra.compliance.androidv17.services;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AnswerDefaultFinding;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.NonCompliance;
import com.quaritra.compliance.androidv17.database.helpers.AnswerDefaultFindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCommentsHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingConfidentialUserHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.NonComplianceHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.mappers.FindingMap;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.BaseShortModel;
import com.quaritra.compliance.androidv17.dto.findingModule.FindingItemRequest;
import com.quaritra.compliance.androidv17.dto.findingModule.FindingShortModel;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.fragments.EditFindingFragment;
import com.quaritra.compliance.androidv17.sync.SyncType;
import com.google.common.base.Objects;
import com.google.common.collect.Iterables;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

public class FindingService {

    /**
     * Static-only class; the private constructor prevents instances.
     */
    private FindingService() {

    }

    /**
     * A finding created after the last successful quick sync is deleted outright. An older one is
     * kept: it is flagged isDeleted, given a new modifiedDateTime, detached from its question by
     * clearing questionId, then updated in place. For example, with the last quick sync at 10:00,
     * a finding created at 10:05 is deleted and one created at 09:30 is flagged.
     */
    public static void deleteFinding(Finding finding) {
        ApplicationSettings preference = CmoApplication.getSettings();
        FindingHelper findingHelper = FindingHelper.getInstance();

        Date lastQuickSyncTime = preference.getLastSuccessSyncTime(SyncType.QUICK);
        if (finding.createdDateTime.after(lastQuickSyncTime)) {
            findingHelper.delete(finding);
        } else {
            finding.isDeleted = true;
            finding.modifiedDateTime = new Date();
            finding.questionId = null;
            findingHelper.update(finding);
        }
    }

    /**
     * Opens the new-finding screen directly when the question has no findings yet, and otherwise
     * shows a dialog listing them. The builder carries the audit's ids and its template, and it is
     * used only when an existing finding is picked from the dialog.
     */
    public static void showFindings(final AuditQuestion question,
                                    final AuditBundle auditBundle,
                                    final Context activityContext) {
        final List<Finding> findings = FindingHelper.getInstance().select(question);
        FindingActivity.Builder intentBuilder = new FindingActivity.Builder()
                .setAuditId(auditBundle.getAudit().auditId)
                .setFromAudit(true)
                .setGroupId(auditBundle.getAudit().groupId)
                .setAuditeeId(auditBundle.getAudit().auditeeId)
                .setAuditUniqueQTemplateId(String.valueOf(
                        QTemplateHelper.getInstance().queryForId(auditBundle.getAudit().qTemplateId)));

        if (findings.isEmpty()) {
            onNewFindingClicked(question, activityContext);
        } else {
            showFindingsDialog(intentBuilder, activityContext, findings, question);
        }
    }

    private static void onNewFindingClicked(AuditQuestion question, Context activityContext) {
        // The static flag on EditFindingFragment is set before the activity is started; the
        // pick-existing path sets it to false the same way.
        EditFindingFragment.isNew = true;
        activityContext.startActivity(new FindingActivity.Builder()
                .setFromAudit(true)
                .setAuditQuestionId(question.auditQuestionId)
                .setQuestionId(question.questionId)
                .setAuditId(question.auditId)
                .buildIntent(activityContext));
    }

    /**
     * Lists the findings by text. Tapping one opens it when the user has the AllowViewFinding
     * permission and shows a short toast otherwise. New starts a fresh finding, and Cancel just
     * closes the dialog.
     */
    private static void showFindingsDialog(final FindingActivity.Builder intentBuilder,
                                           final Context activityContext,
                                           final List<Finding> findings,
                                           final AuditQuestion question) {

        final CustomNameFormatter customNameFormatter = new CustomNameFormatter(activityContext.getResources());

        new AlertDialog.Builder(activityContext)
                .setTitle(customNameFormatter.format(R.string.performAuditScreenPickAction, CustomNames.FINDING))
                .setAdapter(new FindingsListAdapter(activityContext, findings),
                        (dialog, which) -> {
                    // Permission is checked at tap time, not when the dialog is built.
                    if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowViewFinding")) {
                        EditFindingFragment.isNew = false;
                        // which is the tapped row, and the adapter shows the same list in the same
                        // order, so the index selects the finding that was shown.
                        Finding finding = Iterables.get(findings, which);
                        // The shared builder is changed in place; each tap sets all three ids, so
                        // values from an earlier tap are overwritten.
                        activityContext.startActivity(intentBuilder
                                .setFindingId(finding.findingId)
                                .setAuditQuestionId(finding.auditQuestionId)
                                .setQuestionId(finding.questionId)
                                .buildIntent(activityContext));
                    } else {
                        Toast.makeText(activityContext,
                                activityContext.getString(
                                        R.string.cannotViewFinding, CustomNames.FINDING.toString()),
                                Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.commonNew, (dialog, which) -> {
                    onNewFindingClicked(question, activityContext);
                })
                .show();
    }

    /**
     * Looks up the answer's default finding templates. It first removes the findings those
     * templates produced on this audit question, then recreates them only when
     * needSetDefaultFindings is true. Passing true therefore reapplies the defaults after clearing
     * the earlier ones, and false only clears them. An answer with no default templates changes
     * nothing.
     */
    public static void setAnswerDefaultFinding(boolean needSetDefaultFindings, final AuditQuestion currentAuditQuestion, final long answerId, final Audit audit) {
        FindingHelper findingHelper = FindingHelper.getInstance();
        List<AnswerDefaultFinding> answerDefaultFindings = AnswerDefaultFindingHelper.getInstance().getDefaultFindingByAnswerId(answerId);
        boolean haveDefaultFindings = answerDefaultFindings != null && !answerDefaultFindings.isEmpty();
        if (haveDefaultFindings) {
            removeDefaultFindings(findingHelper, answerDefaultFindings, currentAuditQuestion);
            if (needSetDefaultFindings) {
                setDefaultFindings(findingHelper, currentAuditQuestion, answerDefaultFindings, audit);
            }
        }
    }

    /**
     * Creates one new finding per default, mapped from the question, the NonCompliance looked up
     * by defaultFindingId, and the audit.
     */
    private static void setDefaultFindings(FindingHelper findingHelper, AuditQuestion currentAuditQuestion, List<AnswerDefaultFinding> answerDefaultFindings, Audit audit) {
        for (AnswerDefaultFinding currentAnswerDefaultFinding : answerDefaultFindings) {
            NonCompliance currentNonCompliance = NonComplianceHelper.getInstance().queryForId(currentAnswerDefaultFinding.defaultFindingId);
            findingHelper.create(FindingMap.map(currentAuditQuestion, currentNonCompliance, audit));
        }
    }

    /**
     * Every finding for each template is fetched, then only those on this audit question are
     * deleted; Objects.equal treats two null ids as equal. Deletion goes through deleteFinding, so
     * the created-since-sync rule decides between removing and flagging.
     */
    private static void removeDefaultFindings(FindingHelper findingHelper, List<AnswerDefaultFinding> answerDefaultFindings, AuditQuestion currentAuditQuestion) {
        for (AnswerDefaultFinding answerDefaultFinding : answerDefaultFindings) {
            List<Finding> findingsToRemove = findingHelper.getFindingByNCId(answerDefaultFinding.defaultFindingId);
            for (Finding removingFinding : findingsToRemove) {
                if (Objects.equal(removingFinding.auditQuestionId, currentAuditQuestion.auditQuestionId)) {
                    FindingService.deleteFinding(removingFinding);
                }
            }
        }
    }

    /**
     * Compares server short models with local modified times. An id not held locally is requested.
     * One the server holds with a newer time is deleted locally with its dependent rows and
     * requested. One with an equal or older server time is kept, and local findings absent from
     * the list are deleted. For example, local {A:10, B:20, C:5} against server {A:10, B:25, D:3}
     * deletes B and C and returns requests for B and D.
     */
    public static BaseItemRequest[] filterToUpdateAndCleanStructures(BaseShortModel[] items) {
        Map<String, Date> changedOrNewFindings = new HashMap<String, Date>();

        Map<String, Date> allFindings = FindingHelper.getInstance().getAllFindingsModifiedDateTime();
        // keySet is a view of allFindings, so removing an id here also removes its entry from the
        // map. Each id is looked up before it is removed. A duplicate id later in items therefore
        // finds no date and is requested again, but the result still holds it only once.
        Set<String> itemsInDatabaseToDelete = allFindings.keySet();

        for (BaseShortModel findingShortModel : items) {
            // Every item must be a FindingShortModel, otherwise this cast throws.
            FindingShortModel fsm = (FindingShortModel)findingShortModel;
            Date dateInDatabase = allFindings.get(fsm.findingId);
            if (dateInDatabase == null) {
                changedOrNewFindings.put(fsm.findingId, fsm.modifiedDateTime);
            } else if (dateInDatabase.getTime() < fsm.modifiedDateTime.getTime()) {
                deleteFindingStructure(fsm.findingId);
                changedOrNewFindings.put(fsm.findingId, fsm.modifiedDateTime);
            }
            itemsInDatabaseToDelete.remove(fsm.findingId);
        }
        for (String findingIdToDelete : itemsInDatabaseToDelete) {
            deleteFindingStructure(findingIdToDelete);
        }

        // Request order follows HashMap iteration, not the order of items.
        BaseItemRequest[] requestArray = new BaseItemRequest[changedOrNewFindings.size()];
        int count = 0;
        for (String findingId : changedOrNewFindings.keySet()) {
            requestArray[count] = new FindingItemRequest(findingId);
            count++;
        }
        return requestArray;
    }

    /**
     * Deletes the finding's confidential users, attachments, comments, hyperlinks and custom
     * fields before the finding row itself, all inside one callBatchTasks call. A SQLException is
     * rethrown as an unchecked IllegalStateException, so callers need not declare it.
     */
    private static void deleteFindingStructure(final String findingId) {
        try {
            FindingHelper.getInstance().callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    FindingConfidentialUserHelper.getInstance().deleteByFinding(findingId);
                    FindingAttachmentHelper.getInstance().deleteByFinding(findingId);
                    FindingCommentsHelper.getInstance().deleteByFinding(findingId);
                    FindingHyperlinkHelper.getInstance().deleteByFinding(findingId);
                    FindingCustomFieldHelper.getInstance().deleteByFinding(findingId);
                    FindingHelper.getInstance().deleteById(findingId);

                    return null;
                }
            });
        } catch (SQLException e) {
            throw new IllegalStateException("cannot delete qTemplate", e);
        }
    }

    /**
     * Creates one finding for each auto-raised template of the question's questionId. The audit is
     * reached through the question's section and bundle, so the question must be attached to both.
     * Each mapped finding is forced to be not deleted, not confidential and auto-raised, with no
     * default action text, and is linked to its template through defaultFindingID. Returns true
     * when at least one finding was created.
     */
    public static boolean addAutoRaisedFindingForQuestion(AuditQuestion question) {
        boolean hasAuto = false;
        List<NonCompliance> autoFindings = NonComplianceHelper.getInstance().getAllAutoRaisedForQuestionWithID(question.questionId);
        for (NonCompliance nonCompliance : autoFindings) {
            Finding fnd = FindingMap.map(question, nonCompliance, question.getSection().getBundle().getAudit());
            fnd.isDeleted = false;
            fnd.defaultActionText = null;
            fnd.isConfidential = false;
            fnd.isAutoRaised = true;
            fnd.defaultFindingID = nonCompliance.nonComplianceId;
            FindingHelper.getInstance().create(fnd);
            hasAuto = true;
        }

        return hasAuto;
    }


    /**
     * Same as addAutoRaisedFindingForQuestion, but the templates come from the answer's default
     * auto-raised list, and the question and audit are taken from the answer wrapper.
     */
    public static boolean addDefaultAutoRaiseForAnswer(AuditAnswerWrapper answerWrapper) {
        boolean hasAuto = false;
        List<NonCompliance> autoFindings = NonComplianceHelper.getInstance().getDefaultAutoRaisedForAnswerWithID(answerWrapper.answerId);
        for (NonCompliance nonCompliance : autoFindings) {
            Finding fnd = FindingMap.map(answerWrapper.getQuestion(), nonCompliance, answerWrapper.getQuestion().getSection().getBundle().getAudit());
            fnd.isDeleted = false;
            fnd.defaultActionText = null;
            fnd.isConfidential = false;
            fnd.isAutoRaised = true;
            fnd.defaultFindingID = nonCompliance.nonComplianceId;
            FindingHelper.getInstance().create(fnd);
            hasAuto = true;
        }

        return hasAuto;
    }

    /**
     * Each auto-raised finding on this question goes through deleteFinding, so recent ones are
     * removed and older ones flagged.
     */
    public static void removeAutoRaisedFindingsForQuestion(AuditQuestion question) {
        List<Finding> findings = FindingHelper.getInstance().getAutoRaisedFindingsForQuestion(question.auditQuestionId, question.questionId);
        for (Finding currentFinding : findings) {
            deleteFinding(currentFinding);
        }
    }

    /**
     * Counterpart of addDefaultAutoRaiseForAnswer: selects by answer and audit question and
     * deletes through deleteFinding.
     */
    public static void removeDefaultAutoRaisedFindingsForAnswer(AuditAnswerWrapper answerWrapper) {
        List<Finding> findings = FindingHelper.getInstance().getDefaultAutoRaisedFindingsForAnswer(answerWrapper.answerId, answerWrapper.auditQuestionId);
        for (Finding currentFinding : findings) {
            deleteFinding(currentFinding);
        }
    }

    /**
     * Backs the pick-list dialog with one plain text row per finding, in list order, so a row
     * position indexes straight into findings.
     */
    private static class FindingsListAdapter extends BaseAdapter {

        private final LayoutInflater inflater;
        private final List<Finding> findings;

        private FindingsListAdapter(Context context, List<Finding> findings) {
            inflater = LayoutInflater.from(context);
            this.findings = findings;
        }

        private Finding getItemAtPosition(int pos) {
            return Iterables.get(findings, pos);
        }

        @Override
        public int getCount() {
            return findings.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAtPosition(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from Guava's Objects.hashCode over the finding id, so two findings can
            // share an id; a null id still hashes without error.
            return Objects.hashCode(getItemAtPosition(position).findingId);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused, and a new one is inflated only when none is passed in.
            if (view == null) {
                view = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
            }
            // The root of simple_list_item_1 is a TextView, so the cast holds.
            TextView tv = (TextView)view;
            tv.setText(getItemAtPosition(position).findingText);
            return view;
        }
    }
}
