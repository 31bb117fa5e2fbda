/*
 * Robolectric tests that drive the finding screen from the home screen against the stub server
 * that the base class starts for each test, then check what was stored through the database
 * helpers. The first test fills every row of a new finding, saves it and checks each stored value.
 * The second test edits a listed finding and deletes it, which only flags it, then creates and
 * deletes another finding and expects its row gone. Every step goes through
 * FindingsAndActionsDriver, which settles the main looper and the app's worker threads after each
 * click, so the checks read a finished state. Each screen is built with started only after the
 * click or menu item that asked for it.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.helpers.FindingConfidentialUserHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.StandAloneDefaultFindingHelper;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.RiskMatrixActivity;
import com.quaritra.compliance.androidv17.gui.fragments.FindingsFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindingJobsTest extends FindingsAndActionsJobTest {
    /**
     * The id the edit test expects the listed finding "Oil spill next to the crusher feed" to
     * have, so it can read that row back after saving and deleting.
     */
    private static final String SEEDED = "f1000000-0000-4000-8000-000000000001";

    @Test
    public void createFindingFromTheListWithEveryRow() throws Exception {
        // Set before logging in, granting fine location and a GPS last fix, so that the saved
        // finding's latitude can be checked against -30.75.
        FindingsAndActionsDriver.deviceAt(-30.75, 121.47);
        HomeActivity home = FindingsAndActionsDriver.logIn(server).get();
        // Counted before saving so that the last check can require exactly one more stand-alone
        // default finding after the createDefaultFindingRow click.
        long defaults = StandAloneDefaultFindingHelper.getInstance().countOf();
        FindingsAndActionsDriver.open(home, HomeScreenItem.FINDINGS);
        shadowOf(home).clickMenuItem(R.id.newFinding);
        FindingActivity screen = FindingsAndActionsDriver.started(home, FindingActivity.class);

        // Each row click opens a pick dialog, and pick waits until the named row is listed before
        // clicking it.
        screen.findViewById(R.id.groupRow).performClick();
        FindingsAndActionsDriver.pick("North Site");
        screen.findViewById(R.id.auditeeTypeRow).performClick();
        FindingsAndActionsDriver.pick("Plant");
        screen.findViewById(R.id.auditeeRow).performClick();
        FindingsAndActionsDriver.pick("Crusher Plant");
        FindingsAndActionsDriver.select(screen.findViewById(R.id.categoryValue), "Equipment");
        screen.findViewById(R.id.templateFindingRow).performClick();
        FindingsAndActionsDriver.pick("Guard missing on rotating equipment");
        screen.findViewById(R.id.assessedDateRow).performClick();
        // Settled first so that the date dialog is showing when alert looks for it; only the day
        // of month, 14, is checked later.
        FindingsAndActionsDriver.settle();
        DatePickerDialog date = (DatePickerDialog) AppDriver.alert();
        date.updateDate(2026, Calendar.DECEMBER, 14);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        screen.findViewById(R.id.intrinsicRiskValue).performClick();
        // Each risk row asks RiskMatrixActivity for a result; forResult clicks the cell labelled,
        // for example, "High(9)" and hands the result back, so 9 is expected as the stored risk
        // code.
        FindingsAndActionsDriver.forResult(screen, RiskMatrixActivity.class, matrix -> FindingsAndActionsDriver.clickText(matrix.getWindow().getDecorView(), "High(9)"));
        screen.findViewById(R.id.targetRiskValue).performClick();
        FindingsAndActionsDriver.forResult(screen, RiskMatrixActivity.class, matrix -> FindingsAndActionsDriver.clickText(matrix.getWindow().getDecorView(), "Low(2)"));
        screen.findViewById(R.id.residualRiskValue).performClick();
        FindingsAndActionsDriver.forResult(screen, RiskMatrixActivity.class, matrix -> FindingsAndActionsDriver.clickText(matrix.getWindow().getDecorView(), "Low(1)"));
        // The switch is turned on before the user button is clicked; clickOnItem(1) ticks the
        // second user, and exactly one confidential user is expected afterwards.
        screen.findViewById(R.id.confidentialSwitch).performClick();
        screen.findViewById(R.id.confidentialUserButton).performClick();
        FindingsAndActionsDriver.settle();
        shadowOf(AppDriver.alert()).clickOnItem(1);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        // Finds the EditText in the custom field row whose title is "Supervisor".
        FindingsAndActionsDriver.field(screen, "Supervisor", EditText.class).setText("Dan Foreman");
        screen.findViewById(R.id.createDefaultFindingRow).performClick();
        shadowOf(screen).clickMenuItem(R.id.save_finding);
        FindingsAndActionsDriver.settle();

        // get(0) throws if no finding with this text was saved, failing the test there.
        Finding saved = FindingHelper.getInstance().queryForEq("NonComplianceText", "Guard missing on rotating equipment").get(0);
        assertEquals("a1000000-0000-4000-8000-000000000001", saved.auditeeId);
        assertEquals(Long.valueOf(2), saved.groupId);
        assertEquals(Long.valueOf(2), saved.findingCategoryId);
        assertEquals(9L, (long) saved.findingRiskCode);
        // The target risk is stored as consequence and likelihood codes, so its score is looked up
        // in the risk matrix and must equal the 2 of the chosen "Low(2)" cell.
        assertEquals(2L, RiskMatrix.getInstance().getCellForCodes(saved.getTargetConsequenceCode(), saved.getTargetLikelihoodCode(), false).riskScore.score);
        // The residual "Low(1)" cell is stored as likelihood 1 and consequence 1.
        assertEquals(1, saved.getRRLikelihoodCode());
        assertEquals(1, saved.getRRConsequenceCode());
        Calendar assessed = Calendar.getInstance();
        assessed.setTime(saved.findingDate);
        assertEquals(14, assessed.get(Calendar.DAY_OF_MONTH));
        assertEquals(-30.75, saved.latitude, 0.001);
        assertEquals(1, FindingConfidentialUserHelper.getInstance().getByFindingId(saved.findingId).size());
        assertEquals("Dan Foreman", FindingCustomFieldHelper.getInstance().getByFinding(saved.findingId).get(0).findingCustomFieldValue);
        assertEquals(defaults + 1, StandAloneDefaultFindingHelper.getInstance().countOf());
    }

    @Test
    public void editAFindingThenDeleteItSoftlyAndANewOneHard() throws Exception {
        // The controller is kept so that back can take home through pause, stop, restart and
        // resume each time a finding screen is done.
        ActivityController<HomeActivity> app = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = app.get();
        FindingsFragment list = FindingsAndActionsDriver.open(home, HomeScreenItem.FINDINGS);
        FindingsAndActionsDriver.clickRow(list.getView().findViewById(R.id.findingsList), "Oil spill next to the crusher feed");
        FindingActivity screen = FindingsAndActionsDriver.started(home, FindingActivity.class);
        ((EditText) screen.findViewById(R.id.actionTextValue)).setText("Oil spill next to the crusher feed, cleaned");
        // "Accepted" is expected to be stored as status code 2.
        FindingsAndActionsDriver.select(screen.findViewById(R.id.statusValue), "Accepted");
        shadowOf(screen).clickMenuItem(R.id.save_finding);
        FindingsAndActionsDriver.back(app);
        Finding edited = FindingHelper.getInstance().queryForId(SEEDED);
        assertEquals("Oil spill next to the crusher feed, cleaned", edited.findingText);
        assertEquals(2, edited.statusCode);

        // clickRow matches rows whose text contains the given text, so "cleaned" finds the edited
        // finding.
        FindingsAndActionsDriver.clickRow(list.getView().findViewById(R.id.findingsList), "cleaned");
        screen = FindingsAndActionsDriver.started(home, FindingActivity.class);
        shadowOf(screen).clickMenuItem(R.id.delete_finding);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        // The seeded finding can still be read by id after deletion, with only its isDeleted flag
        // set.
        assertTrue(FindingHelper.getInstance().queryForId(SEEDED).isDeleted);
        assertTrue(screen.isFinishing());
        FindingsAndActionsDriver.back(app);

        // Only the auditee and the text are filled in for this finding before saving.
        shadowOf(home).clickMenuItem(R.id.newFinding);
        screen = FindingsAndActionsDriver.started(home, FindingActivity.class);
        screen.findViewById(R.id.auditeeRow).performClick();
        FindingsAndActionsDriver.pick("Central Warehouse");
        ((EditText) screen.findViewById(R.id.actionTextValue)).setText("Blocked fire exit");
        shadowOf(screen).clickMenuItem(R.id.save_finding);
        FindingsAndActionsDriver.back(app);
        FindingsAndActionsDriver.clickRow(list.getView().findViewById(R.id.findingsList), "Blocked fire exit");
        screen = FindingsAndActionsDriver.started(home, FindingActivity.class);
        shadowOf(screen).clickMenuItem(R.id.delete_finding);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        // Unlike the seeded finding, this one leaves no stored row with its text after deletion.
        assertTrue(FindingHelper.getInstance().queryForEq("NonComplianceText", "Blocked fire exit").isEmpty());
    }
}
