/*
 * Checks the save validation, the leave-confirmation, the mandatory-comment rule and the
 * camera-permission path of the finding, action, control and attachment screens. Each test logs in
 * through FindingsAndActionsDriver with the inherited server, opens a list screen, and takes the
 * editor activity that the list started. It then drives that editor with Robolectric shadows and
 * checks the outcome through the latest toast, the finishing state, dialog buttons, started
 * intents or the database helpers. The helper queries confirm that a refused save wrote nothing.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.CommentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditControlsActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.ControlsFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the finding, action, control, attachment and workflow jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class JobRulesTest extends FindingsAndActionsJobTest {
    /**
     * The toast text shared by the three refused saves below.
     */
    private static final String MANDATORY = "Please fill in all mandatory fields.";

    /**
     * A finding, an action and a control each lack one mandatory value. Each save must show the
     * mandatory toast and leave the database unchanged.
     */
    @Test
    public void aFindingAnActionOrAControlMissingAMandatoryValueIsNotSaved() throws Exception {
        HomeActivity home = FindingsAndActionsDriver.logIn(server).get();
        FindingsAndActionsDriver.open(home, HomeScreenItem.FINDINGS);
        shadowOf(home).clickMenuItem(R.id.newFinding);
        FindingActivity finding = FindingsAndActionsDriver.started(home, FindingActivity.class);
        ((EditText) finding.findViewById(R.id.actionTextValue)).setText("No auditee picked");
        shadowOf(finding).clickMenuItem(R.id.save_finding);
        FindingsAndActionsDriver.settle();
        assertEquals(MANDATORY, ShadowToast.getTextOfLatestToast());
        assertFalse(finding.isFinishing());
        // An empty query on the finding text proves no finding row was written.
        assertTrue(FindingHelper.getInstance().queryForEq("NonComplianceText", "No auditee picked").isEmpty());

        FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        shadowOf(home).clickMenuItem(R.id.newAction);
        EditActionActivity action = FindingsAndActionsDriver.started(home, EditActionActivity.class);
        action.findViewById(R.id.auditeeRow).performClick();
        // This time an auditee is picked, but no responsible person is set, and the save is still
        // refused.
        FindingsAndActionsDriver.pick("Crusher Plant");
        ((EditText) action.findViewById(R.id.actionTextValue)).setText("Nobody responsible");
        shadowOf(action).clickMenuItem(R.id.save);
        FindingsAndActionsDriver.settle();
        assertEquals(MANDATORY, ShadowToast.getTextOfLatestToast());
        assertTrue(ActionHelper.getInstance().queryForEq("ActionText", "Nobody responsible").isEmpty());

        ControlsFragment controls = FindingsAndActionsDriver.open(home, HomeScreenItem.CONTROLS);
        FindingsAndActionsDriver.clickRow(controls.getView().findViewById(R.id.controlsList), "Fixed guarding");
        EditControlsActivity control = FindingsAndActionsDriver.started(home, EditControlsActivity.class);
        ((EditText) control.findViewById(R.id.controlTextValue)).setText("");
        shadowOf(control).clickMenuItem(R.id.save);
        FindingsAndActionsDriver.settle();
        assertEquals(MANDATORY, ShadowToast.getTextOfLatestToast());
        // The stored control keeps its original text, so the refused save did not overwrite it.
        assertEquals("Fixed guarding on all conveyor tail pulleys",
                ReduceRiskControlHelper.getInstance().queryForId("r1000000-0000-4000-8000-000000000001").controlText);
    }

    /**
     * An untouched action closes on back at once. A changed one raises a question first, and its
     * positive button keeps the editor open.
     */
    @Test
    public void leavingAnActionAsksOnlyWhenItWasChanged() throws Exception {
        HomeActivity home = FindingsAndActionsDriver.logIn(server).get();
        ActionsFragment actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        FindingsAndActionsDriver.clickRow(actions.getView().findViewById(R.id.expandableList), "Repair the damaged guard");
        EditActionActivity untouched = FindingsAndActionsDriver.started(home, EditActionActivity.class);
        untouched.onBackPressed();
        FindingsAndActionsDriver.settle();
        // Nothing was edited, so back finishes the editor without a dialog.
        assertTrue(untouched.isFinishing());

        FindingsAndActionsDriver.clickRow(actions.getView().findViewById(R.id.expandableList), "Repair the damaged guard");
        EditActionActivity changed = FindingsAndActionsDriver.started(home, EditActionActivity.class);
        ((EditText) changed.findViewById(R.id.actionTextValue)).setText("Repair the guard");
        changed.onBackPressed();
        FindingsAndActionsDriver.settle();
        // After an edit, back does not finish, because a question is shown first.
        assertFalse(changed.isFinishing());
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        assertFalse("resume keeps the screen", changed.isFinishing());
    }

    /**
     * The transition "Request Close without work" needs a comment. Its confirm button stays
     * disabled until a comment is added through the comments screen and the result comes back.
     */
    @Test
    public void aRequestWithAMandatoryCommentIsConfirmedOnlyOnceACommentIsAdded() throws Exception {
        ActivityController<HomeActivity> app = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = app.get();
        ActionsFragment actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        ExpandableListView list = actions.getView().findViewById(R.id.expandableList);
        FindingsAndActionsDriver.choose(FindingsAndActionsDriver.overflow(list, "Measure noise at the crusher"), "Request Close without work");
        AlertDialog transition = AppDriver.alert();
        // Checked before any comment exists: confirming is not possible yet.
        assertFalse(transition.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());

        transition.findViewById(R.id.commentsRow).performClick();
        CommentsActivity comments = FindingsAndActionsDriver.started(home, CommentsActivity.class);
        ((EditText) comments.findViewById(R.id.commentText)).setText("Meter is broken");
        comments.findViewById(R.id.addComment).performClick();
        comments.onBackPressed();
        // The comments screen's result is handed back to home before the dialog's button is
        // checked again.
        FindingsAndActionsDriver.result(home, comments);
        FindingsAndActionsDriver.back(app);
        assertTrue(transition.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    /**
     * When the camera permission is denied, tapping capture must open the "Permissions required"
     * dialog and start no camera activity.
     */
    @Test
    public void aDeniedCameraPermissionOffersTheSettingsAndTakesNoPhoto() throws Exception {
        // Camera hardware, mounted external storage and a device location are arranged first, so
        // the capture button gets as far as asking for permissions.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FindingsAndActionsDriver.deviceAt(-30.75, 121.47);
        HomeActivity home = FindingsAndActionsDriver.logIn(server).get();
        ActionsFragment actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        FindingsAndActionsDriver.clickRow(actions.getView().findViewById(R.id.expandableList), "Repair the damaged guard");
        EditActionActivity action = FindingsAndActionsDriver.started(home, EditActionActivity.class);
        action.findViewById(R.id.attachmentsAction).performClick();
        AttachmentsActivity screen = FindingsAndActionsDriver.started(action, AttachmentsActivity.class);
        screen.findViewById(R.id.imageCapture).performClick();
        // The next started intent is the permission request, and its names extra lists the
        // permissions that were asked for.
        Intent request = FindingsAndActionsDriver.next(screen);
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // A denial is built for every asked permission; for example, two names give two
        // PERMISSION_DENIED entries. It is delivered as the result of that same request.
        int[] denied = new int[asked.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, denied));
        FindingsAndActionsDriver.settle();

        assertEquals("Permissions required", shadowOf(AppDriver.alert()).getTitle());
        assertNull("no camera", shadowOf(screen).peekNextStartedActivity());
    }
}
