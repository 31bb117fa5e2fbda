/*
 * Robolectric test of comments on a finding and on an action, built on FindingsAndActionsJobTest.
 * It opens a finding from the findings list, adds a comment, recreates the comments screen and
 * goes back, then checks the count shown on the finding and the note stored for it. It then opens
 * an action, edits an existing comment, adds a new one and checks the stored count, the edited
 * text and the edited flag. The add helper types the text, taps add and settles.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ActionComments;
import com.quaritra.compliance.androidv17.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCommentsHelper;
import com.quaritra.compliance.androidv17.gui.activities.CommentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.FindingsFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest extends FindingsAndActionsJobTest {
    /**
     * The ids of the finding and action whose comments are read back from the store.
     */
    private static final String OIL_SPILL = "f1000000-0000-4000-8000-000000000001";
    private static final String REPAIR = "c1000000-0000-4000-8000-000000000001";

    @Test
    public void commentOnAFindingAndAddAndEditCommentsOfAnAction() throws Exception {
        HomeActivity home = FindingsAndActionsDriver.logIn(server).get();
        FindingsFragment findings = FindingsAndActionsDriver.open(home, HomeScreenItem.FINDINGS);
        FindingsAndActionsDriver.clickRow(findings.getView().findViewById(R.id.findingsList), "Oil spill next to the crusher feed");
        FindingActivity finding = FindingsAndActionsDriver.started(home, FindingActivity.class);
        finding.findViewById(R.id.commentsButton).performClick();
        // The comments screen is built from the intent the finding started and taken through
        // setup, so it is created, started and resumed.
        ActivityController<CommentsActivity> screen = Robolectric.buildActivity(CommentsActivity.class, FindingsAndActionsDriver.next(finding)).setup();
        add(screen.get(), "Absorbent spread, source not found yet");
        // a rotation before leaving keeps the added comment's result
        CommentsActivity comments = screen.recreate().get();
        // Going back from the recreated screen delivers its result, which result hands to the
        // finding.
        comments.onBackPressed();
        FindingsAndActionsDriver.result(finding, comments);
        // One added comment shows as "1 comment" in the singular.
        assertEquals("1 comment", ((TextView) finding.findViewById(R.id.commentsValue)).getText().toString());
        assertEquals("Absorbent spread, source not found yet", FindingCommentsHelper.getInstance().getByFindingId(OIL_SPILL).get(0).note);

        ActionsFragment actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        FindingsAndActionsDriver.clickRow(actions.getView().findViewById(R.id.expandableList), "Repair the damaged guard");
        EditActionActivity action = FindingsAndActionsDriver.started(home, EditActionActivity.class);
        action.findViewById(R.id.commentsAction).performClick();
        comments = FindingsAndActionsDriver.started(action, CommentsActivity.class);
        ListView list = comments.findViewById(android.R.id.list);
        // Tapping edit on "Parts ordered." makes the next add rewrite that comment instead of
        // adding a row.
        FindingsAndActionsDriver.row(list, "Parts ordered.").findViewById(R.id.llEdit).performClick();
        add(comments, "Parts ordered, due Monday");
        add(comments, "Fitter booked");
        comments.onBackPressed();
        FindingsAndActionsDriver.result(action, comments);

        // Two comments are stored: the edited one and "Fitter booked", which was added as a new
        // row.
        assertEquals(2, ActionHistoryCommentsHelper.getInstance().getCount(REPAIR));
        ActionComments edited = ActionHistoryCommentsHelper.getInstance().queryForId("cm-1");
        assertEquals("Parts ordered, due Monday", edited.note);
        // An edited comment keeps its id "cm-1" and is flagged as edited.
        assertTrue(edited.isEdited);
    }

    /**
     * Types the text and taps add, then settles so the comment is saved before the next step.
     */
    private static void add(CommentsActivity comments, String text) {
        ((EditText) comments.findViewById(R.id.commentText)).setText(text);
        comments.findViewById(R.id.addComment).performClick();
        FindingsAndActionsDriver.settle();
    }
}
