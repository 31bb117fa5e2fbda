/*
 * Exercises the action workflow offered in each row's overflow PopupMenu of the actions list:
 * direct transitions, transition requests, and due-date extension requests, each answered through
 * dialogs. Tests log in through FindingsAndActionsDriver against the superclass's server and act
 * on seeded actions known by id. Each then checks the local Action rows and, in places, what the
 * server received. The last test checks that a list row handed on to another action keeps showing
 * that action.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.PopupMenu;

import com.google.gson.JsonObject;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.CommentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.services.ActionService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActionWorkflowTest extends FindingsAndActionsJobTest {
    /**
     * Seeded action ids; REPAIR, CALIBRATE, EXTINGUISHER and RESTOCK are shown in the list as the
     * repair of the damaged guard, calibrating the noise meter, replacing the fire extinguisher
     * and restocking the first aid kit.
     */
    private static final String REPAIR = "c1000000-0000-4000-8000-000000000001";
    private static final String CALIBRATE = "c1000000-0000-4000-8000-000000000003";
    private static final String EXTINGUISHER = "c1000000-0000-4000-8000-000000000002";
    private static final String RESTOCK = "c1000000-0000-4000-8000-000000000004";

    @Test
    public void performATransitionWithCommentAttachmentProgressAndResponsible() throws Exception {
        ActivityController<HomeActivity> app = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = app.get();
        ActionsFragment actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        // overflow opens the row's popup menu and choose clicks the item titled Start work, which
        // raises the transition dialog that alert() returns next.
        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.overflow(actions.getView().findViewById(R.id.expandableList), "Repair the damaged guard"), "Start work");
        AlertDialog transition = AppDriver.alert();

        // The dialog's rows open further screens while it stays up; after each one is backed out
        // of, back(app) returns home to the front so the same dialog can be used again.
        transition.findViewById(R.id.commentsRow).performClick();
        CommentsActivity comments = FindingsAndActionsDriver.started(home, CommentsActivity.class);
        ((EditText) comments.findViewById(R.id.commentText)).setText("Guard taken off for repair");
        comments.findViewById(R.id.addComment).performClick();
        comments.onBackPressed();
        FindingsAndActionsDriver.back(app);
        transition.findViewById(R.id.attachmentsRow).performClick();
        AttachmentsActivity attachments = FindingsAndActionsDriver.started(home, AttachmentsActivity.class);
        // The link button opens a dialog for a title and an address; confirming it adds one
        // hyperlink, which the transition dialog's attachment count then shows as 1.
        attachments.findViewById(R.id.link).performClick();
        FindingsAndActionsDriver.settle();
        ((EditText) AppDriver.alert().findViewById(R.id.title)).setText("Guard drawing");
        ((EditText) AppDriver.alert().findViewById(R.id.link)).setText("https://www.example.org/guard");
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        attachments.onBackPressed();
        FindingsAndActionsDriver.back(app);
        assertEquals("1", ((android.widget.TextView) transition.findViewById(R.id.attachmentsValue)).getText().toString());
        transition.findViewById(R.id.progressRow).performClick();
        FindingsAndActionsDriver.settle();
        // The progress dialog holds a NumberPicker; 60 is set on it directly and later stored as
        // the action's progress.
        FindingsAndActionsDriver.first(AppDriver.alert().getWindow().getDecorView(), NumberPicker.class).setValue(60);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        transition.findViewById(R.id.responsibleRow).performClick();
        FindingsAndActionsDriver.pick("Victor Viewer");
        // Confirming the transition stores the status, progress, responsible user, comment and
        // link checked below.
        transition.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FindingsAndActionsDriver.settle();

        Action done = ActionHelper.getInstance().queryForId(REPAIR);
        assertEquals(Long.valueOf(2), done.actionStatusCode);
        assertEquals(60, done.progress);
        assertEquals(Long.valueOf(102), done.responsibleUserId);
        // In the request test below the same count stays at 1, since a requested transition keeps
        // its comment in the request data.
        assertEquals(2, ActionHistoryCommentsHelper.getInstance().getCount(REPAIR));
        assertEquals(1, ActionHyperlinkHelper.getInstance().getByActionId(REPAIR, false).size());
    }

    @Test
    public void requestATransitionWithADeferredCommentThenAcceptAndRejectRequests() throws Exception {
        ActivityController<HomeActivity> app = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = app.get();
        ActionsFragment actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        ExpandableListView list = actions.getView().findViewById(R.id.expandableList);
        // The due date is captured first, to show the request does not move it.
        Date due = ActionHelper.getInstance().queryForId(REPAIR).dueDate;
        // A Request item files a request instead of performing the transition, so the status stays
        // 1 and tr-close is only recorded as requested.
        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.overflow(list, "Repair the damaged guard"), "Request Close without work");
        AlertDialog transition = AppDriver.alert();
        transition.findViewById(R.id.commentsRow).performClick();
        CommentsActivity comments = FindingsAndActionsDriver.started(home, CommentsActivity.class);
        ((EditText) comments.findViewById(R.id.commentText)).setText("Conveyor 3 is being scrapped");
        comments.findViewById(R.id.addComment).performClick();
        comments.onBackPressed();
        // Here the comments screen's result is delivered to home; the text then appears in the
        // request data and not as a stored history comment.
        FindingsAndActionsDriver.result(home, comments);
        FindingsAndActionsDriver.back(app);
        transition.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FindingsAndActionsDriver.settle();
        Action requested = ActionHelper.getInstance().queryForId(REPAIR);
        assertEquals("tr-close", requested.requestTransitionId);
        assertTrue(requested.requestTransitionData.contains("Conveyor 3 is being scrapped"));
        assertEquals("the comment goes with the request only", 1, ActionHistoryCommentsHelper.getInstance().getCount(REPAIR));
        assertEquals(Long.valueOf(1), requested.actionStatusCode);
        assertEquals(due, requested.dueDate);
        // With a request pending, the menu offers neither accept nor reject, since accepting needs
        // an extension date and REPAIR has none, while Request extension is still offered.
        PopupMenu menu = FindingsAndActionsDriver.overflow(list, "Repair the damaged guard");
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            offered.add(String.valueOf(menu.getMenu().getItem(i).getTitle()));
        }
        assertEquals("no extension accept without an extension date", 0, Collections.frequency(offered, home.getString(R.string.acceptRequest)));
        assertEquals(0, Collections.frequency(offered, home.getString(R.string.rejectRequest)));
        assertTrue(offered.contains(home.getString(R.string.requestExtension)));

        // CALIBRATE holds a pending Complete request; the positive button accepts it, giving
        // status 3 and progress 100 and clearing the request id.
        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.overflow(list, "Calibrate the noise meter"), "Accept or reject Complete");
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        Action accepted = ActionHelper.getInstance().queryForId(CALIBRATE);
        assertEquals(Long.valueOf(3), accepted.actionStatusCode);
        assertEquals(100, accepted.progress);
        assertNull(accepted.requestTransitionId);

        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.overflow(list, "Restock the first aid kit"), "Accept or reject Start work");
        // The neutral button rejects RESTOCK's request, leaving status 1 and clearing the request
        // data.
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_NEUTRAL);
        Action rejected = ActionHelper.getInstance().queryForId(RESTOCK);
        assertEquals(Long.valueOf(1), rejected.actionStatusCode);
        assertNull(rejected.requestTransitionData);

        // A quick sync from the drawer uploads the actions; the server's received row for REPAIR
        // carries the request id, the requesting user 101 and the comment.
        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.SYNC);
        SyncScreenDriver.startSync(home, R.id.syncQuick);
        // get() on the Optional throws if no REPAIR row was received.
        JsonObject sent = server.rows("Actions").stream().filter(a -> a.get("ActionID").getAsString().equals(REPAIR)).findFirst().get();
        assertEquals("the request reaches the server", "tr-close", sent.get("RequestTransitionID").getAsString());
        assertEquals(101, sent.get("RequestTransitionByUserID").getAsLong());
        assertTrue(sent.get("RequestTransitionData").getAsString().contains("Conveyor 3 is being scrapped"));
    }

    @Test
    public void requestAnExtensionThenAcceptItAndRejectAnotherFromTheList() throws Exception {
        ActivityController<HomeActivity> app = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = app.get();
        ActionsFragment actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        // Request extension opens a date picker, set here to January 31.
        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.overflow(actions.getView().findViewById(R.id.expandableList), "Replace the expired fire extinguisher"), "Request extension");
        ((DatePickerDialog) FindingsAndActionsDriver.top()).updateDate(2027, Calendar.JANUARY, 31);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        // the screen turns: the request comes back, opening its date picker again
        app.recreate();
        FindingsAndActionsDriver.settle();
        // recreate replaces the activity, so home must be fetched again before it is used.
        home = app.get();
        ((DatePickerDialog) FindingsAndActionsDriver.top()).updateDate(2027, Calendar.JANUARY, 31);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        // After these confirmations the server already holds RequestExtensionDateTime for the
        // extinguisher action, with no sync step run by the test.
        assertNotNull(server.rows("Actions").stream().filter(a -> a.get("ActionID").getAsString().equals(EXTINGUISHER)).findFirst().get().get("RequestExtensionDateTime"));

        actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        // Accepting moves the due date to the requested day 31, sets isAcceptedRequestExtension
        // and clears the pending date.
        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.overflow(actions.getView().findViewById(R.id.expandableList), "Replace the expired fire extinguisher"), "Accept request");
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        Action accepted = ActionHelper.getInstance().queryForId(EXTINGUISHER);
        assertEquals(31, dayOf(accepted.dueDate));
        assertTrue(accepted.isAcceptedRequestExtension);
        assertNull(accepted.requestExtensionDateTime);
        // Another dialog follows the accept and is confirmed before the list is opened again.
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);

        actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        // Rejecting RESTOCK's extension sets isRejectedRequestExtension, and its due day is 25
        // afterwards.
        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.overflow(actions.getView().findViewById(R.id.expandableList), "Restock the first aid kit"), "Reject request");
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        Action rejected = ActionHelper.getInstance().queryForId(RESTOCK);
        assertTrue(rejected.isRejectedRequestExtension);
        assertEquals(25, dayOf(rejected.dueDate));
    }

    @Test
    public void aRowHandedOnAfterItsMenuWasClosedKeepsItsNewAction() throws Exception {
        HomeActivity home = FindingsAndActionsDriver.logIn(server).get();
        ActionsFragment actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        ExpandableListView list = actions.getView().findViewById(R.id.expandableList);
        View row = FindingsAndActionsDriver.row(list, "Repair the damaged guard");
        // The row's popup is opened and dismissed so that the row has had a menu before it is
        // handed on.
        row.findViewById(R.id.overflowButton).performClick();
        FindingsAndActionsDriver.settle();
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
        // the list hands the row on to another action, as on a scroll, before a step changes
        list.getAdapter().getView(FindingsAndActionsDriver.position(list, "Calibrate the noise meter"), row, list);
        // A data change on another action comes after the row was rebound; the row must still show
        // Calibrate and not the action whose menu was opened on it.
        ActionService.rejectActionTransitionRequest(ActionHelper.getInstance().queryForId(RESTOCK));
        assertTrue(FindingsAndActionsDriver.text(row).contains("Calibrate the noise meter"));
    }

    /**
     * Reads the day of month through a Calendar in the default time zone.
     */
    private static int dayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
