/*
 * Shows the references attached to one audit question in an AuditBundle, and lets the user remove
 * them, link existing findings, actions, documents or obligations, or create a new action or
 * finding to link. Existing items are picked in full-screen picker fragments. Before each picker
 * opens, a one-shot listener is placed on HomeActivity, and that listener appends the new
 * Reference to the question's reference list. New items come back through onActivityResult, which
 * appends the Reference and refreshes the list. Mode decides behaviour: READONLY hides every
 * editing control, and JUMP_TO_SELECT (through run) opens a picker directly with no dialog. The
 * adapter reads the list again from the bundle on every refresh.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.ModuleAccessibility;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.androidv17.database.types.ReferenceTypeCode;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.DocumentsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.EditFindingFragment;
import com.quaritra.compliance.androidv17.gui.fragments.FindingsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.ObligationFragment;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.interfaces.OnActionPickedListener;
import com.quaritra.compliance.androidv17.interfaces.OnDocumentPickedListener;
import com.quaritra.compliance.androidv17.interfaces.OnFindingPickedListener;
import com.quaritra.compliance.androidv17.interfaces.OnObligationPickedListener;
import com.quaritra.compliance.androidv17.services.ReferenceService;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ReferencesDialogFragment extends DialogFragment {
    /**
     * DEFAULT unless show() or run() sets another mode; onCreate reads it back from the arguments
     * when the dialog is recreated.
     */
    private Mode mode = Mode.DEFAULT;
    /**
     * References are read from this bundle, and new ones are appended to the list it returns for
     * auditQuestionId.
     */
    private AuditBundle auditBundle;
    private String auditQuestionId;
    /**
     * Set only by run(); jumpToSelect receives the type as a parameter rather than reading this
     * field.
     */
    private ReferenceTypeCode preselectedReferenceType;

    public static final String TAG = ReferencesDialogFragment.class.getSimpleName();
    private static final String AUDIT_QUESTION_ID = "audit_question_id";
    private static final String MODE = "mode";

    /**
     * Null until ButterKnife.bind runs in onCreateDialog.
     */
    @BindView(R.id.referencesList) ListView list;

    private ReferencesAdapter referencesAdapter;
    private Resources resources;

    private FragmentActivity activity;
    private FragmentManager fragmentManager;
    /**
     * The inflated dialog layout; switchButtons looks up the select and create buttons in it.
     */
    View root;

    /**
     * State is assigned straight onto the instance; the question id and mode also go into the
     * arguments, for a recreated dialog. activity, fragmentManager and resources are filled in
     * later by onCreateDialog.
     */
    public static void show(AuditBundle auditBundle, FragmentManager fragmentManager, String auditQuestionId, Mode mode) {
        ReferencesDialogFragment f = new ReferencesDialogFragment();
        f.auditBundle = auditBundle;
        f.auditQuestionId = auditQuestionId;
        f.mode = mode;
        Bundle arguments = new Bundle();
        arguments.putString(AUDIT_QUESTION_ID, auditQuestionId);
        arguments.putSerializable(MODE, mode);
        f.setArguments(arguments);

        f.show(fragmentManager, TAG);
    }

    /**
     * A dialog that the fragment manager recreates (after a rotation, say) did not pass through
     * show(): it reads its question id and mode from its arguments and takes the bundle of the
     * audit screen in the same manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (auditBundle == null) {
            auditQuestionId = requireArguments().getString(AUDIT_QUESTION_ID);
            mode = (Mode) requireArguments().getSerializable(MODE);
            // The parent fragment manager must hold a PerformAuditFragment under its TAG;
            // otherwise findFragmentByTag returns null and this line throws NullPointerException.
            auditBundle = ((PerformAuditFragment) getParentFragmentManager().findFragmentByTag(PerformAuditFragment.TAG)).getAuditBundle();
        }
    }

    /**
     * Fills an instance the same way show() does, but only JUMP_TO_SELECT leads to anything on
     * screen: it opens the picker for preselectedReferenceType at once.
     */
    public static void run(AuditBundle auditBundle, FragmentActivity activity, String auditQuestionId, Mode mode, ReferenceTypeCode preselectedReferenceType) {
        ReferencesDialogFragment f = new ReferencesDialogFragment();
        f.preselectedReferenceType = preselectedReferenceType;
        f.auditBundle = auditBundle;
        f.auditQuestionId = auditQuestionId;
        f.mode = mode;
        f.activity = activity;
        f.fragmentManager = activity.getSupportFragmentManager();
        f.resources = activity.getResources();

        if (mode == Mode.JUMP_TO_SELECT)
        {
            jumpToSelect(activity, preselectedReferenceType, auditBundle, auditQuestionId);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Taken here because the show() path never sets these fields; requireActivity throws if
        // the fragment is not attached.
        activity = requireActivity();
        fragmentManager = activity.getSupportFragmentManager();
        resources = activity.getResources();

        // getting root
        root = LayoutInflater.from(this.activity)
                .inflate(R.layout.dialog_references, null, true);

        AlertDialog alertDialog =
                new AlertDialog.Builder(activity)
                        .setTitle(new CustomNameFormatter(activity.getResources()).formatPlural(R.string.performAuditScreenReferences,
                                CustomNames.REFERENCE))
                        .setView(root)
                        .create();

        // Has to run before setAdapter because it assigns list and wires the cancel, select and
        // create click handlers.
        ButterKnife.bind(this, root);

        // The constructor reads the references straight away, so auditBundle and auditQuestionId
        // must already be set, as show() or onCreate ensures.
        referencesAdapter = new ReferencesAdapter();
        list.setAdapter(referencesAdapter);

        // Must come after root is inflated, because it looks up the buttons inside root.
        switchButtons();

        return alertDialog;
    }

    private void switchButtons() {
        if (mode == Mode.READONLY) {
            root.findViewById(R.id.selectButton).setVisibility(View.GONE);
            root.findViewById(R.id.createButton).setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.cancelButton)
    void onCancelButtonClicked() {
        dismiss();
    }

    @OnClick(R.id.selectButton)
    void onSelectButtonClicked() {
        // This check still applies even though READONLY already hides the button.
        if (mode == Mode.READONLY) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        ModuleAccessibility moduleAccessibility = ModuleAccessibilityHelper.getInstance().get();
        final List<String> listItems = new ArrayList<>();

        // The menu entries depend on company settings and module visibility. For example, with
        // findings and actions referable, the actions tab shown, and documents and obligations
        // hidden, the menu holds two entries: finding, then action.
        final Company company = CmoApplication.getInstance().getCompany();

        if (company.isReferenceHazard) {
            listItems.add(resources.getString(R.string.commonSelect, CustomNames.FINDING.toString()));
        }
        if (company.isReferenceAction && moduleAccessibility.isShowActionsTab) {
            listItems.add(resources.getString(R.string.commonSelect, CustomNames.ACTION.toString()));
        }
        if (moduleAccessibility.isShowDocuments) {
            listItems.add(resources.getString(R.string.commonSelect, CustomNames.DOCUMENT.toString()));
        }
        if (company.isReferenceObligation && moduleAccessibility.isShowObligation) {
            listItems.add(resources.getString(R.string.commonSelect, CustomNames.OBLIGATION.toString()));
        }

        // setItems takes an array, so the labels are copied into one of matching size.
        CharSequence[] cs = new CharSequence[listItems.size()];

        for (int i = 0; i < listItems.size(); i++) {
            cs[i] = listItems.get(i);
        }

        alert
            .setTitle(R.string.selectReferenceDialogTitle)
            .setItems(cs,(dialog, which) -> {
                // The tapped entry is matched by its label, not its index, because index positions
                // shift with which entries were added. Each branch opens the picker and then
                // closes this dialog.
                if (listItems.get(which).equals(resources.getString(R.string.commonSelect, CustomNames.ACTION.toString()))) {
                    showActionsFragment(activity, auditBundle, auditQuestionId);
                    dismiss();
                } else if (listItems.get(which).equals(resources.getString(R.string.commonSelect, CustomNames.FINDING.toString()))) {
                    showFindingsFragment(activity, auditBundle, auditQuestionId);
                    dismiss();
                } else if (listItems.get(which).equals(resources.getString(R.string.commonSelect, CustomNames.DOCUMENT.toString()))) {
                    showDocumentsFragment(activity, auditBundle, auditQuestionId);
                    dismiss();
                } else if (listItems.get(which).equals(resources.getString(R.string.commonSelect, CustomNames.OBLIGATION.toString()))) {
                    showObligationFragment(activity, auditBundle, auditQuestionId);
                    dismiss();
                }
                else {
                    Timber.e("onClick: clicked not supported entity to create");
                }
            }).show();
    }

    /**
     * There is no dialog on this path, so nothing is dismissed. A null type, or any type other
     * than document, action or finding (obligation included), is only logged.
     */
    private static void jumpToSelect(FragmentActivity activity, ReferenceTypeCode preselectedReferenceType, AuditBundle auditBundle, String auditQuestionId) {
        if (preselectedReferenceType == null) {
            Timber.e("jumpToSelect: type not selected");
            return;
        }

        if (preselectedReferenceType == ReferenceTypeCode.DOCUMENT) {
            showDocumentsFragment(activity, auditBundle, auditQuestionId);
        } else if (preselectedReferenceType == ReferenceTypeCode.ACTION) {
            showActionsFragment(activity, auditBundle, auditQuestionId);
        } else if (preselectedReferenceType == ReferenceTypeCode.FINDING) {
            showFindingsFragment(activity, auditBundle, auditQuestionId);
        }
        else {
            Timber.e("jumpToSelect: unsupported reference type");
            return;
        }
    }

    private static void showDocumentsFragment(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        DocumentsFragment df =
                DocumentsFragment
                        .prepareFragmentForSelectReference(
                                activity.getResources().getString(R.string.selectDocumentToReferTitle),
                                auditBundle,
                                auditQuestionId);

        // Adding to the back stack lets Back return from the picker to the screen beneath.
        Fragments.replaceAddingToBackStack(activity.getSupportFragmentManager(),
                                   R.id.container,
                                   df,
                                   DocumentsFragment.TAG);
        leaveDocumentPickedListener(activity, auditBundle, auditQuestionId);
    }

    private static void leaveDocumentPickedListener(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        // The activity must be a HomeActivity, or this cast throws ClassCastException. The target
        // list is fetched now and captured by the listener.
        HomeActivity act = (HomeActivity)activity;
        List<Reference> dest = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        // For example, picking document id "D1" appends createQuestionToDocument(auditQuestionId,
        // "D1"). The listener then clears itself, so later picks made outside this flow add
        // nothing.
        act.documentPickedListener = documentId -> {
            Reference reference = ReferenceService.createQuestionToDocument(auditQuestionId, documentId);
            dest.add(reference);
            act.documentPickedListener = null;
        };
    }

    private static void showObligationFragment(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        ObligationFragment obligationFragment =
                ObligationFragment
                        .prepareFragmentForSelectReference(
                                activity.getResources().getString(R.string.selectObligationToReferTitle),
                                auditBundle,
                                auditQuestionId);

        Fragments.replaceAddingToBackStack(activity.getSupportFragmentManager(),
                R.id.container, obligationFragment, ObligationFragment.class.getSimpleName());
        leaveObligationPickedListener(activity, auditBundle, auditQuestionId);
    }

    private static void leaveObligationPickedListener(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        HomeActivity act = (HomeActivity)activity;
        List<Reference> dest = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        // Works like the document listener: it appends one question-to-obligation Reference and
        // then resets the field to null.
        act.obligationPickedListener = obligationId -> {
            Reference reference = ReferenceService.createQuestionToObligation(auditQuestionId, obligationId);
            dest.add(reference);
            act.obligationPickedListener = null;
        };
    }

    private static void showFindingsFragment(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        FindingsFragment findingsFragment =
                FindingsFragment
                        .prepareFragmentForSelectReference(
                                activity.getResources().getString(R.string.selectFindingToReferTitle),
                                auditBundle,
                                auditQuestionId);

        Fragments.replaceAddingToBackStack(activity.getSupportFragmentManager(),
                                R.id.container,
                                findingsFragment,
                                FindingsFragment.TAG);
        leaveFindingPickedListener(activity, auditBundle, auditQuestionId);
    }

    private static void leaveFindingPickedListener(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        HomeActivity act = (HomeActivity)activity;
        List<Reference> dest = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        // Appends one question-to-finding Reference for the picked id, then removes itself from
        // the activity.
        act.findingPickedListener = findingId -> {
            Reference reference = ReferenceService.createQuestionToFinding(auditQuestionId, findingId);
            dest.add(reference);
            act.findingPickedListener = null;
        };
    }

    private static void showActionsFragment(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        ActionsFragment af = ActionsFragment
                                .prepareFragmentForSelectReference(
                                        activity.getResources().getString(R.string.selectActionToReferTitle),
                                        auditBundle,
                                        auditQuestionId);

        Fragments.replaceAddingToBackStack(activity.getSupportFragmentManager(),
                                R.id.container,
                                af,
                                ActionsFragment.TAG);
        leaveActionPickedListener(activity, auditBundle, auditQuestionId);
    }

    private static void leaveActionPickedListener(FragmentActivity activity, AuditBundle auditBundle, String auditQuestionId) {
        HomeActivity act = (HomeActivity)activity;
        List<Reference> dest = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
        // Appends one question-to-action Reference for the picked id, then removes itself from the
        // activity.
        act.actionPickedListener = actionId -> {
            Reference reference = ReferenceService.createQuestionToAction(auditQuestionId, actionId);
            dest.add(reference);
            act.actionPickedListener = null;
        };
    }

    @OnClick(R.id.createButton)
    void onCreateButtonClicked() {
        if (mode == Mode.READONLY) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        // The entry order is fixed, and the click handler depends on it: index 0 is action and
        // index 1 is finding.
        CharSequence[] cs = {
            resources.getString(R.string.commonCreate, CustomNames.ACTION.toString()),
            resources.getString(R.string.commonCreate, CustomNames.FINDING.toString()),
        };


        alert
                .setTitle(R.string.createReferenceDialogTitle)
                .setItems(cs,(dialog, which) -> {
                    if (which == 0) {
                        EditActionActivity.Builder actionForm = new EditActionActivity.Builder();
                        // Started from the fragment, so the result is delivered to this fragment's
                        // onActivityResult with CREATE_ACTION_TO_REFER.
                        startActivityForResult(actionForm.setNew(true)
                                .buildIntent(activity), RequestCodes.CREATE_ACTION_TO_REFER);
                    }
                    else if (which == 1) {
                        // A user without AllowCreateFinding gets a toast, and no activity is
                        // started.
                        if (CmoApplication.getInstance().getLoggedInUser().isAllowTo("AllowCreateFinding")) {
                            // A static flag read by the finding form; it must be set before the
                            // activity starts.
                            EditFindingFragment.isNew = true;
                            FindingActivity.Builder findingForm = new FindingActivity.Builder();
                            startActivityForResult(findingForm.buildIntent(activity), RequestCodes.CREATE_FINDING_TO_REFER);
                        }
                        else {
                            Toast.makeText(activity, activity.getString(R.string.cannotCreateFinding, CustomNames.FINDING), Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Timber.e("onClick: clicked not supported entity to create");
                    }
                }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RequestCodes.CREATE_ACTION_TO_REFER == requestCode) {
            // A cancelled or failed result returns here without linking anything, and also skips
            // the super call at the end.
            if (Activity.RESULT_OK != resultCode) {
                return;
            }

            String actionId = data.getStringExtra("com.quaritra.compliance.androidv17.intent.extra.RESULT_ACTION_ID");
            if (Strings.isNullOrEmpty(actionId)) {
                // An OK result with no action id throws, so the result intent must carry
                // RESULT_ACTION_ID.
                throw new NullPointerException("actionId");
            }

            Reference reference = ReferenceService.createQuestionToAction(auditQuestionId, actionId);
            List<Reference> referencesList = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
            referencesList.add(reference);
            // The overridden notifyDataSetChanged reads the list again from the bundle before the
            // ListView redraws.
            referencesAdapter.notifyDataSetChanged();
        }
        else if (RequestCodes.CREATE_FINDING_TO_REFER == requestCode) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }

            String findingId = data.getStringExtra("com.quaritra.compliance.androidv17.intent.extra.RESULT_FINDING_ID");
            if (Strings.isNullOrEmpty(findingId)) {
                // An OK result must carry a non-empty RESULT_FINDING_ID; otherwise this throws.
                throw new NullPointerException("findingId");
            }

            Reference reference = ReferenceService.createQuestionToFinding(auditQuestionId, findingId);
            List<Reference> referencesList = auditBundle.getReferencesByAuditQuestionId(auditQuestionId, true);
            referencesList.add(reference);
            referencesAdapter.notifyDataSetChanged();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sent through the arguments with putSerializable; the ids 0 to 2 are available through getId.
     */
    public enum Mode {
        DEFAULT(0),
        READONLY(1),
        JUMP_TO_SELECT(2);

        private int id;

        Mode(int id) {
            this.id = id;
        }
        public int getId() {
            return id;
        }
    }

    private class ReferencesAdapter extends BaseAdapter {
        private List<Reference> filteredReferences;

        public ReferencesAdapter() {
            refresh();
        }

        /**
         * Reads the list again before notifying, so getCount and getView see references added or
         * deleted since the last refresh.
         */
        @Override
        public void notifyDataSetChanged() {
            refresh();
            super.notifyDataSetChanged();
        }

        private void refresh() {
            filteredReferences = auditBundle.getReferencesByAuditQuestionID(auditQuestionId, true);
        }

        @Override
        public int getCount() {
            return filteredReferences.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredReferences.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so an id names a row, not a particular reference.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, and every field and listener is set again below.
            if (null == convertView) {
                convertView = LayoutInflater.from(ReferencesDialogFragment.this.activity)
                        .inflate(R.layout.reference_item, parent, false);
            }

            fillReferenceView(convertView, filteredReferences.get(position));

            return convertView;
        }

        private void fillReferenceView(View parent, Reference reference) {
            TextView referenceText = parent.findViewById(R.id.referenceText);
            referenceText.setText(ReferenceService.getReferenceText(reference));

            ImageView referenceIcon = parent.findViewById(R.id.referenceItemIcon);
            referenceIcon.setImageResource(ReferenceService.getReferenceIconResource(reference));


            // Tapping the icon or the text opens the referenced item, using the listener
            // ReferenceService supplies for this reference.
            View.OnClickListener onExistingReferenceClick = ReferenceService.getExistingReferenceClickListener(reference, activity);
            referenceIcon.setOnClickListener(onExistingReferenceClick);
            referenceText.setOnClickListener(onExistingReferenceClick);

            ImageButton referenceRemoveBtn = parent.findViewById(R.id.referenceRemoveItemButton);
            // READONLY hides the remove button and sets no click handler on it.
            if (mode == Mode.READONLY) {
                referenceRemoveBtn.setVisibility(View.GONE);
            }
            else {
                referenceRemoveBtn.setOnClickListener(button -> {
                    String referenceDialogTitle = requireContext().getString(R.string.referenceDialogTitle);
                    // drop the trailing plural 's'
                    if (referenceDialogTitle.charAt(referenceDialogTitle.length() - 1) == 's') {
                        referenceDialogTitle = referenceDialogTitle.substring(0, referenceDialogTitle.length() - 1);
                    }
                    // For example, a resource value of "References" is trimmed to "Reference" and
                    // then used in both the title and the message.
                    String title = activity.getString(R.string.delete) + " " + referenceDialogTitle;
                    String message = activity.getString(R.string.delete_message) + " " + referenceDialogTitle + "?";
                    new AlertDialogs().showDeleteAlertDialog(
                            title,
                            message,
                            activity, (dialog, which) -> {
                                // Only the positive button deletes; after that the list is read
                                // again so the row disappears.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ReferenceService.deleteReference(reference);
                                    notifyDataSetChanged();
                                }
                            });
                });
            }
        }
    }
}
