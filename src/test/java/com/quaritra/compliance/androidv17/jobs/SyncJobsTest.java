/*
 * Exercises the sync screen against the test server: quick, full and documents syncs, failure when
 * the server is stopped or tokens are revoked, and changing company. Tests make work on the phone
 * through the app's own helpers (LocalWork, editAction) or make edits on the server, then start a
 * sync from the drawer's sync screen. Afterwards they compare the server's rows, found with row,
 * against the local database and the status texts on screen. The documents download asks first, so
 * tests answer that dialog before waiting for progress. changeCompany chains the change dialog,
 * startInitSync's notice and, where needed, a group pick.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.entities.AuditAttachment;
import com.quaritra.compliance.androidv17.database.entities.AuditQSection;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.database.entities.Finding;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHelper;
import com.quaritra.compliance.androidv17.database.helpers.NonComplianceHelper;
import com.quaritra.compliance.androidv17.database.helpers.QSectionHelper;
import com.quaritra.compliance.androidv17.database.helpers.QuestionHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.androidv17.database.mappers.AnswerMap;
import com.quaritra.compliance.androidv17.database.mappers.FindingMap;
import com.quaritra.compliance.androidv17.database.mappers.QuestionMap;
import com.quaritra.compliance.androidv17.database.mappers.SectionMapper;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.LoginActivity;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.gui.views.answers.RadioButtonAnswerView;
import com.quaritra.compliance.androidv17.sync.SyncStatus;
import com.quaritra.compliance.androidv17.sync.SyncType;
import com.quaritra.compliance.androidv17.utils.AppSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.UUID;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends SyncScreenJobTest {
    /**
     * Ids of an audit and two actions that exist locally after login and on the server. ACTION is
     * edited on the phone and OTHER_ACTION on the server, so each checks one direction of the
     * sync.
     */
    static final String AUDIT = "e1000000-0000-4000-8000-000000000001";
    static final String ACTION = "c1000000-0000-4000-8000-000000000001";
    static final String OTHER_ACTION = "c1000000-0000-4000-8000-000000000002";

    @Test
    public void fullSyncSendsLocalWorkAndBringsTheServersChanges() throws Exception {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        // LocalWork reads the audit and the template rows that the login brought down, so it must
        // run after the login.
        LocalWork work = LocalWork.make();
        // The server-side edit is made before the sync so that the download part of the sync has a
        // change to bring.
        server.edit("Actions", OTHER_ACTION, "ActionText", "Replace both extinguishers in bay 4");
        Date before = CmoApplication.getSettings().getLastSyncTime(SyncType.FULL);

        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.SYNC);
        SyncScreenDriver.startSync(home, R.id.syncFull);

        // Each row lookup fails the test, naming the table and id, if the server lacks that row.
        JsonObject audit = row("Audit", "AuditID", AUDIT);
        assertNotNull("the completed audit is on the server", audit.get("CompletedDateTime"));
        assertEquals(RadioButtonAnswerView.CHECKED, row("AuditAnswer", "AuditAnswerID", work.answerId).get("AnswerValue").getAsString());
        JsonObject attachment = row("AuditQuestionAttachments", "AuditQuestionAttachmentID", work.attachmentId);
        // The attachment row points at an uploaded file whose bytes must equal the photo written
        // on the phone.
        assertArrayEquals(work.photo, server.file(attachment.get("UploadedFileID").getAsString()));
        assertEquals("Guard repaired and tested", row("Actions", "ActionID", ACTION).get("ActionText").getAsString());
        assertEquals(work.findingText, row("Findings", "FindingID", work.findingId).get("NonComplianceText").getAsString());
        // OTHER_ACTION proves the other direction: the server's new text is now in the local
        // database.
        assertEquals("Replace both extinguishers in bay 4", ActionHelper.getInstance().queryForId(OTHER_ACTION).actionText);

        Date after = CmoApplication.getSettings().getLastSyncTime(SyncType.FULL);
        assertTrue(after.after(before));
        assertEquals(home.getString(R.string.syncStatusSuccess), SyncScreenDriver.text(home, R.id.syncFullStatus));
        // The last-sync line is the lastSync string filled in with the stored full-sync time, in
        // the long date, short time format.
        assertEquals(home.getString(R.string.lastSync, DateTimeFormatter.DATETIME_LONG_SHORT_FORMAT.format(after)),
                SyncScreenDriver.text(home, R.id.syncFullLast));

        // After a full sync the app offers to download pending documents; the prompt's title
        // carries the count, 5, and the module name.
        assertEquals(String.format(home.getString(R.string.warningDownloadDocuments), 5, "Documents"),
                shadowOf(AppDriver.alert()).getTitle().toString());
        SyncScreenDriver.answer(DialogInterface.BUTTON_POSITIVE);
        SyncScreenDriver.waitForProgress();
        // Once the download is confirmed and has finished, no document is left waiting for its
        // file.
        assertTrue(DocumentHelper.getInstance().getDocumentsFilesToDownload().isEmpty());
        assertEquals(home.getString(R.string.syncStatusSuccess), SyncScreenDriver.text(home, R.id.syncDocsStatus));

        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.HOME);
        // The home screen's sync tile shows the same last-sync text as the sync screen, read
        // through syncTileStatus.
        assertEquals(home.getString(R.string.lastSync, DateTimeFormatter.DATETIME_LONG_SHORT_FORMAT.format(after)), syncTileStatus(home));
    }

    @Test
    public void quickSyncSendsAnEditedActionAndBringsTheServersChanges() {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        // The edited action is the only local work here, so the quick sync is checked for pushing
        // it and pulling OTHER_ACTION.
        editAction("Guard repaired and tested");
        server.edit("Actions", OTHER_ACTION, "ActionText", "Replace both extinguishers in bay 4");

        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.SYNC);
        SyncScreenDriver.startSync(home, R.id.syncQuick);

        assertEquals("Guard repaired and tested", row("Actions", "ActionID", ACTION).get("ActionText").getAsString());
        assertEquals("Replace both extinguishers in bay 4", ActionHelper.getInstance().queryForId(OTHER_ACTION).actionText);
        assertEquals(home.getString(R.string.syncStatusSuccess), SyncScreenDriver.text(home, R.id.syncQuickStatus));
        assertEquals(home.getString(R.string.lastSync, DateTimeFormatter.DATETIME_LONG_SHORT_FORMAT.format(
                CmoApplication.getSettings().getLastSyncTime(SyncType.QUICK))), SyncScreenDriver.text(home, R.id.syncQuickLast));
    }

    @Test
    public void aSyncThatCannotReachTheServerShowsTheErrorAndFailedStatus() {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.SYNC);
        // The server is stopped only after the sync screen is open, so that the sync itself is
        // what meets the failure.
        server.stop();

        SyncScreenDriver.startSync(home, R.id.syncFull);

        assertEquals(home.getString(R.string.syncStatusFailure), SyncScreenDriver.text(home, R.id.syncFullStatus));
        // The failure is both shown on screen and stored as the full sync's last status, and an
        // error alert is raised.
        assertEquals(SyncStatus.FAILURE, CmoApplication.getSettings().getLastSyncStatus(SyncType.FULL));
        assertEquals(home.getString(R.string.syncError), shadowOf(AppDriver.alert()).getTitle().toString());
    }

    @Test
    public void documentsSyncDownloadsTheFilesAndTheCompanyLogos() {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.SYNC);
        SyncScreenDriver.startSync(home, R.id.syncDocs);

        assertEquals(String.format(home.getString(R.string.warningDownloadDocuments), 5, "Documents"),
                shadowOf(AppDriver.alert()).getTitle().toString());
        SyncScreenDriver.answer(DialogInterface.BUTTON_POSITIVE);
        SyncScreenDriver.waitForProgress();

        // Only documents with an uploaded file id are counted. Each must be saved in the documents
        // directory with the server's bytes, and there must be five, matching the count in the
        // prompt.
        int files = 0;
        for (Document document : DocumentHelper.getInstance().queryForAll()) {
            if (document.uploadedFileId != null) {
                File file = new File(document.getLocalPath());
                assertEquals(StorageService.getInstance().getDocumentsDir(), file.getParentFile());
                assertArrayEquals(server.file(document.uploadedFileId), read(file));
                files++;
            }
        }
        assertEquals(5, files);
        assertTrue(DocumentHelper.getInstance().getDocumentsFilesToDownload().isEmpty());
        assertEquals(home.getString(R.string.syncStatusSuccess), SyncScreenDriver.text(home, R.id.syncDocsStatus));

        // The application logo is checked on the sync screen and again on home, with the company
        // logo, each read from the path stored in shared preferences.
        assertLogo(home, R.id.applicationLogo, "applicationLogo", "file-applogo-png");
        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.HOME);
        assertLogo(home, R.id.applicationLogo, "applicationLogo", "file-applogo-png");
        assertLogo(home, R.id.companyLogo, "companyLogo", "file-logo-png");

        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.SYNC);
        // With the server stopped and nothing left to download, a second documents sync still
        // reports failure rather than success.
        server.stop();
        SyncScreenDriver.startSync(home, R.id.syncDocs);
        assertEquals("nothing is pending, but the sync failed", home.getString(R.string.syncStatusFailure), SyncScreenDriver.text(home, R.id.syncDocsStatus));
    }

    /** The screen shows a picture where the logo goes, and the stored logo is the server's file. */
    private void assertLogo(HomeActivity home, int view, String preference, String fileId) {
        // A BitmapDrawable shows that an image was loaded into the view; the byte comparison ties
        // the stored file to the server's file under that id.
        assertTrue(((ImageView) home.findViewById(view)).getDrawable() instanceof BitmapDrawable);
        assertArrayEquals(server.file(fileId), read(new File(new AppSharedPreferences(home).getStringPrefs(preference))));
    }

    @Test
    public void aRevokedTokenDuringAQuickSyncLogsOut() {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.SYNC);
        // Revoking the tokens makes the server refuse the sync's authorised calls.
        server.revokeTokens();

        SyncScreenDriver.startSync(home, R.id.syncQuick);

        assertEquals(home.getString(R.string.syncAuthErrorMessageLgout), SyncScreenDriver.message(AppDriver.alert()));
        SyncScreenDriver.answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming the log-out message starts the login screen, finishes home and turns off
        // remembered credentials.
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertFalse(CmoApplication.getAccountProvider().isRememberCredentials());
    }

    /**
     * The old-style modules answer a revoked token with 403, which the sync reports as the
     * Settings module's 403: the first module of a full sync, so that too ends in the log-out.
     */
    @Test
    public void aRevokedTokenDuringAFullSyncLogsOut() {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.SYNC);
        server.revokeTokens();

        SyncScreenDriver.startSync(home, R.id.syncFull);

        assertEquals(home.getString(R.string.syncAuthErrorMessageLgout), SyncScreenDriver.message(AppDriver.alert()));
    }

    @Test
    public void changingTheCompanyPushesLocalWorkAndRebuildsTheDatabaseForIt() throws Exception {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        editAction("Guard repaired and tested");
        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.SYNC);

        // The change pushes local edits first, so ACTION's new text reaches the server even though
        // the local database is then rebuilt without it.
        changeCompany(home, "Harbor Logistics", "Harbor Terminal");
        assertEquals("Guard repaired and tested", row("Actions", "ActionID", ACTION).get("ActionText").getAsString());
        // assertCompany checks the stored master company, the user id in that company, the
        // finished initial sync and the company the app has loaded.
        assertCompany(2, 201);
        assertEquals("the picked group holds", 21, CmoApplication.getSettings().getSyncGroupId());
        assertNull("the first company's actions are gone", ActionHelper.getInstance().queryForId(ACTION));

        // Going back to the first company needs no group pick. The counts of 7 audits and 5
        // actions show that its data is whole again, not narrowed by the group picked for the
        // other company.
        changeCompany(home, "Northwind Mining", null);
        assertCompany(1, 101);
        assertEquals("Harbor's group narrows no sync of Northwind", 7, AuditHelper.getInstance().countOf());
        assertEquals(5, ActionHelper.getInstance().countOf());
    }

    /**
     * Picks the company on the sync screen, changes to it and lets the initial sync for it run,
     * for the group given where the company restricts its users to one.
     */
    private static void changeCompany(HomeActivity home, String name, String group) {
        // The companies list is enabled once the server's companies have loaded; the change button
        // stays hidden until a company is picked.
        AppDriver.waitFor("the server's companies", () -> home.findViewById(R.id.companiesList).isEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.changeOrgUnit).getVisibility());
        FindingsAndActionsDriver.select(home.findViewById(R.id.companiesList), name);
        AppDriver.waitFor("the change button", () -> home.findViewById(R.id.changeOrgUnit).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.changeOrgUnit).performClick();
        assertEquals(home.getString(R.string.messageDialogChangeEnvironment), SyncScreenDriver.message(AppDriver.alert()));
        SyncScreenDriver.answer(DialogInterface.BUTTON_POSITIVE);
        // The change runs under a progress display; only after it ends does the app give notice of
        // the initial sync.
        SyncScreenDriver.waitForProgress();
        startInitSync(home);
        // For a company that restricts users to a group, the app asks for one after the first
        // notice and then gives the initial sync notice again, so the pick is followed by a second
        // startInitSync.
        if (group != null) {
            AppDriver.pickGroup(home, group);
            startInitSync(home);
        }
    }

    private static void startInitSync(HomeActivity home) {
        // The wait matches the message text, so a different alert still open, such as the change
        // dialog, is not answered by mistake.
        AppDriver.waitFor("the notice before the initial sync", () -> AppDriver.alert() != null
                && home.getString(R.string.sync_message).equals(SyncScreenDriver.message(AppDriver.alert())));
        SyncScreenDriver.answer(DialogInterface.BUTTON_POSITIVE);
        SyncScreenDriver.waitForProgress();
    }

    private static void assertCompany(int company, int user) {
        assertEquals(company, CmoApplication.getSettings().getMasterCompany());
        assertEquals(user, CmoApplication.getSettings().getUserId());
        assertTrue(CmoApplication.getSettings().isInitSyncCompleted());
        assertEquals(company, CmoApplication.getInstance().getCompany().companyId);
    }

    private static void editAction(String text) {
        // The new text is saved with a fresh modified time, the way the app's own screens write an
        // edit, and the syncs in these tests push it to the server.
        Action action = ActionHelper.getInstance().queryForId(ACTION);
        action.actionText = text;
        action.modifiedDateTime = new Date();
        ActionHelper.getInstance().update(action);
    }

    private static byte[] read(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            // An I/O failure becomes an AssertionError, so callers need not handle a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The status line of the home screen's sync tile. */
    static String syncTileStatus(HomeActivity home) {
        ListView tiles = home.findViewById(android.R.id.list);
        for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
            // Tiles are matched by identity with the sync item's content, the same object that the
            // adapter holds for that tile.
            if (tiles.getAdapter().getItem(i) == HomeScreenItem.SYNC.getContent()) {
                // getView builds the tile's row on demand, so its status text can be read without
                // the list being laid out.
                return ((TextView) tiles.getAdapter().getView(i, null, tiles).findViewById(R.id.status)).getText().toString();
            }
        }
        throw new AssertionError("no sync tile");
    }

    private JsonObject row(String table, String idColumn, String id) {
        for (JsonObject row : server.rows(table)) {
            // Rows lacking the id column are skipped instead of failing on a missing value.
            if (row.has(idColumn) && id.equals(row.get(idColumn).getAsString())) {
                return row;
            }
        }
        throw new AssertionError("the server has no " + table + " " + id);
    }

    /**
     * Work done on the phone since the login, written the way the app's own screens write it: the
     * first audit answered (its section and question mapped from the template), a photo on the
     * question, completed; a finding raised on the question; an action edited.
     */
    static final class LocalWork {
        /**
         * Ids and content kept so the test can find the pushed rows on the server and compare
         * them.
         */
        String answerId;
        String attachmentId;
        String findingId;
        String findingText;
        byte[] photo;

        static LocalWork make() throws Exception {
            LocalWork work = new LocalWork();
            Audit audit = AuditHelper.getInstance().queryForId(AUDIT);
            // Template section 11 is mapped into a section of this audit under a fresh id, which
            // the question below then refers to.
            AuditQSection section = SectionMapper.map(QSectionHelper.getInstance().queryForId(11L), AUDIT);
            section.auditQSectionId = UUID.randomUUID().toString();
            section.modifiedDateTime = new Date();
            AuditQSectionHelper.getInstance().create(section);
            AuditQuestion question = QuestionMap.map(QuestionHelper.getInstance().queryForId(101L), AUDIT, section.auditQSectionId);
            question.modifiedDateTime = new Date();
            AuditQuestionHelper.getInstance().create(question);
            // Answer template 1002 is mapped for the new question and set to the checked value
            // that the server row must later hold.
            AuditAnswer answer = new AuditAnswer(AnswerMap.map(AnswerHelper.getInstance().queryForId(1002L), question, audit));
            answer.setAnswerValue(RadioButtonAnswerView.CHECKED);
            AuditAnswerHelper.getInstance().create(answer);
            work.answerId = answer.auditAnswerId;

            work.photo = "a photo of the untidy area".getBytes(StandardCharsets.UTF_8);
            // The photo bytes are written to the attachments directory, so that the upload has a
            // real file to send.
            File file = new File(StorageService.getInstance().getAttachmentsDir(), "area.jpg");
            Files.write(file.toPath(), work.photo);
            AuditAttachment attachment = new AuditAttachment();
            attachment.setEntityId(question.auditQuestionId);
            attachment.setAttachmentId(UUID.randomUUID().toString());
            // The attachment has an empty server path, a local file path and the new flag set; the
            // sync is expected to upload it and record the UploadedFileID that the test reads.
            attachment.setAttachmentPath("");
            attachment.setLocalPath(file.getPath());
            attachment.setOrigFileName(file.getName());
            attachment.setMediaType(1);
            attachment.setUserId(CmoApplication.getInstance().getLoggedInUser().userId);
            attachment.setIsNew(true);
            attachment.save();
            work.attachmentId = attachment.getAttachmentId();

            // The finding is mapped from the answered question and non-compliance 5001. Its text
            // is kept so it can be compared with the server's NonComplianceText.
            Finding finding = FindingMap.map(question, NonComplianceHelper.getInstance().queryForId(5001L), audit);
            FindingHelper.getInstance().create(finding);
            work.findingId = finding.findingId;
            work.findingText = finding.findingText;

            // The completion time, the status looked up by code 5 and sync status code 4 are set
            // together; the test then expects the server's audit row to carry a completion time.
            audit.completedDateTime = new Date();
            audit.specificStatusID = SpecificAuditStatusHelper.getInstance().getStatusByCode(5L).specificAuditStatusId;
            audit.syncStatusCode = 4;
            AuditHelper.getInstance().update(audit);

            // The action edit is part of the same local work, so a full sync pushes it along with
            // the audit.
            editAction("Guard repaired and tested");
            return work;
        }
    }
}
