/*
 * Robolectric tests that open the conveyor guarding spot check from the home screen and then work
 * on one of its questions through the question's menu. One test raises a finding and an action,
 * one builds references of every kind in the references dialog, and one attaches a hyperlink. Each
 * test begins with performSpotCheck, which also stores the activity controller so that a later
 * step can recreate the activity. The helpers look up the references dialog and the container
 * fragment again at each step instead of holding on to them. Results are checked both in the
 * database helpers and in the audit bundle of PerformAuditFragment.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.entities.Reference;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.dialogs.ReferencesDialogFragment;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.services.ReferenceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Findings, actions, attachments and references of a question of the audit being performed. */
@RunWith(RobolectricTestRunner.class)
public class AuditQuestionJobsTest extends FindingsAndActionsJobTest {
    /**
     * The visible question text, used to find the question's menu; AUDIT_QUESTION is the id that
     * the saved records are expected to carry.
     */
    private static final String QUESTION = "1.1 Is the work area clean and tidy?";
    private static final String AUDIT_QUESTION = "aq-3-101";
    /**
     * Set on every performSpotCheck call, so the rotation step in the references test recreates
     * the same activity that the test has been driving.
     */
    private ActivityController<HomeActivity> controller;
    /** Logs in, downloads the documents and opens the spot check, the audit whose question the jobs work on. */
    private HomeActivity performSpotCheck() {
        controller = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = controller.get();
        HomeAndListsDriver.downloadDocuments(home);
        AuditsFragment audits = FindingsAndActionsDriver.open(home, HomeScreenItem.AUDITS);
        FindingsAndActionsDriver.clickRow(audits.getView().findViewById(R.id.expandableList), "Conveyor guarding spot check");
        return home;
    }

    @Test
    public void raiseAFindingAndAnActionFromAnAnswer() throws Exception {
        HomeActivity home = performSpotCheck();
        // Choosing Finding from the question's menu starts FindingActivity, and started fetches it
        // from the home activity.
        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.questionMenu(home.getWindow().getDecorView(), QUESTION), R.id.finding);
        FindingActivity finding = FindingsAndActionsDriver.started(home, FindingActivity.class);
        ((EditText) finding.findViewById(R.id.actionTextValue)).setText("Spillage around the feed chute");
        shadowOf(finding).clickMenuItem(R.id.save_finding);
        FindingsAndActionsDriver.settle();
        // get(0) throws when no finding with this text was saved, so a failed save stops the test
        // here before any assert runs.
        Finding raised = FindingHelper.getInstance().queryForEq("NonComplianceText", "Spillage around the feed chute").get(0);
        // The finding carries the question's id and the audit's auditee, even though this test
        // never picks an auditee.
        assertEquals(AUDIT_QUESTION, raised.auditQuestionId);
        assertEquals("a1000000-0000-4000-8000-000000000001", raised.auditeeId);

        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.questionMenu(home.getWindow().getDecorView(), QUESTION), R.id.action);
        EditActionActivity action = FindingsAndActionsDriver.started(home, EditActionActivity.class);
        ((EditText) action.findViewById(R.id.actionTextValue)).setText("Fit a drip tray under the feed chute");
        // Only the responsible person is picked here, while the auditee and question ids are
        // checked below as taken from the audit question.
        action.findViewById(R.id.responsibleRow).performClick();
        FindingsAndActionsDriver.pick("Alice Auditor");
        shadowOf(action).clickMenuItem(R.id.save);
        FindingsAndActionsDriver.settle();
        Action raisedAction = ActionHelper.getInstance().queryForEq("ActionText", "Fit a drip tray under the feed chute").get(0);
        assertEquals(AUDIT_QUESTION, raisedAction.auditQuestionId);
        assertEquals(Long.valueOf(101), raisedAction.questionId);
        assertEquals("a1000000-0000-4000-8000-000000000001", raisedAction.auditeeId);
    }

    @Test
    public void referToAnActionAFindingAnObligationAndADocumentAndToANewActionAndFinding() throws Exception {
        HomeActivity home = performSpotCheck();
        // The audit fragment is captured before any picker or dialog opens, and its bundle is read
        // at the end.
        PerformAuditFragment audit = (PerformAuditFragment) home.getSupportFragmentManager().findFragmentById(R.id.container);
        select(home, "Select Task");
        // Each pick list is read from whichever fragment the container holds at that moment, so
        // fragment(home) is called again for every list.
        FindingsAndActionsDriver.clickRow(fragment(home).getView().findViewById(R.id.expandableList), "Repair the damaged guard");
        select(home, "Select Issue");
        FindingsAndActionsDriver.clickRow(fragment(home).getView().findViewById(R.id.findingsList), "Oil spill next to the crusher feed");
        select(home, "Select Obligation");
        FindingsAndActionsDriver.clickChild(fragment(home).getView().findViewById(R.id.obligationList), "Keep noise exposure below 85 dB(A)");
        select(home, "Select Document");
        // A document takes two clicks: first the Safety row, then the document inside it.
        FindingsAndActionsDriver.clickRow(fragment(home).getView().findViewById(R.id.documentsList), "Safety");
        FindingsAndActionsDriver.clickRow(fragment(home).getView().findViewById(R.id.documentsList), "Site safety manual");

        // Create offers a choice of Create Task or Create Issue, and each choice starts its own
        // editing activity.
        references(home).findViewById(R.id.createButton).performClick();
        FindingsAndActionsDriver.pick("Create Task");
        EditActionActivity action = FindingsAndActionsDriver.started(home, EditActionActivity.class);
        ((EditText) action.findViewById(R.id.actionTextValue)).setText("Sweep the conveyor walkway");
        action.findViewById(R.id.auditeeRow).performClick();
        FindingsAndActionsDriver.pick("Crusher Plant");
        action.findViewById(R.id.responsibleRow).performClick();
        FindingsAndActionsDriver.pick("Alice Auditor");
        shadowOf(action).clickMenuItem(R.id.save);
        FindingsAndActionsDriver.settle();
        // The saved action's result is passed back to home before the dialog is used again for the
        // issue.
        FindingsAndActionsDriver.result(home, action);
        references(home).findViewById(R.id.createButton).performClick();
        FindingsAndActionsDriver.pick("Create Issue");
        FindingActivity finding = FindingsAndActionsDriver.started(home, FindingActivity.class);
        finding.findViewById(R.id.auditeeRow).performClick();
        FindingsAndActionsDriver.pick("Crusher Plant");
        ((EditText) finding.findViewById(R.id.actionTextValue)).setText("Walkway blocked by spillage");
        shadowOf(finding).clickMenuItem(R.id.save_finding);
        FindingsAndActionsDriver.settle();
        FindingsAndActionsDriver.result(home, finding);

        // Expected order: the four selected items in the order they were chosen, then the created
        // action and the created finding. The action appears under its full text, which is longer
        // than the row text clicked.
        assertEquals("[Repair the damaged guard on conveyor 3, Oil spill next to the crusher feed, "
                + "Keep noise exposure below 85 dB(A), Site safety manual, Sweep the conveyor walkway, Walkway blocked by spillage]",
                texts(audit.getAuditBundle().getReferencesByAuditQuestionId(AUDIT_QUESTION, true)).toString());
        // The open dialog's list shows the same six references as the bundle.
        assertEquals("the dialog lists them", 6, ((ListView) references(home).findViewById(R.id.referencesList)).getAdapter().getCount());

        // a rotation recreates the dialog, which lists the question's references again
        controller.recreate();
        FindingsAndActionsDriver.settle();
        // After recreate, the earlier home and dialog objects belong to the old activity, so the
        // dialog is found by tag in the new one from controller.get().
        ReferencesDialogFragment turned = (ReferencesDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(ReferencesDialogFragment.TAG);
        assertEquals(6, ((ListView) turned.getDialog().findViewById(R.id.referencesList)).getAdapter().getCount());
    }

    @Test
    public void attachAHyperlinkToAnAuditQuestion() throws Exception {
        HomeActivity home = performSpotCheck();
        // This cast holds only while the container still shows PerformAuditFragment, which is the
        // case right after the spot check opens.
        PerformAuditFragment audit = (PerformAuditFragment) fragment(home);
        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.questionMenu(home.getWindow().getDecorView(), QUESTION), R.id.attach);
        AttachmentsActivity attachments = FindingsAndActionsDriver.started(home, AttachmentsActivity.class);
        // The link button opens a dialog; top() returns it so its title and link fields can be
        // filled before the positive button is pressed.
        attachments.findViewById(R.id.link).performClick();
        FindingsAndActionsDriver.settle();
        ((EditText) FindingsAndActionsDriver.top().findViewById(R.id.title)).setText("Housekeeping standard");
        ((EditText) FindingsAndActionsDriver.top().findViewById(R.id.link)).setText("https://www.example.org/Housekeeping");
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        // Backing out of the attachments screen is what produces the result that is then handed to
        // home.
        attachments.onBackPressed();
        FindingsAndActionsDriver.result(home, attachments);

        List<AuditHyperlink> links = AuditHyperlinkHelper.getInstance().getByAuditQuestionId(AUDIT_QUESTION);
        assertEquals(1, links.size());
        assertEquals("https://www.example.org/Housekeeping", links.get(0).hyperlink);
        // iterator().next() takes the first set of added hyperlink ids and throws if the map is
        // empty; the new link's id must be in that set.
        assertTrue("the audit has unsaved changes to ask about", audit.getAuditBundle().getAddedHyperlinkIds().values().iterator().next().contains(links.get(0).getHyperlinkId()));
    }

    /** Opens the question's references, taps Select and chooses the kind of thing to refer to. */
    private static void select(HomeActivity home, String kind) {
        references(home).findViewById(R.id.selectButton).performClick();
        FindingsAndActionsDriver.pick(kind);
    }

    /** The references dialog of the question, opened from its menu when not showing. */
    private static View references(HomeActivity home) {
        ReferencesDialogFragment showing = (ReferencesDialogFragment) home.getSupportFragmentManager().findFragmentByTag(ReferencesDialogFragment.TAG);
        // The menu is used only when the dialog is missing or hidden, so repeated calls reuse the
        // open dialog instead of opening a second one.
        if (showing == null || !showing.getDialog().isShowing()) {
            FindingsAndActionsDriver.choose(FindingsAndActionsDriver.questionMenu(home.getWindow().getDecorView(), QUESTION), R.id.referencesMenuItem);
        }
        // Returns the decor view of whatever dialog is on top, which is expected to be the
        // references dialog.
        return FindingsAndActionsDriver.top().getWindow().getDecorView();
    }

    /**
     * Returns whichever fragment is in the container right now, which can be a picker rather than
     * the audit.
     */
    private static Fragment fragment(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Turns references into their display text via ReferenceService, so that both order and
     * content can be compared as a single string.
     */
    private static List<String> texts(List<Reference> references) {
        List<String> texts = new ArrayList<>();
        for (Reference reference : references) {
            texts.add(ReferenceService.getReferenceText(reference));
        }
        return texts;
    }
}
