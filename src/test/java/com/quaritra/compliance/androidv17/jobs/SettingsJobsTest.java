/*
 * Checks the settings screen end to end against the test server. Each test logs in, opens settings
 * from the home drawer through openSettings, and changes preferences by clicking them. It then
 * reads what the app stored in ApplicationSettings or which alarms it scheduled. The auto-sync
 * tests use Robolectric's alarm manager shadow, and eventsAlarm insists on exactly one alarm aimed
 * at AlarmReceiver with the events sync id. One test follows an armed alarm through boot
 * re-arming, firing, the confirmation screen and the quick sync it starts.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.preference.CheckBoxPreference;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.broadcasts.AlarmReceiver;
import com.quaritra.compliance.androidv17.gui.activities.AutoSyncConfirmationActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.SettingsActivity;
import com.quaritra.compliance.androidv17.gui.fragments.SettingsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.SyncFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.services.AlarmService;
import com.quaritra.compliance.androidv17.sync.SyncStatus;
import com.quaritra.compliance.androidv17.sync.SyncType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Date;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends SyncScreenJobTest {
    @Test
    public void theSettingsScreenStoresWhatTheAppReads() throws Exception {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        SettingsFragment screen = openSettings(home);
        // Before anything is changed, the server URL preference names the server the login used.
        assertEquals("Current server: " + server.baseUrl(), screen.findPreference("serverUrl").getTitle().toString());

        // One click per key; the asserts below expect each of these settings to read true
        // afterwards.
        for (String key : new String[]{"swipe", "reporter", "useLambertCoordinates", "filter", "savePhoto",
                "initialSyncEventsActions", "syncAllRisks"}) {
            SyncScreenDriver.clickPreference(screen, key);
        }
        SyncScreenDriver.clickPreference(screen, "serverUrl");
        // The new URL is typed into the edit text preference's dialog and confirmed with its
        // positive button, as a user would.
        androidx.appcompat.app.AlertDialog dialog = SyncScreenDriver.preferenceDialog(screen);
        ((EditText) dialog.findViewById(android.R.id.edit)).setText("https://compliance.example.org");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("idle", () -> true);

        ApplicationSettings settings = CmoApplication.getSettings();
        assertTrue(settings.isSwipe());
        assertTrue(settings.isInvolvedPartIsReporter());
        assertTrue(settings.isUseLambertCoordinates());
        assertTrue(settings.isFilter());
        assertTrue(settings.isSavePhoto());
        assertTrue(settings.isInitialSyncEventsActions());
        assertTrue(settings.isSyncAll());
        assertEquals("https://compliance.example.org", settings.getServerUrl());
        assertEquals("https://compliance.example.org", screen.findPreference("serverUrl").getSummary().toString());
        // prepareUrl joins the stored server URL and the given path, so the changed server is the
        // one API calls go to.
        assertEquals("the protocol of the login is qualified again", "https://compliance.example.org/api/sync",
                CmoApplication.getInstance().prepareUrl("/api/sync"));
    }

    /** A company that keeps photos off the device gallery: the option is off and cannot be set. */
    @Test
    public void savePhotoIsOffWhereTheCompanyForbidsIt() {
        // This login is into a company whose settings keep photos off the gallery, so the
        // savePhoto option must resist the click below.
        HomeActivity home = AppDriver.logInToHarbor(server, "Harbor Terminal");
        SettingsFragment screen = openSettings(home);
        CheckBoxPreference savePhoto = screen.findPreference("savePhoto");

        // The click is made anyway: a disabled preference ignores it, and both the checkbox and
        // the stored setting stay false.
        SyncScreenDriver.clickPreference(screen, "savePhoto");

        assertFalse(savePhoto.isEnabled());
        assertFalse(savePhoto.isChecked());
        assertFalse(CmoApplication.getSettings().isSavePhoto());
    }

    @Test
    public void autoSyncArmedInSettingsAsksAndSyncsAndIsReArmedAfterBoot() {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        SettingsFragment screen = openSettings(home);
        // Auto sync is switched on first, then the events sync, then its duration list; picking
        // position 0 chooses the list's first duration.
        SyncScreenDriver.clickPreference(screen, "preferenceKeyAutoSync");
        SyncScreenDriver.clickPreference(screen, "preferenceKeyAutoSyncEvents");
        SyncScreenDriver.clickPreference(screen, "preferenceKeyAutoSyncEventsDuration");
        SyncScreenDriver.preferenceDialog(screen).getListView().performItemClick(null, 0, 0);
        AppDriver.waitFor("idle", () -> true);
        // The first duration gives a repeating interval of 900000 ms, that is fifteen minutes.
        assertEquals(900000L, eventsAlarm().interval);

        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // All alarms are cancelled before the boot broadcast, so the alarm found afterwards was
        // set again in answer to that broadcast.
        alarms.cancelAll();
        home.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppDriver.waitFor("idle", () -> true);
        ShadowAlarmManager.ScheduledAlarm alarm = eventsAlarm();
        assertEquals(900000L, alarm.interval);

        // The time is read before the alarm fires, so the later after() check proves that this
        // sync wrote a new time.
        Date before = CmoApplication.getSettings().getLastSyncTime(SyncType.QUICK);
        shadowOf(alarms).fireAlarm(alarm);
        // Firing the alarm leads home to start the confirmation screen for a result; the wait
        // polls until Robolectric records that start.
        AppDriver.waitFor("the confirmation", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent ask = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(AutoSyncConfirmationActivity.class.getName(), ask.getComponent().getClassName());
        // The confirmation is built from the recorded intent and answered yes, which finishes it.
        // Its result is then handed back to home with receiveResult, because Robolectric does not
        // pass results between activities by itself.
        Activity confirmation = Robolectric.buildActivity(AutoSyncConfirmationActivity.class, ask).setup().get();
        SyncScreenDriver.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(confirmation.isFinishing());
        shadowOf(home).receiveResult(ask, shadowOf(confirmation).getResultCode(), shadowOf(confirmation).getResultIntent());
        AppDriver.waitFor("idle", () -> true);
        SyncScreenDriver.waitForProgress();

        // Accepting the prompt shows the sync screen and runs a quick sync, whose status is stored
        // and shown as success.
        assertTrue(SyncScreenDriver.shown(home) instanceof SyncFragment);
        assertEquals(SyncStatus.SUCCESS, CmoApplication.getSettings().getLastSyncStatus(SyncType.QUICK));
        assertTrue(CmoApplication.getSettings().getLastSyncTime(SyncType.QUICK).after(before));
        assertEquals(home.getString(R.string.syncStatusSuccess), SyncScreenDriver.text(home, R.id.syncQuickStatus));
    }

    @Test
    public void turningAutoSyncOffStopsEveryAlarm() {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        SettingsFragment screen = openSettings(home);
        SyncScreenDriver.clickPreference(screen, "preferenceKeyAutoSync");
        SyncScreenDriver.clickPreference(screen, "preferenceKeyAutoSyncEvents");
        SyncScreenDriver.clickPreference(screen, "preferenceKeyAutoSyncAdmin");
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // With auto sync, the events sync and the admin sync all on, two alarms are scheduled.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // A second click on the master switch turns auto sync off again.
        SyncScreenDriver.clickPreference(screen, "preferenceKeyAutoSync");

        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        // With the master switch off, its dependent events option is disabled as well.
        assertFalse(screen.findPreference("preferenceKeyAutoSyncEvents").isEnabled());
    }

    /** The drawer's Settings row starts the settings screen, which is then run. */
    private static SettingsFragment openSettings(HomeActivity home) {
        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.SETTINGS);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is run as a real SettingsActivity. The cast requires the fragment in
        // android.R.id.content to be a SettingsFragment.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        AppDriver.waitFor("idle", () -> true);
        return (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The one alarm armed, checked to be the events sync's alarm for AlarmReceiver. */
    private static ShadowAlarmManager.ScheduledAlarm eventsAlarm() {
        AlarmManager alarms = (AlarmManager) CmoApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // getSavedIntent recovers the intent that the app wrapped in the PendingIntent it
        // scheduled.
        Intent intent = shadowOf(scheduled.get(0).operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        // The ID extra tells AlarmReceiver which sync the alarm is for; 0 is only the default read
        // when the extra is absent.
        assertEquals(AlarmService.ID_EVENTS_SYNC, intent.getIntExtra("ID", 0));
        return scheduled.get(0);
    }
}
