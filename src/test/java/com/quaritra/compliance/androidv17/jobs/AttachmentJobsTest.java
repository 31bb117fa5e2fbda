/*
 * Robolectric tests that drive the attachments screen the way a user would, from a finding in the
 * first test and from an action in the second. Each step clicks a button, and the helpers grant
 * and camera then play the system's part: they take the intent the screen started and answer it
 * with a result. Each helper ends with a settle, so the screen has stored its work before the next
 * click. Both tests check the result by reading the database through the helpers, not the screen,
 * so they prove what was persisted.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ActionAttachment;
import com.quaritra.compliance.androidv17.database.entities.FindingAttachment;
import com.quaritra.compliance.androidv17.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.AudioCaptureActivity;
import com.quaritra.compliance.androidv17.gui.activities.CanvasActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.FindingsFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.gui.views.CanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.common.io.Files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AttachmentJobsTest extends FindingsAndActionsJobTest {
    /**
     * Id under which the second test reads back the links and attachments of the action it opened.
     */
    private static final String REPAIR = "c1000000-0000-4000-8000-000000000001";
    /**
     * Id under which the first test reads back the attachments of the finding it opened.
     */
    private static final String OIL_SPILL = "f1000000-0000-4000-8000-000000000001";

    @Test
    public void attachAPhotoAVideoARecordingAndAPickedFileToAFinding() throws Exception {
        // The package manager reports a camera, so that the capture path sees one on the device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        FindingsAndActionsDriver.deviceAt(-30.75, 121.47);
        // Attachments are written to storage, so the test marks external storage as mounted before
        // any screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = FindingsAndActionsDriver.logIn(server).get();
        FindingsFragment findings = FindingsAndActionsDriver.open(home, HomeScreenItem.FINDINGS);
        FindingsAndActionsDriver.clickRow(findings.getView().findViewById(R.id.findingsList), "Oil spill next to the crusher feed");
        FindingActivity finding = FindingsAndActionsDriver.started(home, FindingActivity.class);
        finding.findViewById(R.id.attachmentsButton).performClick();
        AttachmentsActivity screen = FindingsAndActionsDriver.started(finding, AttachmentsActivity.class);

        // The photo capture first asks for a permission and only then starts the camera, so grant
        // must come before camera. The video capture is not granted again because the permission
        // is already held.
        screen.findViewById(R.id.imageCapture).performClick();
        grant(screen);
        camera(screen, MediaStore.ACTION_IMAGE_CAPTURE, png());
        screen.findViewById(R.id.videoCapture).performClick();
        camera(screen, MediaStore.ACTION_VIDEO_CAPTURE, "a short clip".getBytes(StandardCharsets.UTF_8));
        screen.findViewById(R.id.recordAudio).performClick();
        grant(screen);
        // The recorder writes to the file path handed to it in EXTRA_OUTPUT. The test fills that
        // file with text, then saves, which returns the recording to the screen.
        FindingsAndActionsDriver.forResult(screen, AudioCaptureActivity.class, recorder -> {
            Uri output = recorder.getIntent().getParcelableExtra(AudioCaptureActivity.EXTRA_OUTPUT);
            write("what the microphone heard", new File(output.getPath()));
            FindingsAndActionsDriver.clickText(recorder.getWindow().getDecorView(), "Save");
        });
        // The gallery starts a chooser, which is answered with a content Uri. FileProvider builds
        // that Uri under the package's ".provider" authority, the form a real picker would return.
        screen.findViewById(R.id.gallery).performClick();
        Intent chooser = FindingsAndActionsDriver.next(screen);
        File picked = new File(screen.getCacheDir(), "Inspection report.pdf");
        write("%PDF-1.4 report", picked);
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(screen, screen.getPackageName() + ".provider", picked)));
        FindingsAndActionsDriver.settle();

        // The TreeMap keeps keys in ascending order, so four type codes 5, 1, 4, 2 print as "[1,
        // 2, 4, 5]". Two attachments with the same code would collapse into one entry and fail the
        // count.
        Map<Integer, String> attached = new TreeMap<>();
        for (FindingAttachment attachment : FindingAttachmentHelper.getInstance().getByFindingId(OIL_SPILL, false)) {
            attached.put(attachment.getAttachmentTypeCode(), attachment.originalFileName);
            // Each stored attachment must point to a local copy that really exists, not just to a
            // database row.
            assertTrue(new File(attachment.getLocalFilePath()).exists());
        }
        assertEquals("photo, recording, video and the picked file", "[1, 2, 4, 5]", attached.keySet().toString());
        assertEquals("Inspection report.pdf", attached.get(5));
    }

    @Test
    public void linkAnnotateOpenAndDeleteAttachmentsOfAnAction() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "https://www.example.org/guards";
        // A browser activity is registered for ACTION_VIEW on this exact url. Without it, opening
        // the link would resolve to nothing.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        ActivityController<HomeActivity> app = FindingsAndActionsDriver.logIn(server);
        HomeActivity home = app.get();
        ActionsFragment actions = FindingsAndActionsDriver.open(home, HomeScreenItem.ACTIONS);
        FindingsAndActionsDriver.clickRow(actions.getView().findViewById(R.id.expandableList), "Repair the damaged guard");
        EditActionActivity action = FindingsAndActionsDriver.started(home, EditActionActivity.class);
        action.findViewById(R.id.attachmentsAction).performClick();
        AttachmentsActivity screen = FindingsAndActionsDriver.started(action, AttachmentsActivity.class);
        ListView list = screen.findViewById(R.id.attachments);

        // The link dialog appears only after a settle. top() is then the dialog that holds both
        // the title field and the link field.
        screen.findViewById(R.id.link).performClick();
        FindingsAndActionsDriver.settle();
        ((EditText) FindingsAndActionsDriver.top().findViewById(R.id.title)).setText("Guard standard");
        ((EditText) FindingsAndActionsDriver.top().findViewById(R.id.link)).setText(url);
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        // Here the gallery asks for a permission before its chooser, so grant answers that request
        // first. next then returns the chooser.
        screen.findViewById(R.id.gallery).performClick();
        grant(screen);
        File picked = new File(screen.getCacheDir(), "Guard.png");
        Files.write(png(), picked);
        shadowOf(screen).receiveResult(FindingsAndActionsDriver.next(screen), Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(screen, screen.getPackageName() + ".provider", picked)));
        FindingsAndActionsDriver.settle();

        FindingsAndActionsDriver.clickRow(list, "Guard.png");
        // The stroke runs from (5,5) to (40,30), within the 40 by 30 image that png builds. Saving
        // it rewrites the attachment.
        FindingsAndActionsDriver.forResult(screen, CanvasActivity.class, canvas -> {
            View drawing = FindingsAndActionsDriver.first(canvas.getWindow().getDecorView(), CanvasView.class);
            drawing.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            drawing.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
            drawing.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 40, 30, 0));
            FindingsAndActionsDriver.clickText(canvas.getWindow().getDecorView(), "Save");
        });
        // get(0) is the picked image, because links are stored by a separate helper. Annotating
        // must move its modified time past its created time.
        ActionAttachment image = ActionAttachmentHelper.getInstance().getByAction(REPAIR, false).get(0);
        assertTrue("annotated after it was attached", image.modifiedDateTime.after(image.createdDateTime));

        FindingsAndActionsDriver.clickRow(list, "Guard standard");
        // Clicking the link row must start a VIEW intent carrying the same url that was typed in.
        Intent opened = FindingsAndActionsDriver.next(screen);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
        FindingsAndActionsDriver.row(list, "Guard standard").findViewById(R.id.delete).performClick();
        FindingsAndActionsDriver.button(AlertDialog.BUTTON_POSITIVE);
        // Back returns the screen's result to the action screen, and result delivers it before the
        // database is checked.
        screen.onBackPressed();
        FindingsAndActionsDriver.result(action, screen);
        assertTrue(ActionHyperlinkHelper.getInstance().getByActionId(REPAIR, false).isEmpty());
        // After the link is deleted, only the annotated image is counted.
        assertEquals(1, ActionHelper.getInstance().countAttachments(ActionHelper.getInstance().queryForId(REPAIR)));
    }

    /** The user grants, in the system's permission dialog, what the screen asked for. */
    private static void grant(Activity screen) {
        // The screen's permission request arrives as a started intent, which is answered here in
        // place of the system dialog.
        Intent request = FindingsAndActionsDriver.next(screen);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] asked = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // The permissions are granted in the application as well, so later checks pass and not
        // just this one result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[asked.length]));
        FindingsAndActionsDriver.settle();
    }

    /** The camera app writes what it took where the screen asked, and reports success. */
    private static void camera(Activity screen, String action, byte[] taken) throws Exception {
        Intent request = FindingsAndActionsDriver.next(screen);
        assertEquals(action, request.getAction());
        // The camera must write to the Uri the screen chose, through the content resolver, just as
        // a real camera app does.
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            out.write(taken);
        }
        // With EXTRA_OUTPUT set, success carries no data intent, so the screen has to read its own
        // output Uri.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        FindingsAndActionsDriver.settle();
    }

    /**
     * IOException becomes AssertionError so that lambdas such as the recorder callback can call
     * this without declaring checked exceptions.
     */
    private static void write(String text, File file) {
        try {
            Files.write(text.getBytes(StandardCharsets.UTF_8), file);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A real PNG of a blank 40 by 30 bitmap, so image decoders accept the file. PNG is
        // lossless, so the quality of 100 has no effect.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
