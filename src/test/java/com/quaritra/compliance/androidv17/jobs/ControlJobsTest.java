/*
 * Robolectric test that edits a control, opens its attachments and deletes it, built on
 * FindingsAndActionsJobTest. It picks category, responsible person, status and a custom field on
 * the edit screen, saves, and checks each stored field by id. It then opens the attachments screen
 * from the control's row, checks its entity type, and deletes the control through the menu and a
 * confirming dialog. The activity controller is kept so back(app) can return to home between
 * steps.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControl;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditControlsActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.ControlsFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest extends FindingsAndActionsJobTest {
    /**
     * The id of the control the test edits and then deletes.
     */
    private static final String GUARDING = "r1000000-0000-4000-8000-000000000001";

    @Test
    public void editAControlThenOpenItsAttachmentsAndDeleteIt() throws Exception {
        // The controller is kept because back(app) needs it to return to home.
        ActivityController<HomeActivity> app = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = app.get();
        ControlsFragment controls = FindingsAndActionsDriver.open(home, HomeScreenItem.CONTROLS);
        ListView list = controls.getView().findViewById(R.id.controlsList);
        FindingsAndActionsDriver.clickRow(list, "Fixed guarding on all conveyor tail pulleys");
        EditControlsActivity screen = FindingsAndActionsDriver.started(home, EditControlsActivity.class);
        // Each row opens a picker and pick chooses the item by its text.
        screen.findViewById(R.id.controlCategoryRow).performClick();
        FindingsAndActionsDriver.pick("Administrative");
        screen.findViewById(R.id.responsibleRow).performClick();
        FindingsAndActionsDriver.pick("Victor Viewer");
        screen.findViewById(R.id.statusRow).performClick();
        FindingsAndActionsDriver.pick("Effective");
        FindingsAndActionsDriver.select(FindingsAndActionsDriver.field(screen, "Shift", Spinner.class), "Day");
        ((EditText) screen.findViewById(R.id.controlTextValue)).setText("Fixed guarding on all tail pulleys, checked weekly");
        shadowOf(screen).clickMenuItem(R.id.save);
        // settle lets the save finish before the store is read.
        FindingsAndActionsDriver.settle();
        ReduceRiskControl saved = ReduceRiskControlHelper.getInstance().queryForId(GUARDING);
        // The picks are stored as ids: category 2, owner 102 and status 1.
        assertEquals(Long.valueOf(2), saved.categoryId);
        assertEquals(Long.valueOf(102), saved.ownerId);
        // Picking the responsible person changes only the owner; the creator id stays 101.
        assertEquals("the owner pick leaves the creator", 101, saved.createdByUserId);
        assertEquals(1, saved.statusId);
        assertEquals("Fixed guarding on all tail pulleys, checked weekly", saved.controlText);
        assertEquals("Day", ReduceRiskControlCustomFieldHelper.getInstance().getByTmplIdAndControl(1, GUARDING).customFieldValue);
        FindingsAndActionsDriver.back(app);

        // The row is found by its new text, so the list already shows the saved change.
        FindingsAndActionsDriver.row(list, "checked weekly").findViewById(R.id.attachments).performClick();
        AttachmentsActivity attachments = FindingsAndActionsDriver.started(home, AttachmentsActivity.class);
        // The attachments screen is told it serves a control through the entity-type extra.
        assertEquals(AttachmentsActivity.AttachEntityType.CONTROL, attachments.getIntent().getSerializableExtra(AttachmentsActivity.EXTRA_ENTITY_TYPE));
        attachments.onBackPressed();
        FindingsAndActionsDriver.back(app);

        FindingsAndActionsDriver.clickRow(list, "checked weekly");
        screen = FindingsAndActionsDriver.started(home, EditControlsActivity.class);
        shadowOf(screen).clickMenuItem(R.id.delete_control);
        // The confirming button of the delete dialog carries out the deletion.
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        // The control stays in the store with isDeleted set instead of being removed.
        assertTrue(ReduceRiskControlHelper.getInstance().queryForId(GUARDING).isDeleted);
    }
}
