/*
 * Robolectric tests that each log in against the inherited test server on their own and drive the
 * audit screens through AuditJobsDriver and FindingsAndActionsDriver. One test saves a drop-down
 * answer, then checks the stored value and the text shown when the audit is reopened. Another
 * fetches the last completed audit from the server into the local answers, then checks that a
 * question in a new audit carries the fetched value. A third starts the video screen and reads the
 * URL its web view loaded.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.androidv17.dto.auditModule.AuditLastCompletedParameters;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.VimeoActivity;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.json.entities.DropDown;
import com.quaritra.compliance.androidv17.sync.LastCompletedAuditRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.answers;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.next;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.nth;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the audit jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class AuditRulesTest extends AuditJobTest {
    @Test
    public void aDropDownKeepsTheItemsValueAndShowsItsTextWhenReopened() {
        HomeActivity home = AuditJobsDriver.logIn(server, "auditor", "auditor123");
        AuditJobsDriver.openAudits(home);
        PerformAuditFragment perform = AuditJobsDriver.openAudit(home, "Warehouse fire safety check");
        String auditId = perform.getAuditBundle().getAudit().auditId;
        // The first radio button found for the "clean and tidy" question is clicked, so the first
        // page has an answer before next moves on.
        nth(answers(home, "clean and tidy"), RadioButton.class, 0).performClick();
        next(home);
        // Item index 2 is chosen. The assertions below expect it to be stored as "1" but shown as
        // "Fair", so the test separates the value saved from the label displayed.
        FindingsAndActionsDriver.first(answers(home, "guarding"), Spinner.class).setSelection(2);
        // The condition is already true, so this wait ends at its first check. It only puts a
        // driver step between the selection and the save.
        AppDriver.waitFor("idle", () -> true);
        shadowOf(home).clickMenuItem(R.id.save);
        home.onBackPressed();
        AppDriver.waitFor("the audits list", () -> AuditJobsDriver.shown(home) instanceof AuditsFragment);
        // values(auditId, 1012) reads this audit's stored values for question 1012; the first must
        // be the item's value, not its text.
        assertEquals("1", AuditJobsDriver.values(auditId, 1012).get(0));

        AuditJobsDriver.openAudit(home, "Warehouse fire safety check");
        next(home);
        // After reopening, the spinner must show the item whose stored value was saved, and the
        // next line checks that reopening left the stored value unchanged.
        assertEquals("Fair", ((DropDown) FindingsAndActionsDriver.first(answers(home, "guarding"), Spinner.class).getSelectedItem()).getText());
        assertEquals("1", AuditJobsDriver.values(auditId, 1012).get(0));
    }

    @Test
    public void theServersLastCompletedFormFillsTheValuesToCopyFromPrevious() throws Exception {
        HomeActivity home = AuditJobsDriver.logIn(server, "ivan", "ivan123");
        // The audit id under which the fetched answers are stored; it is passed as the last
        // request argument and used below to read them back.
        String monthly = "e1000000-0000-4000-8000-000000000001";
        AuditLastCompletedParameters parameters = new AuditLastCompletedParameters();
        parameters.setGroupId(2L);
        parameters.setAuditeeId("a1000000-0000-4000-8000-000000000001");
        parameters.setqTemplateId(1L);
        // The response arrives through the listener, so the test blocks on this latch until
        // onSuccessResponse counts it down.
        CountDownLatch answered = new CountDownLatch(1);
        LastCompletedAuditRequest.getInstance().getLastCompletedAudit(new LastCompletedAuditRequest.OnLastCompletedAuditResponseListener() {
            @Override
            public void onSuccessResponse(boolean isSuccess) {
                answered.countDown();
            }

            @Override
            public void onFailedResponse(IOException e) {
                // If this runs on a thread other than the test's, the latch is never counted down
                // and the await below fails after 60 seconds instead.
                throw new AssertionError(e);
            }
        }, parameters, monthly);
        // await returns false on timeout, which turns a silent failure into a failed assertion.
        assertTrue(answered.await(60, TimeUnit.SECONDS));
        // Answer 1027 of the fetched audit is now in the local store under the monthly id.
        assertEquals("PTW-41", AuditAnswersHelper.getInstance().getAuditAnswersByAuditAndAnswerId(1027, monthly).answerValue);

        AuditJobsDriver.openAudits(home);
        PerformAuditFragment perform = AuditJobsDriver.openAudit(home, "Crusher Plant monthly inspection");
        nth(answers(home, "clean and tidy"), RadioButton.class, 0).performClick();
        // Three page moves reach the page holding question 1027.
        next(home);
        next(home);
        next(home);
        ((Spinner) home.findViewById(R.id.qestionSpinner)).setSelection(6);
        AppDriver.waitFor("idle", () -> true);
        // The answer wrapper for question 1027 in the open audit must hold the value fetched from
        // the previous audit.
        assertEquals("PTW-41", AuditJobsDriver.wrapper(perform, 1027).getAnswerValue());
    }

    @Test
    public void theVideoScreenLoadsTheAnswersVideoInThePlayer() {
        HomeActivity home = AuditJobsDriver.logIn(server, "auditor", "auditor123");
        // The screen is started with only the video id.
        VimeoActivity.startActivity(home, "76979871");
        VimeoActivity video = AuditJobsDriver.started(home, VimeoActivity.class);
        WebView player = FindingsAndActionsDriver.first(video.getWindow().getDecorView(), WebView.class);
        // The player URL is the fixed player path with the given id appended.
        assertEquals("http://player.vimeo.com/video/76979871", shadowOf(player).getLastLoadedUrl());
    }
}
