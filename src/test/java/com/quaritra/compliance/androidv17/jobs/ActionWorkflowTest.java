package com.quaritra.compliance.androidv17.jobs;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.NumberPicker;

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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ActionWorkflowTest {
    private static final String REPAIR = "c1000000-0000-4000-8000-000000000001";
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }

    @Test
    public void performATransitionWithCommentAttachmentProgressAndResponsible() throws Exception {
        ActivityController<HomeActivity> app = Issue11Driver.logIn(server);
        HomeActivity home = app.get();
        ActionsFragment actions = Issue11Driver.open(home, HomeScreenItem.ACTIONS);
        Issue11Driver.choose(Issue11Driver.overflow(actions.getView().findViewById(R.id.expandableList), "Repair the damaged guard"), "Start work");
        AlertDialog transition = AppDriver.alert();

        transition.findViewById(R.id.commentsRow).performClick();
        CommentsActivity comments = Issue11Driver.started(home, CommentsActivity.class);
        ((EditText) comments.findViewById(R.id.commentText)).setText("Guard taken off for repair");
        comments.findViewById(R.id.addComment).performClick();
        comments.onBackPressed();
        Issue11Driver.back(app);
        transition.findViewById(R.id.attachmentsRow).performClick();
        AttachmentsActivity attachments = Issue11Driver.started(home, AttachmentsActivity.class);
        attachments.findViewById(R.id.link).performClick();
        Issue11Driver.settle();
        ((EditText) AppDriver.alert().findViewById(R.id.title)).setText("Guard drawing");
        ((EditText) AppDriver.alert().findViewById(R.id.link)).setText("https://www.example.org/guard");
        Issue11Driver.button(AlertDialog.BUTTON_POSITIVE);
        attachments.onBackPressed();
        Issue11Driver.back(app);
        assertEquals("1", ((android.widget.TextView) transition.findViewById(R.id.attachmentsValue)).getText().toString());
        transition.findViewById(R.id.progressRow).performClick();
        Issue11Driver.settle();
        Issue11Driver.first(AppDriver.alert().getWindow().getDecorView(), NumberPicker.class).setValue(60);
        Issue11Driver.button(AlertDialog.BUTTON_POSITIVE);
        transition.findViewById(R.id.responsibleRow).performClick();
        Issue11Driver.pick("Victor Viewer");
        transition.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Issue11Driver.settle();

        Action done = ActionHelper.getInstance().queryForId(REPAIR);
        assertEquals(Long.valueOf(2), done.actionStatusCode);
        assertEquals(60, done.progress);
        assertEquals(Long.valueOf(102), done.responsibleUserId);
        assertEquals(2, ActionHistoryCommentsHelper.getInstance().getCount(REPAIR));
        assertEquals(1, ActionHyperlinkHelper.getInstance().getByActionId(REPAIR, false).size());
    }
}
