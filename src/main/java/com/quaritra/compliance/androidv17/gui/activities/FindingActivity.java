/*
 * Opens one finding for creation or editing. onCreate puts an EditFindingFragment on the back
 * stack, then readExtras either loads the finding named in the Intent or makes a new one, and
 * fills dataBundle with the related group, auditee, audit, audit question and template records.
 * The public fields are the state built here for the rest of the screen to use. Builder writes the
 * Intent extras that readExtras reads. The activity finishes when its back stack becomes empty.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.QSection;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.entities.Question;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingConfidentialUserHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QTemplateHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.androidv17.gui.fragments.EditFindingFragment;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for back stack changes so it can close itself once the edit fragment is popped.
 */
public class FindingActivity extends FragmentActivity implements ChainedAdapters.OnAdaptersUpdatedListener, FragmentManager.OnBackStackChangedListener {

    public static final String TAG = FindingActivity.class.getSimpleName();
    public static final String RESULT_FINDING_ID = "com.quaritra.compliance.androidv17.intent.extra.RESULT_FINDING_ID";
    /**
     * Extra keys written by Builder.buildIntent and read in readExtras. Category, question and
     * group ids travel as long values and the other ids as strings.
     */
    public static final String EXTRA_AUDIT_QUESTION_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_QUESTION_ID";
    public static final String EXTRA_AUDIT_UNIQUE_QTEMPLATE_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_UNIQUE_QTEMPLATE_ID";
    public static final String EXTRA_FINDING_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_FINDING_ID";
    public static final String EXTRA_FINDING_CATEGORY_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_FINDING_CATEGORY_ID";
    public static final String EXTRA_AUDIT_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDIT_ID";

    public static final String EXTRA_FROM_AUDIT = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_FROM_AUDIT";
    public static final String EXTRA_QUESTION_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_QUESTION_ID";
    public static final String EXTRA_GROUP_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_GROUP_ID";
    public static final String EXTRA_AUDITEE_ID = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_AUDITEE_ID";

    /**
     * Builder never sets this key, and readExtras treats it as false when it is absent.
     */
    public static final String EXTRA_READONLY = "com.quaritra.compliance.androidv17.intent.extra.EXTRA_READONLY";

    /**
     * Holds all the data provided to the view via the intent
     */
    public DataBundle dataBundle;

    /**
     * True if the finding belongs to an audit question or an audit.
     */
    public boolean isAuditFinding;

    /**
     * Set by readExtras, either loaded through EXTRA_FINDING_ID or newly created and owned by the
     * logged-in user.
     */
    public Finding finding;

    /**
     * Copied from EXTRA_READONLY; defaults to false.
     */
    public boolean isReadOnly;

    /**
     * Users linked to this finding through its FindingConfidentialUser records.
     */
    public List<User> confidentialUsers;

    public List<CustomFieldItem> customFieldItemsForAllFindings;

    public CustomFieldsInflater customFieldsInflater;
    /**
     * Resolved when the activity object is constructed, through the application's context rather
     * than this activity's, so it is ready before onCreate.
     */
    public int blueTextColor = ContextCompat.getColor(CmoApplication.getInstance().getBaseContext(), R.color.text_highlighted);
    public RiskMatrix.CellInfo intrinsicCell, residualCell, targetCell;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finding);

        final EditFindingFragment editFragment = new EditFindingFragment();

        // Registered before the commit so that the back stack change caused by popping the
        // fragment reaches onBackStackChanged.
        getSupportFragmentManager().addOnBackStackChangedListener(this);

        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.edit_finding_wrapper, editFragment);
        // Putting the fragment on the back stack makes Back pop it first, which drops the count to
        // zero and finishes the activity.
        ft.addToBackStack(EditFindingFragment.TAG);
        // commit() only schedules the transaction, so readExtras below still fills the fields
        // before the fragment is created.
        ft.commit();

        readExtras();

        Activities.showHome(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the application-wide event bus as it is destroyed.
        CmoApplication.getInstance().getEventBus().unregister(this);
    }

    /**
     * Preselects the organisational unit for a new finding when exactly one Group exists, storing
     * its id on the finding and the Group in dataBundle. With no groups, several groups or a null
     * result, nothing is set.
     */
    private void checkForSingleOrgUnit() {
        List<Group> groups = GroupHelper.getInstance().queryForAll();
        if (groups != null && groups.size() == 1) {
            finding.groupId = groups.get(0).groupId;
            GroupHelper.putObjectToBundle(dataBundle, groups.get(0));
        }
    }

    private void readExtras() {

        // Each call starts from an empty bundle, so records are only present if this pass puts
        // them.
        dataBundle = new DataBundle();

        boolean isCreationOfFinding = true;
        final Intent intent = getIntent();

        // Note that 'auditQuestionId' and 'findingId' would be also set if we already have an audit-finding.
        // First we have to check in the db whether there is already such a finding.
        if (intent.hasExtra(EXTRA_FINDING_ID)) {
            final String findingId = intent.getStringExtra(EXTRA_FINDING_ID);
            finding = FindingHelper.getInstance().queryForId(findingId);
            // An id with no stored record falls back to creation. The new Finding does not take
            // the passed id, and stays without one here.
            isCreationOfFinding = finding == null;
            if (isCreationOfFinding) {
                finding = new Finding();
                // Requires a logged-in user, whose id becomes the owner of the new finding.
                finding.userId = CmoApplication.getInstance().getLoggedInUser().userId;
                checkForSingleOrgUnit();
            }
        } else {
            finding = new Finding();
            finding.userId = CmoApplication.getInstance().getLoggedInUser().userId;
            checkForSingleOrgUnit();
        }

        // Creation only: seed the new finding from the Intent. extractAuditQuestion runs first, so
        // a later EXTRA_QUESTION_ID replaces the template data it put.
        if (isCreationOfFinding) {
            if (intent.hasExtra(EXTRA_AUDIT_QUESTION_ID)) {
                extractAuditQuestion();
            }
            if (intent.hasExtra(EXTRA_QUESTION_ID)) {
                // getLongExtra returns 0 when the value is missing, so 0 is treated as no
                // question; the category below follows the same rule.
                final long questionId = intent.getLongExtra(EXTRA_QUESTION_ID, 0);
                if (questionId != 0) {
                    finding.questionId = questionId;
                    extractTemplateData(questionId);
                }
            }
            if (intent.hasExtra(EXTRA_FINDING_CATEGORY_ID)) {
                final long catId = intent.getLongExtra(EXTRA_FINDING_CATEGORY_ID, 0);
                if (catId != 0) {
                    finding.findingCategoryId = catId;
                }
            }
        } else {
            // Existing finding: reload its group and auditee from the stored ids instead of the
            // Intent.
            if (finding.groupId != null) {
                GroupHelper.putObjectToBundle(dataBundle, GroupHelper.getInstance().getByFinding(finding));
            }
            if (!Strings.isNullOrEmpty(finding.auditeeId)) {
                AuditeeHelper.putObjectToBundle(dataBundle, AuditeeHelper.getInstance().getByFinding(finding));
            }

            // confidentialUsers stays null, not an empty list, when the finding has no
            // confidential-user records.
            final List<FindingConfidentialUser> confidentialFindingUsers = FindingConfidentialUserHelper.getInstance().getByFindingId(finding.findingId);
            if (confidentialFindingUsers != null && !confidentialFindingUsers.isEmpty()) {
                confidentialUsers = new ArrayList<User>();
                for (final FindingConfidentialUser cf : confidentialFindingUsers) {
                    // Users are added in the order the records are returned, one lookup per
                    // record.
                    confidentialUsers.add(UserHelper.getInstance().queryForId(cf.userId));
                }
            }
        }

        // This in not in the creation block above, because we also enter here in case an
        // existing finding is opened in which case 'auditQuestionId' is already set.
        if (finding.auditQuestionId != null || intent.hasExtra(EXTRA_AUDIT_QUESTION_ID)) {
            final String auditQuestionId;
            // The Intent's audit question wins over the stored one and overwrites
            // finding.auditQuestionId.
            if (intent.hasExtra(EXTRA_AUDIT_QUESTION_ID)) {
                auditQuestionId = intent.getStringExtra(EXTRA_AUDIT_QUESTION_ID);
                finding.auditQuestionId = auditQuestionId;
            } else {
                auditQuestionId = finding.auditQuestionId;
            }

            final AuditQuestion question = AuditQuestionHelper.getInstance().queryForId(auditQuestionId);
            // An unknown audit question id leaves the bundle without a question, and the audit
            // step below then depends only on EXTRA_AUDIT_ID.
            if (question != null) {
                AuditQuestionHelper.putObjectToBundle(dataBundle, question);
            }
        }

        // An audit comes either from EXTRA_AUDIT_ID, which takes precedence, or from the bundled
        // audit question's auditId. This may replace the audit that extractAuditQuestion already
        // put.
        if (intent.hasExtra(EXTRA_AUDIT_ID) || AuditQuestionHelper.getObjectFromBundle(dataBundle) != null) {
            if (intent.hasExtra(EXTRA_AUDIT_ID)) {
                final String auditId = intent.getStringExtra(EXTRA_AUDIT_ID);
                AuditHelper.putObjectToBundle(dataBundle, AuditHelper.getInstance().queryForId(auditId));
            } else {
                final String auditId = AuditQuestionHelper.getObjectFromBundle(dataBundle).auditId;
                AuditHelper.putObjectToBundle(dataBundle, AuditHelper.getInstance().queryForId(auditId));
            }
        }

        isReadOnly = intent.getBooleanExtra(EXTRA_READONLY, false);

        // For example, a finding opened with only EXTRA_AUDIT_ID for a stored audit counts as an
        // audit finding, while one opened with only EXTRA_QUESTION_ID does not.
        isAuditFinding = !Strings.isNullOrEmpty(finding.auditQuestionId) || AuditHelper.getObjectFromBundle(dataBundle) != null;

    }

    /**
     * Walks Question to QSection to QTemplate, bundling each one. If the question is not found it
     * returns early and bundles nothing.
     */
    private void extractTemplateData(long questionId) {
        Question question = QuestionHelper.getInstance().queryForId(questionId);
        if (question == null) {
            return;
        }
        QuestionHelper.putObjectToBundle(dataBundle, question);
        QSection qSection = QSectionHelper.getInstance().queryForId(question.qSectionId);
        QSectionHelper.putObjectToBundle(dataBundle, qSection);
        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(qSection.qTemplateId);
        QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);

    }

    /**
     * Called only while creating a finding that has EXTRA_AUDIT_QUESTION_ID. It takes the audit
     * from the question's auditId, or from EXTRA_AUDIT_ID when the question is not found, then
     * bundles the audit's auditee, group and auditee type.
     */
    private void extractAuditQuestion() {
        AuditHelper auditHelper = AuditHelper.getInstance();

        AuditQuestion question;
        Audit audit = null;
        final Intent intent = getIntent();
        String auditId;
        String auditQuestionId;

        auditQuestionId = intent.getStringExtra(EXTRA_AUDIT_QUESTION_ID);
        finding.auditQuestionId = auditQuestionId;
        question = AuditQuestionHelper.getInstance().queryForId(auditQuestionId);

        if (question != null) {
            AuditQuestionHelper.putObjectToBundle(dataBundle, question);
            audit = auditHelper.queryForId(question.auditId);
            // Template data comes from the template question that this audit question refers to.
            extractTemplateData(question.questionId);
        } else if (intent.hasExtra(EXTRA_AUDIT_ID)) {
            auditId = intent.getStringExtra(EXTRA_AUDIT_ID);
            audit = auditHelper.queryForId(auditId);
        }

        // When neither the question nor EXTRA_AUDIT_ID yields an audit, no audit, auditee, group
        // or auditee type is bundled here.
        if (audit != null) {
            AuditHelper.putObjectToBundle(dataBundle, audit);
            AuditeeHelper auditeeHelper = AuditeeHelper.getInstance();
            AuditeeHelper.putObjectToBundle(dataBundle, auditeeHelper.queryForId(audit.auditeeId));
            // The audit's group replaces any group that checkForSingleOrgUnit put in dataBundle,
            // but finding.groupId is left as it was.
            if (audit.groupId != null) {
                GroupHelper.putObjectToBundle(dataBundle, GroupHelper.getInstance().queryForId(audit.groupId));
            }
            if (audit.auditeeTypeId != null) {
                AuditeeTypeHelper.putObjectToBundle(dataBundle, AuditeeTypeHelper.getInstance().queryForId(audit.auditeeTypeId));
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // A count of zero means the edit fragment has been popped, so nothing is left to show.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAdaptersUpdated() {
    }

    /**
     * Collects optional ids for launching FindingActivity. Each setter returns the builder for
     * chaining, and only non-null values become extras.
     */
    public static class Builder {

        private String auditQuestionId;
        private String auditUniqueQTemplateId;
        private String findingId;
        private Long findingCategoryID;
        private String auditId;
        /**
         * Defaults to false, so EXTRA_FROM_AUDIT is written unless setFromAudit(null) is called.
         */
        private Boolean isFromAudit = false;
        private Long questionId;
        private Long groupId;
        private String auditeeId;


        public Builder setAuditQuestionId(String auditQuestionId) {
            this.auditQuestionId = auditQuestionId;
            return this;
        }

        public Builder setQuestionId(Long questionId) {
            this.questionId = questionId;
            return this;
        }

        public Builder setFindingCategoryID(Long findingCategoryID) {
            this.findingCategoryID = findingCategoryID;
            return this;
        }

        public Builder setAuditId(String auditId) {
            this.auditId = auditId;
            return this;
        }

        public Builder setFromAudit(Boolean isFromAudit) {
            this.isFromAudit = isFromAudit;
            return this;
        }

        public Builder setFindingId(String findingId) {
            this.findingId = findingId;
            return this;
        }

        public Builder setGroupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setAuditeeId(String auditeeId) {
            this.auditeeId = auditeeId;
            return this;
        }

        public Builder setAuditUniqueQTemplateId(String auditUniqueQTemplateId) {
            this.auditUniqueQTemplateId = auditUniqueQTemplateId;
            return this;
        }

        /**
         * Throws NullPointerException when no source context is given, because the Intent needs
         * one to target FindingActivity.
         */
        public Intent buildIntent(Context from) {
            if (from == null) {
                throw new NullPointerException("specify intent source (param 'from')");
            }
            Intent intent = new Intent(from, FindingActivity.class);
            if (findingId != null) {
                intent.putExtra(EXTRA_FINDING_ID, findingId);
            }
            if (auditQuestionId != null) {
                intent.putExtra(EXTRA_AUDIT_QUESTION_ID, auditQuestionId);
            }
            if (findingCategoryID != null) {
                // Read back with getLongExtra, where 0 is taken to mean no category.
                intent.putExtra(EXTRA_FINDING_CATEGORY_ID, findingCategoryID);
            }
            if (auditId != null) {
                intent.putExtra(EXTRA_AUDIT_ID, auditId);
            }
            if (isFromAudit != null) {
                intent.putExtra(EXTRA_FROM_AUDIT, isFromAudit);
            }
            if (questionId != null) {
                intent.putExtra(EXTRA_QUESTION_ID, questionId);
            }

            if (groupId != null) {
                intent.putExtra(EXTRA_GROUP_ID, groupId);
            }

            if (auditeeId != null) {
                intent.putExtra(EXTRA_AUDITEE_ID, auditeeId);
            }
            if (auditUniqueQTemplateId != null) {
                intent.putExtra(EXTRA_AUDIT_UNIQUE_QTEMPLATE_ID, auditUniqueQTemplateId);
            }

            return intent;
        }
    }
}
