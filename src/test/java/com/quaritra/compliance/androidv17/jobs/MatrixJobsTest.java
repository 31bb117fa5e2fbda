/*
 * Robolectric tests of three matrix features, each reached through the app's own screens after a
 * login. In the competence matrix, tapping a cell opens its details and each filter narrows the
 * user list. In a risk question, a cell picked in RiskMatrixActivity becomes the answer, and the
 * screen's clear button empties it again. A heat map answer is edited on its own screen, where ok,
 * clear and cancel are each tried before a rotation. Two HeatMapView tests drive the view directly
 * to check how it handles touches before and after its bitmap is set. The private helpers open an
 * audit by name, find the heat map answer and find a button by its text.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.activities.HeatMapFragment;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.RiskMatrixActivity;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.CompetenceFragment;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.gui.views.HeatMapView;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.quaritra.compliance.androidv17.jobs.FindingsAndActionsDriver.withText;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.openFromDrawer;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.pick;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.press;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.rowTexts;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.startNext;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The competence matrix and the risk matrix. */
@RunWith(RobolectricTestRunner.class)
public class MatrixJobsTest extends HomeAndListsJobTest {
    @Test
    public void competenceMatrixShowsEachCellsDetailsAndFilters() {
        HomeActivity home = logIn("auditor");
        openFromDrawer(home, HomeScreenItem.COMPETENCE);
        waitShown(home, CompetenceFragment.class);
        ListView users = home.findViewById(R.id.user_list);
        assertEquals(Arrays.asList("Alice Auditor", "Ivan Inspector", "Victor Viewer"), rowTexts(users));
        ViewPager table = home.findViewById(R.id.table_page);
        // The table pages fill asynchronously; the First aid text showing up means the cells can
        // be clicked.
        AppDriver.waitFor("the table pages", () -> withText(table, "First aid") != null);

        // The first cell showing R opens a dialog titled with the competence and starting with the
        // user and the training state.
        withText(table, "R").performClick();
        AppDriver.waitFor("the competence's details", () -> AppDriver.alert() != null);
        assertEquals("First aid", shadowOf(AppDriver.alert()).getTitle().toString());
        assertTrue(shadowOf(AppDriver.alert()).getMessage().toString().startsWith("User: Alice Auditor\nIn training: No"));
        press(DialogInterface.BUTTON_POSITIVE);

        // Filter item 2 followed by the Warehouse Lead choice leaves Victor Viewer as the only
        // user.
        shadowOf(home).clickMenuItem(R.id.filter);
        shadowOf(AppDriver.alert()).clickOnItem(2);
        pick(home, "Warehouse Lead");
        assertEquals(Arrays.asList("Victor Viewer"), rowTexts(home.findViewById(R.id.user_list)));
        // Confirming the filter dialog again with its positive button brings back all three users.
        shadowOf(home).clickMenuItem(R.id.filter);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, rowTexts(home.findViewById(R.id.user_list)).size());
        // Filter item 0 with North Site keeps all three users listed.
        shadowOf(home).clickMenuItem(R.id.filter);
        shadowOf(AppDriver.alert()).clickOnItem(0);
        pick(home, "North Site");
        assertEquals("who may audit North Site", Arrays.asList("Alice Auditor", "Ivan Inspector", "Victor Viewer"), rowTexts(home.findViewById(R.id.user_list)));
        shadowOf(home).clickMenuItem(R.id.filter);
        // Item 4 is the status filter, and its label shows the current value before Competent is
        // chosen.
        assertEquals("Status : All Statuses", shadowOf(AppDriver.alert()).getItems()[4].toString());
        shadowOf(AppDriver.alert()).clickOnItem(4);
        AuditJobsDriver.pick("Competent");
        assertEquals(Arrays.asList("Alice Auditor"), rowTexts(home.findViewById(R.id.user_list)));
    }

    @Test
    public void aRiskAnswerTakesTheCellPickedInTheRiskMatrixAndIsCleared() {
        HomeActivity home = logIn("auditor");
        PerformAuditFragment audit = openAudit(home, "Crusher Plant toolbox talk");
        // The heat map view marks the first question as loaded; the risk question is on the next
        // page, and its button appears asynchronously.
        AppDriver.waitFor("the first question", () -> FindingsAndActionsDriver.first(audit.requireView(), HeatMapView.class) != null);
        home.findViewById(R.id.nextQues).performClick();
        AppDriver.waitFor("the risk question", () -> button(audit.requireView(), "Assess the risk") != null);
        button(audit.requireView(), "Assess the risk").performClick();
        RiskMatrixActivity matrix = startNext(RiskMatrixActivity.class);
        ViewGroup cells = matrix.findViewById(R.id.container);
        assertNotNull(withText(cells, "Consequence"));
        assertNotNull(withText(cells, "Likelihood"));
        // Clicking the High(4) cell finishes the matrix with RESULT_OK and a CellInfo holding the
        // Moderate consequence and the Possible likelihood.
        withText(cells, "High(4)").performClick();
        assertTrue(matrix.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(matrix).getResultCode());
        RiskMatrix.CellInfo picked = shadowOf(matrix).getResultIntent().getParcelableExtra(RiskMatrixActivity.TAG);
        assertEquals("Moderate", picked.consequence.name);
        assertEquals("Possible", picked.likelihood.name);
        HomeAndListsDriver.returnResult(matrix);
        // The answer's button label reads High (4), with a space, unlike the cell text.
        assertNotNull("the answer shows the risk picked", button(audit.requireView(), "High (4)"));

        button(audit.requireView(), "High (4)").performClick();
        RiskMatrixActivity again = startNext(RiskMatrixActivity.class);
        again.findViewById(R.id.clear).performClick();
        // Clear finishes with a result intent that carries no CellInfo, and the answer goes back
        // to its unset label.
        assertNull(shadowOf(again).getResultIntent().getParcelableExtra(RiskMatrixActivity.TAG));
        HomeAndListsDriver.returnResult(again);
        assertNotNull("the answer is cleared", button(audit.requireView(), "Assess the risk"));
    }

    @Test
    public void heatMapPointsAreSetOnTheirOwnScreenAndCleared() {
        HomeActivity home = logIn("auditor");
        PerformAuditFragment audit = openAudit(home, "Crusher Plant toolbox talk");
        AppDriver.waitFor("the heat map question", () -> FindingsAndActionsDriver.first(audit.requireView(), HeatMapView.class) != null);
        FindingsAndActionsDriver.first(audit.requireView(), HeatMapView.class).performClick();
        HeatMapFragment editor = waitShown(home, HeatMapFragment.class);
        // The touch below is at half the view's width and height, so the view has to be laid out
        // first; that centre point is stored as the answer 0.5 0.5.
        HomeAndListsDriver.settle();
        HeatMapView map = editor.requireView().findViewById(R.id.heatMap);
        // Arguments are down time, event time, action, x, y and meta state, so this is a single
        // press at the centre.
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        editor.requireView().findViewById(R.id.ok).performClick();
        waitShown(home, PerformAuditFragment.class);
        assertEquals("0.5 0.5", heatMapAnswer(audit).getAnswerValue());

        FindingsAndActionsDriver.first(audit.requireView(), HeatMapView.class).performClick();
        HeatMapFragment cancelled = waitShown(home, HeatMapFragment.class);
        cancelled.requireView().findViewById(R.id.clear).performClick();
        cancelled.requireView().findViewById(R.id.cancel).performClick();
        waitShown(home, PerformAuditFragment.class);
        assertEquals("Cancel after Clear keeps the points", "0.5 0.5", heatMapAnswer(audit).getAnswerValue());

        FindingsAndActionsDriver.first(audit.requireView(), HeatMapView.class).performClick();
        HeatMapFragment cleared = waitShown(home, HeatMapFragment.class);
        cleared.requireView().findViewById(R.id.clear).performClick();
        cleared.requireView().findViewById(R.id.ok).performClick();
        waitShown(home, PerformAuditFragment.class);
        // Ok after clear stores an empty answer value.
        assertEquals("", heatMapAnswer(audit).getAnswerValue());

        // a rotation rebuilds the editor, which finds its answer again
        FindingsAndActionsDriver.first(audit.requireView(), HeatMapView.class).performClick();
        waitShown(home, HeatMapFragment.class);
        // The rotation step has no assertion and passes as long as rebuilding the editor throws
        // nothing.
        HomeAndListsDriver.rotate();
    }

    @Test
    public void aTouchOnAHeatMapBeforeItsMapIsSetIsIgnored() {
        HeatMapView map = new HeatMapView(RuntimeEnvironment.getApplication());
        map.setEditable(true);
        // Without a bitmap the press is not consumed, so dispatchTouchEvent returns false.
        assertFalse(map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
    }

    @Test
    public void aMapSetAfterTheHeatMapWasLaidOutIsScaledByTheNextLayout() {
        HeatMapView map = new HeatMapView(RuntimeEnvironment.getApplication());
        map.setEditable(true);
        // The view is measured and laid out at 100 by 100 before the 50 by 50 bitmap is set, then
        // laid out again; the press at 50,50 must then be consumed.
        int size = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        map.measure(size, size);
        map.layout(0, 0, 100, 100);
        map.setHeatMapBitMap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        map.measure(size, size);
        map.layout(0, 0, 100, 100);
        assertTrue(map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0)));
    }

    /** Opens the audit with the given name from the audits list. */
    private static PerformAuditFragment openAudit(HomeActivity home, String name) {
        openFromDrawer(home, HomeScreenItem.AUDITS);
        waitShown(home, AuditsFragment.class);
        ExpandableListView list = home.findViewById(R.id.expandableList);
        AppDriver.waitFor("the audits", () -> list.getExpandableListAdapter() != null && list.isEnabled());
        ExpandableListAdapter audits = list.getExpandableListAdapter();
        // Every group and child of the adapter is scanned, and each audit whose name matches is
        // clicked at its flat list position.
        for (int g = 0; g < audits.getGroupCount(); g++) {
            for (int c = 0; c < audits.getChildrenCount(g); c++) {
                if (name.equals(((Audit) audits.getChild(g, c)).auditName)) {
                    // A null view is passed; the click goes through the list's item click handling
                    // only.
                    list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
                }
            }
        }
        return waitShown(home, PerformAuditFragment.class);
    }

    /**
     * Searches every section's questions for the answer whose id is 2001 and fails the test with
     * an AssertionError if there is none.
     */
    private static AuditAnswerWrapper heatMapAnswer(PerformAuditFragment audit) {
        for (AuditQSection section : audit.getAuditBundle().getAuditSectionsList()) {
            for (AuditQuestion question : audit.getAuditBundle().getQuestions(section)) {
                for (AuditAnswerWrapper answer : question.answers) {
                    if (answer.answerId == 2001) {
                        return answer;
                    }
                }
            }
        }
        throw new AssertionError("no heat map answer");
    }

    /**
     * Returns the first Button under root whose text equals the given text exactly, or null; the
     * null lets callers both wait for a button and assert it is there.
     */
    private static Button button(View root, String text) {
        for (Button button : AuditJobsDriver.all(root, Button.class)) {
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        return null;
    }
}
