/*
 * Runs action screens end to end in Robolectric against the server the superclass provides. Each
 * test logs in through FindingsAndActionsDriver and drives real activities and dialogs step by
 * step: open a home item, click a row or menu item, pick from the list that opens, press a dialog
 * button. The stored Action rows are then checked through ActionHelper. The three tests cover
 * creating an action from the list with every field set, creating one from a finding and
 * discarding a second, and showing an action on the map before deleting it.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.helpers.ActionCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.gui.activities.DisplayMapActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.FindingsFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionJobsTest extends FindingsAndActionsJobTest {
    /**
     * Id of the seeded action shown as "Repair the damaged guard on conveyor 3", which the map
     * test opens and deletes.
     */
    private static final String REPAIR = "c1000000-0000-4000-8000-000000000001";

    @Test
    public void createActionFromTheListWithEveryRow() throws Exception {
        ActivityController<HomeActivity> app = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = app.get();
        FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        shadowOf(home).clickMenuItem(R.id.newAction);
        // started reads the EditActionActivity launched from home, so it must come after the menu
        // click that starts it.
        EditActionActivity screen = FindingsAndActionsDriver.started(home, EditActionActivity.class);

        // Rows are filled in screen order, each click opening a list that pick answers by visible
        // text.
        screen.findViewById(R.id.groupRow).performClick();
        FindingsAndActionsDriver.pick("North Site");
        screen.findViewById(R.id.auditeeRow).performClick();
        FindingsAndActionsDriver.pick("Crusher Plant");
        screen.findViewById(R.id.actionCategoryRow).performClick();
        FindingsAndActionsDriver.pick("Preventive");
        screen.findViewById(R.id.defaultActionRow).performClick();
        // Picking a default action sets the action's text; the saved row is later found by this
        // text.
        FindingsAndActionsDriver.pick("Fit a fixed guard");
        screen.findViewById(R.id.actionPriorityRow).performClick();
        FindingsAndActionsDriver.pick("High");
        screen.findViewById(R.id.responsibleRow).performClick();
        FindingsAndActionsDriver.pick("Victor Viewer");
        screen.findViewById(R.id.dueDateRow).performClick();
        // settle lets the date dialog appear before alert() fetches it, and the date is then
        // confirmed with the positive button.
        FindingsAndActionsDriver.settle();
        ((DatePickerDialog) AppDriver.alert()).updateDate(2027, Calendar.FEBRUARY, 1);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        screen.findViewById(R.id.statusRow).performClick();
        FindingsAndActionsDriver.pick("In progress");
        // Shift is a custom field. Its spinner is found by label, and the choice is stored as a
        // custom field value that is checked at the end under template id 1.
        FindingsAndActionsDriver.select(FindingsAndActionsDriver.field(screen, "Shift", Spinner.class), "Night");
        shadowOf(screen).clickMenuItem(R.id.save);
        FindingsAndActionsDriver.settle();
        // result delivers the finished editor's result back to home.
        FindingsAndActionsDriver.result(home, screen);
        // Saving a new action whose status was set to In progress raises a Start work dialog,
        // which is confirmed before the row is read.
        assertEquals("Start work", shadowOf(AppDriver.alert()).getTitle());
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);

        // get(0) takes the first stored action with this text.
        Action saved = ActionHelper.getInstance().queryForEq("ActionText", "Fit a fixed guard").get(0);
        assertEquals("a1000000-0000-4000-8000-000000000001", saved.auditeeId);
        // These are the ids behind the picked names: category 2, prio-high, user 102 and status 2.
        assertEquals(Long.valueOf(2), saved.actionCategoryId);
        assertEquals("prio-high", saved.actionPriorityId);
        assertEquals(Long.valueOf(102), saved.responsibleUserId);
        assertEquals(Long.valueOf(2), saved.actionStatusCode);
        // Only the month is compared, read through a Calendar in the default time zone.
        Calendar due = Calendar.getInstance();
        due.setTime(saved.dueDate);
        assertEquals(Calendar.FEBRUARY, due.get(Calendar.MONTH));
        assertEquals("Night", ActionCustomFieldHelper.getInstance().getByTmplIdAndAction(1, saved.actionId).actionCustomFieldValue);
    }

    @Test
    public void createActionFromAFindingThenDiscardANewOne() throws Exception {
        ActivityController<HomeActivity> app = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = app.get();
        FindingsFragment findings = FindingsAndActionsDriver.open(home, HomeScreenItem.FINDINGS);
        FindingsAndActionsDriver.clickRow(findings.getView().findViewById(R.id.findingsList), "Oil spill next to the crusher feed");
        FindingActivity finding = FindingsAndActionsDriver.started(home, FindingActivity.class);
        shadowOf(finding).clickMenuItem(R.id.addAction);
        EditActionActivity screen = FindingsAndActionsDriver.started(finding, EditActionActivity.class);
        ((EditText) screen.findViewById(R.id.actionTextValue)).setText("Replace the feed seal");
        screen.findViewById(R.id.responsibleRow).performClick();
        FindingsAndActionsDriver.pick("Alice Auditor");
        shadowOf(screen).clickMenuItem(R.id.save);
        FindingsAndActionsDriver.settle();
        // The new action carries the finding it was added from and that finding's auditee, though
        // neither was picked on this screen.
        Action saved = ActionHelper.getInstance().queryForEq("ActionText", "Replace the feed seal").get(0);
        assertEquals("f1000000-0000-4000-8000-000000000001", saved.findingId);
        assertEquals("a1000000-0000-4000-8000-000000000001", saved.auditeeId);

        // A second add on the same finding raises a dialog first; a new editor starts only after
        // its positive button.
        shadowOf(finding).clickMenuItem(R.id.addAction);
        FindingsAndActionsDriver.settle();
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        screen = FindingsAndActionsDriver.started(finding, EditActionActivity.class);
        ((EditText) screen.findViewById(R.id.actionTextValue)).setText("Second thoughts");
        // Backing out of an edited action asks about the edit; the negative button discards it, so
        // the screen finishes and no row with that text exists.
        screen.onBackPressed();
        FindingsAndActionsDriver.settle();
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());
        assertTrue(ActionHelper.getInstance().queryForEq("ActionText", "Second thoughts").isEmpty());
    }

    @Test
    public void showAnActionOnTheMapThenDeleteIt() throws Exception {
        // The device position is set before login; the map title checked below shows these
        // coordinates followed by 0.0.
        FindingsAndActionsDriver.deviceAt(-30.75, 121.47);
        ActivityController<HomeActivity> app = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = app.get();
        ActionsFragment actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        FindingsAndActionsDriver.clickRow(actions.getView().findViewById(R.id.expandableList), "Repair the damaged guard on conveyor 3");
        EditActionActivity screen = FindingsAndActionsDriver.started(home, EditActionActivity.class);

        shadowOf(screen).clickMenuItem(R.id.gps);
        DisplayMapActivity map = FindingsAndActionsDriver.started(screen, DisplayMapActivity.class);
        assertEquals("-30.75, 121.47, 0.0", map.getTitle().toString());

        shadowOf(screen).clickMenuItem(R.id.delete_action);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // Deletion leaves the row in place with isDeleted set, so queryForId still finds it.
        assertTrue(ActionHelper.getInstance().queryForId(REPAIR).isDeleted);
        // After returning to home, the actions list no longer shows the deleted action.
        FindingsAndActionsDriver.back(app);
        assertFalse(FindingsAndActionsDriver.text(actions.getView()).contains("Repair the damaged guard"));
    }
}
