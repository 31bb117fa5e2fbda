/*
 * Robolectric tests that drive the audit screens end to end and then check what was stored. Each
 * test logs in against the fake `server` that the base class provides, opens the audits list, and
 * then either starts a new audit through NewAuditActivity or opens a fixture audit by title in
 * PerformAuditFragment. The AuditJobsDriver, AppDriver and FindingsAndActionsDriver helpers do the
 * clicking, picking and waiting. Results are read back through the database helper singletons, or
 * from the rows the fake server received after an upload. Answers are addressed by fixture ids
 * such as 1001, and questions by part of their text, so renaming fixture data breaks these tests.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditPartyInvolvedHelper;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReferenceHelper;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditControlsActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.NewAuditActivity;
import com.quaritra.compliance.androidv17.gui.activities.RiskMatrixActivity;
import com.quaritra.compliance.androidv17.gui.adapters.AuditQuestionAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.fragments.RemarkFragment;
import com.quaritra.compliance.androidv17.gui.fragments.SyncFragment;
import com.quaritra.compliance.androidv17.gui.activities.HeatMapFragment;
import com.quaritra.compliance.androidv17.gui.views.CanvasView;
import com.quaritra.compliance.androidv17.gui.views.HeatMapView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;


import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.answers;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.button;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.next;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.nth;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.section;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.type;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.pick;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.pickDate;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.pickTime;
import static com.quaritra.compliance.androidv17.jobs.AuditJobsDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test repeats the login and the audits list before its own steps, so a test does not depend
 * on the order in which the tests run or on state left by another test.
 */
@RunWith(RobolectricTestRunner.class)
public class AuditJobsTest extends AuditJobTest {
    @Test
    public void newAuditFromTheListIsCreatedWithEveryFieldAndOpens() throws Exception {
        // The audits screen and its actions are reached only after a login, which returns the
        // HomeActivity that later lookups and waits run against.
        HomeActivity home = AuditJobsDriver.logIn(server, "auditor", "auditor123");
        AuditJobsDriver.openAudits(home);
        // The reference is named turned because every rotate call below replaces it with the
        // recreated activity. The old instance must not be used after a rotation.
        NewAuditActivity turned = AuditJobsDriver.startNewAudit(home);
        // the screen turns while a pick list is open, then while the parties list is, then while
        // a date picker and a time picker are: each closes
        turned.findViewById(R.id.groupRow).performClick();
        turned = AuditJobsDriver.rotate(turned);
        assertNull(AppDriver.alert());
        turned.findViewById(R.id.partiesInvolvedRow).performClick();
        turned = AuditJobsDriver.rotate(turned);
        assertNull(AppDriver.alert());
        turned.findViewById(R.id.eventDateValue).performClick();
        turned = AuditJobsDriver.rotate(turned);
        assertNull(AppDriver.alert());
        turned.findViewById(R.id.eventDateTimeValue).performClick();
        // After the last rotation the form reference is the live activity, and every later step
        // goes through it.
        NewAuditActivity form = AuditJobsDriver.rotate(turned);
        assertNull(AppDriver.alert());
        // The mandatory marker "*" is stripped before comparing, so the assertion checks only the
        // label text shown for the auditee type.
        assertEquals("the company's name", "Site type", ((TextView) form.findViewById(R.id.auditeeTypeHeader)).getText().toString().replace("*", ""));
        form.findViewById(R.id.groupRow).performClick();
        // pick chooses the item with this text in the open list dialog. Group, auditee type and
        // auditee are filled in that order, and the asserts below expect group 2, auditee type 1
        // and the matching auditee id.
        pick("North Site");
        form.findViewById(R.id.auditeeTypeRow).performClick();
        pick("Plant");
        form.findViewById(R.id.auditeeRow).performClick();
        pick("Crusher Plant");
        form.findViewById(R.id.qTemplateRow).performClick();
        pick("Site Safety Inspection");
        // The template's custom fields are built after the template is picked, so no template row
        // such as Observations or Weather can be used until this wait sees the Observations row.
        AppDriver.waitFor("the template's fields", () -> row(form.findViewById(R.id.newAuditWrapper), "Observations") != null);

        form.findViewById(R.id.categoryTypeRow).performClick();
        // The category dialog holds a ListView whose rows carry a Spinner each. The first ListView
        // found in the alert's decor view is the one that matters.
        ListView categories = FindingsAndActionsDriver.first(AppDriver.alert().getWindow().getDecorView(), ListView.class);
        // the dialog's own layout, as on a device: a layout at another size rebinds the row before
        // its spinner reports the selection
        AppDriver.waitFor("the category row", () -> categories.getChildCount() > 0);
        // Selection 1 of the first row's spinner is what the closing assert sees as
        // qTemplateCategoryId 1.
        FindingsAndActionsDriver.first(categories.getChildAt(0), Spinner.class).setSelection(1);
        // A condition that is always true makes this a single pass through AppDriver.waitFor. It
        // is used here, as in later tests, between a selection and the next step.
        AppDriver.waitFor("idle", () -> true);
        button(DialogInterface.BUTTON_POSITIVE);

        form.findViewById(R.id.eventDueDateValue).performClick();
        // The month argument counts from zero, as Calendar does. pickDate(2027, 2, 20) with
        // pickTime(14, 30) is asserted further down as "2027-03-20 14:30", and it gives the title
        // suffix "20Mar2027".
        pickDate(2027, 2, 20);
        pickTime(14, 30);
        form.findViewById(R.id.eventStartDateValue).performClick();
        pickDate(2027, 2, 18);
        pickTime(8, 0);
        // Only the time is picked for the event date time, so the assert on startAuditDate checks
        // just its "09:15" ending.
        form.findViewById(R.id.eventDateTimeValue).performClick();
        pickTime(9, 15);

        // a title the company makes mandatory, and the mandatory Observations field, left empty
        long audits = AuditHelper.getInstance().countOf();
        EditText title = form.findViewById(R.id.titleValue);
        // The default title is the template name followed by the due date in day, short month and
        // year form. That is why the due date is picked before this check.
        assertEquals("the title is made from the template and the due date", "Site Safety Inspection 20Mar2027", title.getText().toString());
        title.setText("");
        // The perform menu item runs the mandatory check. It reports through a toast and turns the
        // missing headers red instead of saving.
        shadowOf(form).clickMenuItem(R.id.perform);
        AppDriver.waitFor("the check", () -> ShadowToast.getLatestToast() != null);
        assertEquals(Color.RED, ((TextView) form.findViewById(R.id.titleHeader)).getCurrentTextColor());
        ViewGroup observations = row(form.findViewById(R.id.newAuditWrapper), "Observations");
        assertEquals(Color.RED, ((TextView) observations.getChildAt(0)).getCurrentTextColor());
        // The unchanged count shows the failed check stopped the insert. A new title is set next,
        // so that the later save passes this check.
        assertEquals(audits, AuditHelper.getInstance().countOf());
        title.setText("Crusher plant - March");

        form.findViewById(R.id.partiesInvolvedRow).performClick();
        // Ticking Ivan here is what the closing assert sees as a party row with userId 103. The
        // neutral button closes the list.
        AuditJobsDriver.check("Ivan");
        button(DialogInterface.BUTTON_NEUTRAL);
        form.findViewById(R.id.emailToRow).performClick();
        AppDriver.waitFor("the address list", () -> AppDriver.alert() != null);
        // The address list has its own add button. It opens a second dialog with an input field,
        // and that dialog's positive button accepts the address before the list's neutral button
        // closes it.
        AppDriver.alert().findViewById(R.id.addNewEmail).performClick();
        AppDriver.waitFor("the address dialog", () -> AppDriver.alert().findViewById(R.id.input) != null);
        ((EditText) AppDriver.alert().findViewById(R.id.input)).setText("owner@crusher.example");
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_NEUTRAL);
        ((Switch) form.findViewById(R.id.notifyCompletionswitch)).setChecked(true);
        ((Switch) form.findViewById(R.id.gps)).setChecked(true);

        ViewGroup fields = form.findViewById(R.id.newAuditWrapper);
        ((EditText) observations.getChildAt(1)).setText("Dust on the conveyor walkway");
        row(fields, "Inspection date").getChildAt(1).performClick();
        pickDate(2027, 2, 19);
        ((Spinner) row(fields, "Weather").getChildAt(1)).setSelection(2);
        row(fields, "Hazards present").getChildAt(1).performClick();
        // The hazards answer is a multiple-choice list. Item 0 is ticked and the positive button
        // applies it.
        shadowOf(AppDriver.alert()).clickOnItem(0);
        button(DialogInterface.BUTTON_POSITIVE);
        ((Spinner) row(fields, "Escort").getChildAt(1)).setSelection(1);
        row(fields, "Site risk").getChildAt(1).performClick();
        // The site risk row launches RiskMatrixActivity. started returns that activity so that one
        // of its cells can be tapped, and the tap returns the chosen level to the form.
        Activity matrix = AuditJobsDriver.started(form, RiskMatrixActivity.class);
        AuditJobsDriver.cellShowing(matrix, "High(9)").performClick();
        ((CheckBox) FindingsAndActionsDriver.first(row(fields, "PPE checked").getChildAt(1), CheckBox.class)).setChecked(true);
        ((RadioButton) FindingsAndActionsDriver.first(row(fields, "Access").getChildAt(1), RadioButton.class)).setChecked(true);
        // The meeting point answer has two EditText inputs, filled in order: -30.75 goes in the
        // first and 121.47 in the second.
        List<EditText> gps = AuditJobsDriver.all(row(fields, "Meeting point").getChildAt(1), EditText.class);
        gps.get(0).setText("-30.75");
        gps.get(1).setText("121.47");
        AppDriver.waitFor("idle", () -> true);

        // The second perform passes the check, saves the audit, closes the form and opens the new
        // audit in PerformAuditFragment on the home activity.
        shadowOf(form).clickMenuItem(R.id.perform);
        AppDriver.waitFor("the form closes", form::isFinishing);
        AppDriver.waitFor("the audit opens", () -> AuditJobsDriver.shown(home) instanceof PerformAuditFragment);

        // The audit is found by the title typed after the failed check, so that title must stay
        // unique among the fixtures.
        Audit audit = AuditHelper.getInstance().queryForEq("AuditName", "Crusher plant - March").get(0);
        // The expected ids are those of the fixture entries picked above: North Site, Plant,
        // Crusher Plant and Site Safety Inspection.
        assertEquals(Long.valueOf(2), audit.groupId);
        assertEquals(Long.valueOf(1), audit.auditeeTypeId);
        assertEquals("a1000000-0000-4000-8000-000000000001", audit.auditeeId);
        assertEquals(1, audit.qTemplateId);
        // utc formats the stored date in UTC, so the stored value matches the picked wall-clock
        // time only when the test runs with a UTC default time zone.
        assertEquals("2027-03-20 14:30", AuditJobsDriver.utc(audit.auditDate));
        assertEquals("2027-03-18 08:00", AuditJobsDriver.utc(audit.startDate));
        assertTrue(AuditJobsDriver.utc(audit.startAuditDate).endsWith("09:15"));
        // The notify-on-completion switch is stored as isCompleteReportSent, and the address added
        // in the dialog is stored as uponCompleteEmailTo.
        assertTrue(audit.isCompleteReportSent);
        assertEquals("owner@crusher.example", audit.uponCompleteEmailTo);
        assertEquals(Long.valueOf(1), AuditClassCategoryHelper.getInstance().getByAudit(audit).get(0).qTemplateCategoryId);
        assertEquals(103, AuditPartyInvolvedHelper.getInstance().queryForEq("AuditID", audit.auditId).get(0).userId);
        // Nine custom-field rows are expected, one for each template field filled or shown on the
        // form.
        assertEquals(9, AuditCustomFieldHelper.getInstance().selectByAuditId(audit.auditId).size());
    }

    @Test
    public void performAnswersEveryAnswerTypeOfTheTemplate() throws Exception {
        HomeActivity home = AuditJobsDriver.logIn(server, "auditor", "auditor123");
        AuditJobsDriver.openAudits(home);
        PerformAuditFragment perform = AuditJobsDriver.openAudit(home, "Warehouse fire safety check");

        // answers finds the answer views of the question whose text contains the phrase, and nth
        // returns the view of the given class at that index. Here radio button 0 of answer 1001
        // stores "Checked".
        nth(answers(home, "clean and tidy"), RadioButton.class, 0).performClick();
        nth(answers(home, "Which PPE"), CheckBox.class, 1).performClick();
        type(nth(answers(home, "area supervisor"), EditText.class, 0), "Sam Shift");
        type(nth(answers(home, "hazards observed"), EditText.class, 0), "Oil on the floor");
        // wrapper reads the in-memory answer by its id, so the typed text is visible before any
        // save.
        assertEquals("Oil on the floor", AuditJobsDriver.wrapper(perform, 1008).getAnswerValue());
        nth(answers(home, "hazards observed"), CheckBox.class, 0).performClick();
        // Ticking the N/A box of the same question empties its text answer, which goes from "Oil
        // on the floor" to "".
        assertEquals("N/A empties the question's other answers", "", AuditJobsDriver.wrapper(perform, 1008).getAnswerValue());
        nth(answers(home, "toolbox talk"), Button.class, 0).performClick();
        // Month 11 counts from zero, so this is 1 December 2026, which the final list expects as
        // "12/1/26 12:00:00 AM" for answer 1009.
        pickDate(2026, 11, 1);
        assertNotNull("the date answer's text shows beside its button", FindingsAndActionsDriver.withText(answers(home, "toolbox talk"), "Date"));
        nth(answers(home, "inspection started"), Button.class, 0).performClick();
        // 7:45 is stored for answer 1010 as "7:45 AM".
        pickTime(7, 45);
        // next moves to the following section page, and section returns the title of the page now
        // shown.
        next(home);
        assertEquals("2 Equipment", section(home));
        type(nth(answers(home, "extinguishers checked"), EditText.class, 0), "12");
        ((Spinner) FindingsAndActionsDriver.first(answers(home, "guarding"), Spinner.class)).setSelection(2);
        type(nth(answers(home, "Noise level"), EditText.class, 0), "78");
        nth(answers(home, "Noise level"), Button.class, 0).performClick();
        // The third TextView of the Reference answer holds a link. Its URLSpan is clicked
        // directly, and the started intent must carry the link's address as its data.
        TextView link = nth(answers(home, "Reference"), TextView.class, 2);
        ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class)[0].onClick(link);
        assertEquals("https://www.example.org/regulations", shadowOf(home).getNextStartedActivity().getDataString());
        type(nth(answers(home, "Asset checked"), EditText.class, 0), "CR-7");
        nth(answers(home, "Asset checked"), Button.class, 0).performClick();
        // The asset lookup fills the second EditText of the answer with the tag typed into the
        // first. This wait blocks until that copy appears.
        AppDriver.waitFor("the asset register's answer", () -> nth(answers(home, "Asset checked"), EditText.class, 1).getText().toString().equals("CR-7"));
        AuditJobsDriver.sign(FindingsAndActionsDriver.first(answers(home, "Inspector signature"), CanvasView.class));
        // The signature is written as a PNG named after answer id 1016, whose stored value is then
        // "signature".
        AuditJobsDriver.awaitPng(new File(StorageService.getInstance().getSignaturesDir(), "1016.PNG"));

        // Saving before leaving the section keeps the answers given so far. The values list at the
        // end reads these ids back.
        shadowOf(home).clickMenuItem(R.id.save);
        next(home);
        assertEquals("2.1 Guards", section(home));
        nth(answers(home, "Guard fitted"), RadioButton.class, 1).performClick();
        next(home);
        assertEquals("3 Records", section(home));
        nth(answers(home, "Storage bay"), Button.class, 0).performClick();
        // The picked label and the stored value can differ: "Bay 2" is stored as is, while
        // "Screens" is stored as "screens".
        pick("Bay 2");
        FindingsAndActionsDriver.first(answers(home, "Location"), EditText.class).performClick();
        pick("Screens");
        nth(answers(home, "Spare part"), Spinner.class, 0).setSelection(2);
        type(nth(answers(home, "Housekeeping score"), EditText.class, 0), "7");
        type(nth(answers(home, "Extinguishers in date"), EditText.class, 0), "9");
        // The ratio answer takes the numerator first and the denominator second, so 9 and 12 are
        // stored as JSON with Numerator 9.0 and the field spelled Denumerator with 12.0.
        type(nth(answers(home, "Extinguishers in date"), EditText.class, 1), "12");
        // The Contractor on site answer shows its default value before the auditor types anything.
        assertEquals("the default shows", "Acme Contracting", nth(answers(home, "Contractor on site"), EditText.class, 0).getText().toString());
        nth(answers(home, "Defect found"), Spinner.class, 0).setSelection(2);
        AppDriver.waitFor("idle", () -> true);
        // The second spinner of Defect found is set only after the first one has settled, because
        // of the idle pass between them.
        nth(answers(home, "Defect found"), Spinner.class, 1).setSelection(1);
        AppDriver.waitFor("idle", () -> true);
        shadowOf(home).clickMenuItem(R.id.save);
        assertEquals(Arrays.asList("Belt", "Bay 2", "screens", "Cable", "7", "{\"Denumerator\":12.0,\"Numerator\":9.0}"),
                AuditJobsDriver.values(perform, 1020, 1021, 1022, 1023, 1024, 1025));

        next(home);
        assertEquals("4 Risk", section(home));
        // The risk answer opens RiskMatrixActivity. The cell labelled "High(6)" yields the stored
        // JSON with Consequence 3 and Likelihood 3 for answer 1029.
        nth(answers(home, "Risk of the task"), Button.class, 0).performClick();
        Activity matrix = AuditJobsDriver.started(home, RiskMatrixActivity.class);
        AuditJobsDriver.cellShowing(matrix, "High(6)").performClick();
        AppDriver.waitFor("idle", () -> true);
        // Both radio buttons 1 and 3 are selected, and answer 1028 is expected as "2,3", so this
        // answer keeps several choices, joined by commas.
        nth(answers(home, "Severity of the spill"), RadioButton.class, 1).performClick();
        nth(answers(home, "Severity of the spill"), RadioButton.class, 3).performClick();
        // Tapping the heat map opens HeatMapFragment. A stroke is drawn on its map and ok returns
        // to the audit. waitForAudit blocks until the audit is shown again, and answer 1030 then
        // holds "0.5 0.5".
        FindingsAndActionsDriver.first(answers(home, "Where was the spill"), HeatMapView.class).performClick();
        AppDriver.waitFor("the heat map", () -> AuditJobsDriver.shown(home) instanceof HeatMapFragment);
        AuditJobsDriver.sign(home.findViewById(R.id.heatMap));
        AppDriver.waitFor("idle", () -> true);
        home.findViewById(R.id.ok).performClick();
        AuditJobsDriver.waitForAudit(home);
        // The address answer joins its inputs with "|". Only inputs 0 and 2 are typed, which gives
        // "1 Quarry Road||Kalgoorlie|||||" with seven separators for eight inputs.
        List<EditText> address = AuditJobsDriver.all(answers(home, "Site address"), EditText.class);
        type(address.get(0), "1 Quarry Road");
        type(address.get(2), "Kalgoorlie");
        // The video cannot load in this environment, so the answer shows its error text. The wait
        // lasts until that text is visible.
        AppDriver.waitFor("the video's failed call", () -> AuditJobsDriver.all(answers(home, "Induction video"), TextView.class).get(0).isShown());
        assertEquals("Unable to load the video.", AuditJobsDriver.all(answers(home, "Induction video"), TextView.class).get(0).getText().toString());
        shadowOf(home).clickMenuItem(R.id.save);
        next(home);
        assertEquals("5 People", section(home));
        nth(answers(home, "Witness"), Button.class, 0).performClick();
        // The Witness answer opens a dialog. Its party button opens a second dialog with a list in
        // which Ivan is tapped, and the involvement type is then picked from a list before ok.
        Dialog popup = AuditJobsDriver.dialog();
        popup.findViewById(R.id.party_involved).performClick();
        AuditJobsDriver.tap(AuditJobsDriver.dialog().findViewById(R.id.recyclerView), "Ivan");
        popup.findViewById(R.id.involvement_type).performClick();
        pick("Witness");
        popup.findViewById(R.id.ok).performClick();
        // Contractors involved also adds Ivan, which is why two party rows for userId 103 are
        // expected at the end.
        nth(answers(home, "Contractors involved"), Button.class, 0).performClick();
        popup = AuditJobsDriver.dialog();
        AuditJobsDriver.check("Ivan");
        popup.findViewById(R.id.ok).performClick();
        AppDriver.waitFor("idle", () -> true);
        // The gas test rows are stored as a JSON array with one object per input, o2, tester and
        // result. Spinner selection 1 gives the value "Pass".
        type(nth(answers(home, "Gas test"), EditText.class, 0), "20.9");
        type(nth(answers(home, "Gas test"), EditText.class, 1), "Sam");
        nth(answers(home, "Gas test"), Spinner.class, 0).setSelection(1);
        AppDriver.waitFor("idle", () -> true);
        // The hours answer combines a number, two picked values and a spinner into one "|"-joined
        // value, expected as "160|ht-overtime|3|||2".
        type(nth(answers(home, "Hours worked"), EditText.class, 0), "160");
        nth(answers(home, "Hours worked"), EditText.class, 1).performClick();
        pick("North Site");
        nth(answers(home, "Hours worked"), EditText.class, 2).performClick();
        pick("Overtime");
        nth(answers(home, "Hours worked"), Spinner.class, 0).setSelection(3);
        AppDriver.waitFor("idle", () -> true);
        shadowOf(home).clickMenuItem(R.id.save);
        next(home);
        assertEquals("6 Costs", section(home));
        type(nth(answers(home, "Repair cost"), EditText.class, 0), "100");
        type(nth(answers(home, "Repair cost"), EditText.class, 1), "Euro area");
        // The converted amount for answer 1040 is filled in after the amount and the area are
        // typed, so the test waits for "92".
        AppDriver.waitFor("the converted cost", () -> "92".equals(AuditJobsDriver.wrapper(perform, 1040).getAnswerValue()));
        type(nth(answers(home, "Inspection history"), EditText.class, 0), "CR-7");
        nth(answers(home, "Inspection history"), Button.class, 0).performClick();
        // The history lookup is done once a table cell that is not an input shows the asset tag.
        // Answer 1042 then holds that row as JSON.
        AppDriver.waitFor("the history table", () -> AuditJobsDriver.all(answers(home, "Inspection history"), TextView.class).stream()
                .anyMatch(cell -> !(cell instanceof EditText) && cell.getText().toString().equals("CR-7")));
        assertEquals("[{\"AssetTag\":\"CR-7\"}]", AuditJobsDriver.wrapper(perform, 1042).getAnswerValue());
        // The second history button is pressed next. The final list expects null for 1042, which
        // held the table JSON before this press.
        nth(answers(home, "Inspection history"), Button.class, 1).performClick();
        AppDriver.waitFor("idle", () -> true);
        next(home);
        assertEquals("7 Close-out", section(home));
        nth(answers(home, "Set the status"), Button.class, 0).performClick();
        nth(answers(home, "Acknowledge the briefing"), Button.class, 0).performClick();
        // Acknowledging disables the button, so the acknowledgement can be given only once.
        assertTrue(!nth(answers(home, "Acknowledge the briefing"), Button.class, 0).isEnabled());
        shadowOf(home).clickMenuItem(R.id.save);
        // values reads the given answer ids in order. The expected list below must keep the same
        // order and length, 28 entries.
        List<String> values = AuditJobsDriver.values(perform, 1001, 1004, 1005, 1007, 1009, 1010, 1011, 1012, 1013, 1017, 1019, 1016, 1053,
                1026, 1028, 1029, 1030, 1032, 1036, 1037, 1038, 1039, 1040, 1041, 1042, 1043, 1044, 1045);
        assertEquals(Arrays.asList("Checked", null, "Checked", "Sam Shift", "12/1/26 12:00:00 AM", "7:45 AM", "12", "1", "78", "CR-7", "CR-7",
                "signature", "Checked", null, "2,3", "{\"Consequence\":3,\"Likelihood\":3,\"IsShowLikelihoodAfterConsequence\":true}",
                "0.5 0.5", "1 Quarry Road||Kalgoorlie|||||",
                "[{\"Id\":\"o2\",\"IsInvalid\":false,\"IsMandatory\":true,\"IsWarning\":false,\"Value\":\"20.9\"},"
                        + "{\"Id\":\"tester\",\"IsInvalid\":false,\"IsMandatory\":false,\"IsWarning\":false,\"Value\":\"Sam\"},"
                        + "{\"Id\":\"result\",\"IsInvalid\":false,\"IsMandatory\":false,\"IsWarning\":false,\"Value\":\"Pass\"}]",
                "160|ht-overtime|3|||2", "100", "Euro area", "92", "True", null, "CR-7", "True", "True"), values);
        Audit audit = AuditHelper.getInstance().queryForId(perform.getAuditBundle().getAudit().auditId);
        // The Set the status answer changes the audit row itself, so specificStatusID is 2 here.
        assertEquals("the status answer set the audit in progress", 2, audit.specificStatusID);
        assertEquals(2, AuditPartyInvolvedHelper.getInstance().select(audit).stream().filter(party -> party.userId == 103).count());
        // At least one stored question with id 104 must be marked not applicable after the N/A box
        // was ticked.
        assertTrue(AuditQuestionHelper.getInstance().getByAudit(audit.auditId).stream()
                .anyMatch(question -> question.questionId == 104 && question.isNotApplicable));
    }

    @Test
    public void performNavigatesSectionsAndSingleQuestionsWithMandatoryChecks() {
        HomeActivity home = AuditJobsDriver.logIn(server, "auditor", "auditor123");
        AuditJobsDriver.openAudits(home);
        PerformAuditFragment perform = AuditJobsDriver.openAudit(home, "Crusher Plant monthly inspection");
        // The spinner id is spelled "qestionSpinner" in the layout. It lists the questions of the
        // current section, and its selected position follows nextQues and backQues.
        Spinner questions = home.findViewById(R.id.qestionSpinner);
        // Before the mandatory first question is answered, the question list has a single entry,
        // and the "*" before its text marks it mandatory.
        assertEquals(1, AuditJobsDriver.questions(home).getCount());
        assertTrue(AuditJobsDriver.shows(AuditJobsDriver.questions(home), "1.1 *Is the work area clean and tidy?"));

        // Leaving the section with the mandatory question unanswered stays on "1 General". An
        // alert lists that question, and its positive button dismisses it.
        next(home);
        assertEquals("the mandatory question keeps the section", "1 General", section(home));
        assertEquals("Is the work area clean and tidy?", shadowOf(AppDriver.alert()).getItems()[0].toString());
        button(DialogInterface.BUTTON_POSITIVE);
        nth(answers(home, "clean and tidy"), RadioButton.class, 0).performClick();
        // Two taps on next question from position 0 select position 2, which is question 1.3.
        home.findViewById(R.id.nextQues).performClick();
        home.findViewById(R.id.nextQues).performClick();
        AppDriver.waitFor("idle", () -> true);
        assertEquals(2, questions.getSelectedItemPosition());
        assertTrue(AuditJobsDriver.shows(AuditJobsDriver.questions(home), "1.3 Name of the area supervisor"));
        // Back question steps one place, from 1.3 to 1.2.
        home.findViewById(R.id.backQues).performClick();
        AppDriver.waitFor("idle", () -> true);
        assertTrue(AuditJobsDriver.shows(AuditJobsDriver.questions(home), "1.2 Which PPE is worn?"));

        next(home);
        assertEquals("2 Equipment", section(home));
        assertTrue(AuditJobsDriver.shows(AuditJobsDriver.questions(home), "2.7 Number of fire extinguishers checked"));
        // The info menu item opens a popup window with a list of sections. Clicking list position
        // 4 jumps to "4 Risk".
        shadowOf(home).clickMenuItem(R.id.info);
        ListView sections = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sections);
        sections.performItemClick(null, 4, 4);
        AppDriver.waitFor("idle", () -> true);
        assertEquals("4 Risk", section(home));
        // The back button steps to the previous section, here from "4 Risk" to "3 Records".
        home.findViewById(R.id.back).performClick();
        AppDriver.waitFor("idle", () -> true);
        assertEquals("3 Records", section(home));

        // a section without an active question shows none
        AuditQSection empty = new AuditQSection();
        // The section copies its fields from the first real section and is tied to the same
        // bundle. The adapter is built with a throwaway ListView, and its count is read directly.
        empty.copy(perform.getAuditBundle().getAuditSectionsList().get(0));
        empty.setBundle(perform.getAuditBundle());
        assertEquals(0, new AuditQuestionAdapter(home, perform.getAuditBundle(), empty, perform, new ListView(home)).getCount());
    }

    @Test
    public void questionMenuAddsFindingActionControlAttachmentReferenceRemarkAndClears() throws Exception {
        HomeActivity home = AuditJobsDriver.logIn(server, "auditor", "auditor123");
        AuditJobsDriver.openAudits(home);
        PerformAuditFragment perform = AuditJobsDriver.openAudit(home, "Warehouse fire safety check");
        // The audit question id of answer 1001 is the key that the finding, action, control,
        // attachment, reference and remark rows are looked up by.
        String question = AuditJobsDriver.wrapper(perform, 1001).auditQuestionId;

        // questionMenu opens the menu of the question found by text and selects the given item.
        // The finding item starts FindingActivity, and saving it closes the activity.
        AuditJobsDriver.questionMenu(home, "clean and tidy", R.id.finding);
        FindingActivity finding = AuditJobsDriver.started(home, FindingActivity.class);
        AppDriver.waitFor("idle", () -> true);
        ((EditText) finding.findViewById(R.id.actionTextValue)).setText("Pallets block the fire exit");
        shadowOf(finding).clickMenuItem(R.id.save_finding);
        AppDriver.waitFor("the finding is saved", finding::isFinishing);
        assertEquals("Pallets block the fire exit", FindingHelper.getInstance().queryForEq("AuditQuestionID", question).get(0).findingText);

        AuditJobsDriver.questionMenu(home, "clean and tidy", R.id.action);
        EditActionActivity action = AuditJobsDriver.started(home, EditActionActivity.class);
        AppDriver.waitFor("idle", () -> true);
        ((EditText) action.findViewById(R.id.actionTextValue)).setText("Move the pallets");
        action.findViewById(R.id.responsibleRow).performClick();
        // The responsible person must be picked before the action is saved.
        pick("Alice");
        shadowOf(action).clickMenuItem(R.id.save);
        AppDriver.waitFor("the action is saved", action::isFinishing);
        assertEquals("Move the pallets", ActionHelper.getInstance().queryForEq("AuditQuestionID", question).get(0).actionText);

        AuditJobsDriver.questionMenu(home, "clean and tidy", R.id.control);
        EditControlsActivity control = AuditJobsDriver.started(home, EditControlsActivity.class);
        // settle lets the controls screen finish loading before its text field is set.
        FindingsAndActionsDriver.settle();
        ((EditText) control.findViewById(R.id.controlTextValue)).setText("Mark a keep-clear zone");
        shadowOf(control).clickMenuItem(R.id.save);
        AppDriver.waitFor("the control is saved", control::isFinishing);
        assertEquals("Mark a keep-clear zone", ReduceRiskControlHelper.getInstance().queryForEq("AuditQuestionID", question).get(0).controlText);

        AuditJobsDriver.questionMenu(home, "clean and tidy", R.id.attach);
        AttachmentsActivity attachments = AuditJobsDriver.started(home, AttachmentsActivity.class);
        // The permission is granted before the gallery button is clicked, so the picker intent is
        // started instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        attachments.findViewById(R.id.gallery).performClick();
        // A small file in the cache directory stands in for the chosen picture. Its Uri is handed
        // back as the picker's result.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exit.png");
        java.nio.file.Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        Intent pick = shadowOf(attachments).getNextStartedActivityForResult().intent;
        shadowOf(attachments).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        AppDriver.waitFor("the attachment", () -> !AuditAttachmentHelper.getInstance().select(question).isEmpty());
        // Robolectric does not deliver an activity result between activities, so the result of
        // AttachmentsActivity is passed to home by hand after the up button.
        shadowOf(attachments).clickMenuItem(android.R.id.home);
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
                shadowOf(attachments).getResultCode(), shadowOf(attachments).getResultIntent());
        AppDriver.waitFor("idle", () -> true);

        AuditJobsDriver.questionMenu(home, "clean and tidy", R.id.referencesMenuItem);
        // The select button lists the reference kinds. The item whose text is
        // R.string.commonSelect formatted with the action name is clicked, found by its index in
        // the list.
        AuditJobsDriver.dialog().findViewById(R.id.selectButton).performClick();
        AppDriver.waitFor("the reference kinds", () -> AppDriver.alert() != null && shadowOf(AppDriver.alert()).getItems() != null);
        shadowOf(AppDriver.alert()).clickOnItem(Arrays.stream(shadowOf(AppDriver.alert()).getItems()).map(CharSequence::toString)
                .collect(Collectors.toList()).indexOf(home.getString(R.string.commonSelect, CustomNames.ACTION.toString())));
        AppDriver.waitFor("the actions", () -> AuditJobsDriver.shown(home) instanceof ActionsFragment);
        // Picking an action in the actions list adds it as the question's reference, and the audit
        // is shown again. The reference count for the question is then 1.
        AuditJobsDriver.pickChild(home.findViewById(R.id.expandableList), "Repair the damaged guard on conveyor 3");
        AuditJobsDriver.waitForAudit(home);

        AuditJobsDriver.questionMenu(home, "clean and tidy", R.id.remarkMenuItem);
        shadowOf(AppDriver.alert()).clickOnItem(0);
        AppDriver.waitFor("the remark", () -> AuditJobsDriver.shown(home) instanceof RemarkFragment);
        ((EditText) home.findViewById(R.id.remarkText)).setText("Checked with the shift lead");
        shadowOf(home).clickMenuItem(R.id.saveRemark);
        home.onBackPressed();
        AuditJobsDriver.waitForAudit(home);

        // One save stores the remark, and the three asserts that follow read the comments, the
        // reference count and the attachment count of the question.
        shadowOf(home).clickMenuItem(R.id.save);
        assertEquals("<p>Checked with the shift lead</p>", AuditQuestionHelper.getInstance().queryForId(question).comments);
        assertEquals(1, ReferenceHelper.getInstance().countByAuditQuestion(question));
        assertEquals(1, AuditAttachmentHelper.getInstance().select(question).size());

        // Answer 1002 is selected before Clear, so that the empty value checked after the save
        // shows Clear emptied it.
        nth(answers(home, "clean and tidy"), RadioButton.class, 1).performClick();
        AuditJobsDriver.questionMenu(home, "clean and tidy", R.id.clear);
        button(DialogInterface.BUTTON_POSITIVE);
        shadowOf(home).clickMenuItem(R.id.save);
        assertEquals("", AuditJobsDriver.values(perform, 1002).get(0));
        // Clear also removes the question's attachments and leaves no action that is not deleted.
        assertEquals(0, AuditAttachmentHelper.getInstance().select(question).size());
        assertEquals(0, ActionHelper.getInstance().selectActionHavingIsDeletedFalse(AuditQuestionHelper.getInstance().queryForId(question)).size());

        // Ticking this PPE box starts FindingActivity for the question of answer 1005, as the
        // intent extra shows.
        nth(answers(home, "Which PPE"), CheckBox.class, 1).performClick();
        FindingActivity jumped = AuditJobsDriver.started(home, FindingActivity.class);
        assertEquals(AuditJobsDriver.wrapper(perform, 1005).auditQuestionId, jumped.getIntent().getStringExtra(FindingActivity.EXTRA_AUDIT_QUESTION_ID));
        // a rotation closes the date picker, which no longer has its listener
        jumped.findViewById(R.id.assessedDateRow).performClick();
        AuditJobsDriver.rotate(jumped);
        assertNull(AppDriver.alert());
        // The next box starts an activity for a result with request code 107.
        nth(answers(home, "Which PPE"), CheckBox.class, 2).performClick();
        assertEquals(107, shadowOf(home).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void copySectionAndSubSectionAndSetSectionsToComplyOrNotApplicable() {
        HomeActivity home = AuditJobsDriver.logIn(server, "auditor", "auditor123");
        AuditJobsDriver.openAudits(home);
        PerformAuditFragment perform = AuditJobsDriver.openAudit(home, "Warehouse fire safety check");
        ViewPager pager = home.findViewById(R.id.sectionsViewPager);
        // The Warehouse fire safety check has eight section pages, and every copy adds pages to
        // this pager.
        assertEquals(8, pager.getAdapter().getCount());
        // Answer 1002 gets a response so that the later steps can show whether existing responses
        // are kept or emptied.
        nth(answers(home, "clean and tidy"), RadioButton.class, 1).performClick();
        next(home);
        Button copy = home.findViewById(R.id.copy);
        // The copy button names the current section: "Copy equipment" on the section page and
        // "Copy guard" on its sub-section page.
        assertEquals("Copy equipment", copy.getText().toString());
        copy.performClick();
        AppDriver.waitFor("idle", () -> true);
        // Copying "2 Equipment" adds it and its sub-section, taking the pages from 8 to 10. The
        // copy is shown as "3 Equipment".
        assertEquals("the section and its sub-section are copied", 10, pager.getAdapter().getCount());
        assertEquals("3 Equipment", section(home));
        next(home);
        assertEquals("3.1 Guards", section(home));
        assertEquals("Copy guard", copy.getText().toString());
        // Copying a sub-section alone asks first. After the positive answer there is one more
        // page, 11.
        copy.performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(11, pager.getAdapter().getCount());

        shadowOf(home).clickMenuItem(R.id.info);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // tick marks "1 General" in the sections list of the popup, and the comply and N/A buttons
        // apply to the ticked sections.
        AuditJobsDriver.tick(popup.findViewById(R.id.sections), "1 General");
        popup.findViewById(R.id.setToComply).performClick();
        // The first positive confirms and the second keeps the existing responses. Answer 1001
        // therefore stays "" because its question already had 1002, and the unanswered check boxes
        // become "Checked".
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("existing responses kept, every check box of the others", Arrays.asList("", "Checked", "Checked", "Checked", "Checked"),
                Arrays.asList(AuditJobsDriver.wrapper(perform, 1001).getAnswerValue(), AuditJobsDriver.wrapper(perform, 1002).getAnswerValue(),
                        AuditJobsDriver.wrapper(perform, 1004).getAnswerValue(), AuditJobsDriver.wrapper(perform, 1005).getAnswerValue(),
                        AuditJobsDriver.wrapper(perform, 1006).getAnswerValue()));
        popup.findViewById(R.id.setToNotApplicable).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        // With responses kept, only a question with no response that allows N/A becomes not
        // applicable, here the question of answer 1008.
        assertTrue("the empty question that may be N/A is", AuditJobsDriver.wrapper(perform, 1008).getQuestion().isNotApplicable);
        assertEquals("a filled question with no N/A answer keeps its response", "Checked", AuditJobsDriver.wrapper(perform, 1002).getAnswerValue());
        popup.findViewById(R.id.setToNotApplicable).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // Answering negative to keeping responses empties filled answers such as 1002.
        button(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("without keeping responses it is emptied", "", AuditJobsDriver.wrapper(perform, 1002).getAnswerValue());

        shadowOf(home).clickMenuItem(R.id.save);
        assertEquals(Arrays.asList("", ""), AuditJobsDriver.values(perform, 1002, 1005));
        assertTrue(AuditQuestionHelper.getInstance().queryForId(AuditJobsDriver.wrapper(perform, 1008).auditQuestionId).isNotApplicable);
        // The Guards sub-section now exists three times: the original, the copy that came with the
        // section, and the copy made on its own.
        assertEquals("the copies are kept", 3, AuditQSectionHelper.getInstance().selectByAudit(perform.getAuditBundle().getAudit()).stream()
                .filter(saved -> saved.qSectionName.equals("Guards")).count());

        // a rotation rebuilds the screen and its section pages, copies too, and closes the
        // keep-responses question that was open
        shadowOf(home).clickMenuItem(R.id.info);
        View again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        AuditJobsDriver.tick(again.findViewById(R.id.sections), "1 General");
        again.findViewById(R.id.setToComply).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        // The keep-responses question is open when the activity is recreated, and no alert may
        // remain afterwards.
        AuditJobsDriver.rotate(home);
        assertNull(AppDriver.alert());
    }

    @Test
    public void saveOnMenuBackAndDrawerThenCompleteUploadsAndDeleteRemoves() throws Exception {
        HomeActivity home = AuditJobsDriver.logIn(server, "ivan", "ivan123");
        AuditJobsDriver.openAudits(home);
        PerformAuditFragment perform = AuditJobsDriver.openAudit(home, "Crusher Plant monthly inspection");
        String auditId = perform.getAuditBundle().getAudit().auditId;
        // Completing with the mandatory question unanswered lists that question in an alert
        // instead of completing.
        shadowOf(home).clickMenuItem(R.id.complete);
        assertEquals("the mandatory question stops completion", "Is the work area clean and tidy?",
                shadowOf(AppDriver.alert()).getItems()[0].toString());
        button(DialogInterface.BUTTON_POSITIVE);
        nth(answers(home, "clean and tidy"), RadioButton.class, 0).performClick();
        shadowOf(home).clickMenuItem(R.id.save);
        // This form of values reads the stored answers of the audit id, so it shows what the save
        // wrote.
        assertEquals("Checked", AuditJobsDriver.values(auditId, 1001).get(0));

        home.findViewById(R.id.nextQues).performClick();
        AppDriver.waitFor("idle", () -> true);
        nth(answers(home, "Which PPE"), CheckBox.class, 0).performClick();
        home.onBackPressed();
        // The back key asks whether to save. The positive answer stores answer 1004 and returns to
        // the audits list.
        button(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("the audits list", () -> AuditJobsDriver.shown(home) instanceof AuditsFragment);
        assertEquals("Checked", AuditJobsDriver.values(auditId, 1004).get(0));

        AuditJobsDriver.openAudit(home, "Crusher Plant monthly inspection");
        home.findViewById(R.id.nextQues).performClick();
        AppDriver.waitFor("idle", () -> true);
        nth(answers(home, "Which PPE"), CheckBox.class, 0).performClick();
        home.onBackPressed();
        // The negative answer leaves without saving. The check box clicked again here has no
        // effect on the stored "Checked".
        button(DialogInterface.BUTTON_NEGATIVE);
        AppDriver.waitFor("the audits list", () -> AuditJobsDriver.shown(home) instanceof AuditsFragment);
        assertEquals("leaving without saving keeps the stored answer", "Checked", AuditJobsDriver.values(auditId, 1004).get(0));

        AuditJobsDriver.openAudit(home, "Crusher Plant monthly inspection");
        home.findViewById(R.id.nextQues).performClick();
        AppDriver.waitFor("idle", () -> true);
        nth(answers(home, "Which PPE"), CheckBox.class, 1).performClick();
        ListView drawer = home.findViewById(R.id.drawerListItems);
        // Drawer item 0 leaves the audit through the same save question, and the positive answer
        // stores answer 1005.
        drawer.performItemClick(null, 0, 0);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(!(AuditJobsDriver.shown(home) instanceof PerformAuditFragment));
        assertEquals("Checked", AuditJobsDriver.values(auditId, 1005).get(0));

        AuditJobsDriver.openAudits(home);
        AuditJobsDriver.openAudit(home, "Crusher Plant monthly inspection");
        shadowOf(home).clickMenuItem(R.id.complete);
        // The first positive confirms completion and the negative declines the next question. The
        // audit is then stored as completed, and the last positive starts the upload.
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(AuditHelper.getInstance().queryForId(auditId).isCompleted());
        button(DialogInterface.BUTTON_POSITIVE);
        // The upload is done once the server holds the audit row with CompletedDateTime set and
        // not null.
        AppDriver.waitFor("the upload", () -> server.rows("Audit").stream()
                .anyMatch(row -> row.get("AuditID").getAsString().equals(auditId) && row.has("CompletedDateTime") && !row.get("CompletedDateTime").isJsonNull()));
        assertTrue(server.rows("AuditAnswer").stream().anyMatch(row -> row.get("AuditID").getAsString().equals(auditId)
                && row.get("AnswerID").getAsLong() == 1005 && row.get("AnswerValue").getAsString().equals("Checked")));
        assertTrue("the quick sync runs over home", AuditJobsDriver.shown(home) instanceof SyncFragment);
        // The quick sync fragment sits on home with exactly one back-stack entry, and the test
        // waits for it to finish before opening the list again.
        assertEquals(1, home.getSupportFragmentManager().getBackStackEntryCount());
        AppDriver.waitFor("the end of the sync", () -> !((SyncFragment) AuditJobsDriver.shown(home)).isSyncInProcess());

        AuditJobsDriver.openAudits(home);
        ExpandableListView list = home.findViewById(R.id.expandableList);
        // The list is laid out so that its rows exist. A flat position is turned into a child
        // index by subtracting the first visible position.
        AuditJobsDriver.layout(list);
        int row = AuditJobsDriver.position(list, "Warehouse fire safety check");
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.overflowButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup menu's listener is called directly with the delete item, and the positive
        // answer confirms the delete.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.deleteAudit));
        button(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("the audit is gone", () -> AuditHelper.getInstance().queryForId("e1000000-0000-4000-8000-000000000002") == null);
        // The test waits until both the stored audit and its list row are gone.
        AppDriver.waitFor("the list without it", () -> AuditJobsDriver.position(list, "Warehouse fire safety check") < 0);

        // the save question is recreated with the screen and still saves the audit
        String permit = AuditJobsDriver.openAudit(home, "Warehouse permit review").getAuditBundle().getAudit().auditId;
        nth(answers(home, "clean and tidy"), RadioButton.class, 0).performClick();
        drawer.performItemClick(null, 0, 0);
        AuditJobsDriver.rotate(home);
        // The save question was opened before the rotation. Its positive answer still stores
        // answer 1001 of the permit review audit.
        button(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Checked", AuditJobsDriver.values(permit, 1001).get(0));
    }

    @Test
    public void valuesOfThePreviousCompletedFormAreCopied() {
        HomeActivity home = AuditJobsDriver.logIn(server, "ivan", "ivan123");
        AuditJobsDriver.openAudits(home);
        PerformAuditFragment perform = AuditJobsDriver.openAudit(home, "Crusher Plant weekly walk");
        String weekly = perform.getAuditBundle().getAudit().auditId;
        // The mandatory question is answered first, so the three next calls can leave the first
        // section.
        nth(answers(home, "clean and tidy"), RadioButton.class, 0).performClick();
        next(home);
        next(home);
        next(home);
        type(nth(answers(home, "Contractor on site"), EditText.class, 1), "PTW-42");
        shadowOf(home).clickMenuItem(R.id.complete);
        // Completing takes a positive confirmation and two negative answers to the questions that
        // follow, and the audits list is shown after them.
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_NEGATIVE);
        AppDriver.waitFor("the audits list", () -> AuditJobsDriver.shown(home) instanceof AuditsFragment);

        perform = AuditJobsDriver.openAudit(home, "Crusher Plant monthly inspection");
        // Opening the monthly inspection shows the offline message about the previous form, and
        // the positive answer takes its values.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.previousFormMessageOffline),
                shadowOf(AppDriver.alert()).getMessage().toString());
        button(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("idle", () -> true);
        nth(answers(home, "clean and tidy"), RadioButton.class, 0).performClick();
        next(home);
        next(home);
        next(home);
        ((Spinner) home.findViewById(R.id.qestionSpinner)).setSelection(6);
        AppDriver.waitFor("idle", () -> true);
        assertEquals("the permit number of the completed walk", "PTW-42",
                nth(answers(home, "Contractor on site"), EditText.class, 1).getText().toString());
        // The copied value is also held in answer 1027 itself, not only shown in the field.
        assertEquals("PTW-42", AuditJobsDriver.wrapper(perform, 1027).getAnswerValue());
    }

    @Test
    public void workflowAnswersAdvanceReverseAndCompleteTheForm() {
        HomeActivity home = AuditJobsDriver.logIn(server, "ivan", "ivan123");
        AuditJobsDriver.openAudits(home);
        PerformAuditFragment perform = AuditJobsDriver.openAudit(home, "Crusher Plant permit review");
        String crusher = perform.getAuditBundle().getAudit().auditId;
        // closeOut moves to the close-out section, where the Review answer's buttons are shown.
        AuditJobsDriver.closeOut(home);
        nth(answers(home, "Review"), Button.class, 0).performClick();
        // The first button with a positive answer uploads the audit with NeedToInitiateWorkflow
        // true, and answer 1049 holds two "|"-joined values.
        button(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("the upload", () -> server.rows("Audit").stream().anyMatch(row -> row.get("AuditID").getAsString().equals(crusher)
                && row.has("NeedToInitiateWorkflow") && row.get("NeedToInitiateWorkflow").getAsBoolean()));
        assertTrue(server.rows("AuditAnswer").stream().anyMatch(row -> row.get("AuditID").getAsString().equals(crusher)
                && row.get("AnswerID").getAsLong() == 1049 && row.get("AnswerValue").getAsString().equals("etst-review|etst-approval")));
        AppDriver.waitFor("the end of the sync", () -> !((SyncFragment) AuditJobsDriver.shown(home)).isSyncInProcess());

        AuditJobsDriver.openAudits(home);
        perform = AuditJobsDriver.openAudit(home, "Warehouse permit review");
        String warehouse = perform.getAuditBundle().getAudit().auditId;
        AuditJobsDriver.closeOut(home);
        nth(answers(home, "Review"), Button.class, 1).performClick();
        // The second button with a negative answer reverses the workflow: the stored audit is
        // marked to revert its workflow and is closed, and the list is shown.
        button(DialogInterface.BUTTON_NEGATIVE);
        AppDriver.waitFor("the audits list", () -> AuditJobsDriver.shown(home) instanceof AuditsFragment);
        Audit reversed = AuditHelper.getInstance().queryForId(warehouse);
        assertTrue(reversed.needToRevertWorkflow && reversed.isClosed);

        perform = AuditJobsDriver.openAudit(home, "Warehouse fire safety check");
        String plain = perform.getAuditBundle().getAudit().auditId;
        AuditJobsDriver.closeOut(home);
        nth(answers(home, "Review"), Button.class, 1).performClick();
        // An audit without a workflow gets a warning on the reverse button, which the neutral
        // button dismisses.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.auditWorkflowServiceAuditHasNotWorkflowWarning),
                shadowOf(AppDriver.alert()).getMessage().toString());
        button(DialogInterface.BUTTON_NEUTRAL);
        // The third button completes the audit after one positive and two negative answers, and
        // sets its status to 4.
        nth(answers(home, "Review"), Button.class, 2).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_NEGATIVE);
        button(DialogInterface.BUTTON_NEGATIVE);
        Audit completed = AuditHelper.getInstance().queryForId(plain);
        assertTrue(completed.isCompleted());
        assertEquals("the status the answer names", 4, completed.specificStatusID);
    }

    @Test
    public void relatedFormAnswerOpensANewAuditLinkedToIt() throws Exception {
        HomeActivity home = AuditJobsDriver.logIn(server, "ivan", "ivan123");
        AuditJobsDriver.openAudits(home);
        PerformAuditFragment perform = AuditJobsDriver.openAudit(home, "Warehouse fire safety check");
        // The answer id of the related-form answer is kept, because after the save its value names
        // the created audit.
        String source = AuditJobsDriver.wrapper(perform, 1048).auditAnswerId;
        AuditJobsDriver.closeOut(home);
        nth(answers(home, "Follow-up inspection"), Button.class, 0).performClick();
        AppDriver.waitFor("the audits list", () -> AuditJobsDriver.shown(home) instanceof AuditsFragment);
        NewAuditActivity form = AuditJobsDriver.started(home, NewAuditActivity.class);
        // The form is ready once the loading dialog is gone and the template's Observations row
        // exists. Only then is the mandatory Observations text typed.
        AppDriver.waitFor("the form", () -> !LoadingProgressDialog.getInstance().isLoaderShowing()
                && row(form.findViewById(R.id.newAuditWrapper), "Observations") != null);
        assertEquals("Central Warehouse", ((TextView) form.findViewById(R.id.auditeeValue)).getText().toString());
        assertEquals("Site Safety Inspection", ((TextView) form.findViewById(R.id.qTemplateValue)).getText().toString());
        type((EditText) row(form.findViewById(R.id.newAuditWrapper), "Observations").getChildAt(1), "Follow-up of the fire check");
        shadowOf(form).clickMenuItem(R.id.perform);
        AppDriver.waitFor("the form closes", form::isFinishing);
        AppDriver.waitFor("the new audit opens", () -> AuditJobsDriver.shown(home) instanceof PerformAuditFragment);
        // The source answer's value is the id of the created audit, which is how the two are
        // linked.
        String created = AuditAnswerHelper.getInstance().getByAuditAnswerID(source).getAnswerValue();
        Audit audit = AuditHelper.getInstance().queryForId(created);
        assertEquals("a1000000-0000-4000-8000-000000000002", audit.auditeeId);
        // The new audit gets the class category of the source audit, id 1.
        assertEquals("the class and category of the source audit", Long.valueOf(1),
                AuditClassCategoryHelper.getInstance().getByAudit(audit).get(0).qTemplateCategoryId);
    }
}
