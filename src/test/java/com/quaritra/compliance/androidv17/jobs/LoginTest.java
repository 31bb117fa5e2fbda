/*
 * Robolectric tests of the login screen against the server fake that the base class provides as
 * server. A password login must complete the initial sync and open home. A company restricted to
 * one group must sync for the picked group only, and a later login to another company must not be
 * narrowed by it. An OpenID login must stop with an error dialog. The server's redirect URIs must
 * resolve to AppAuth's receiver, and a wrong password must show the server's message. Most steps
 * wait on asynchronous work through AppDriver.waitFor before asserting.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.LoginActivity;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.oAuthCore.OauthLoginActivity;
import com.quaritra.compliance.androidv17.sync.SyncStatus;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends SyncScreenJobTest {
    @Test
    public void logInRunsTheInitialSyncAndOpensHome() throws Exception {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");

        assertNotNull(home);
        // The id, the auditee count and the login name are checked to confirm that the sync stored
        // what the server returned for this account.
        assertTrue(CmoApplication.getSettings().isInitSyncCompleted());
        assertEquals(101, CmoApplication.getSettings().getUserId());
        assertTrue("the server's auditees are in the database", AuditeeHelper.getInstance().countOf() > 0);
        assertEquals("auditor", CmoApplication.getAccountProvider().getLogin());
    }

    /**
     * Harbor Logistics restricts its users to one group: the login asks for it and syncs for it.
     * A later login into Northwind Mining syncs all of Northwind's groups.
     */
    @Test
    public void logInToACompanyRestrictedToOneGroupSyncsForThePickedGroup() throws Exception {
        HomeActivity home = AppDriver.logInToHarbor(server, "Harbor Warehouse");

        assertFalse(home.isFinishing());
        assertTrue(CmoApplication.getSettings().isInitSyncCompleted());
        // The sync group 22, company 2 and user 201 are the values that belong to the picked
        // Harbor group and its user.
        assertEquals(22, CmoApplication.getSettings().getSyncGroupId());
        assertEquals(2, CmoApplication.getInstance().getCompany().companyId);
        assertEquals(201, CmoApplication.getInstance().getLoggedInUser().userId);

        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.LOGOUT);
        SyncScreenDriver.answer(DialogInterface.BUTTON_POSITIVE);
        // The finished home screen is not destroyed here: its dashboard page is dropped as its detach would
        SyncScreenDriver.tearDown();
        // The log-out's next started activity is the LoginActivity it opened, and it is built here
        // so the second login runs on a fresh screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AppDriver.logIn(AppDriver.submitLogin(login, "auditor", "auditor123"));
        // Seven audits and five actions are the full Northwind counts after the second login.
        assertEquals("Harbor's group narrows no sync of Northwind", 7, AuditHelper.getInstance().countOf());
        assertEquals(5, ActionHelper.getInstance().countOf());
    }

    /**
     * The OpenID client settings come encrypted, and the app's key is a placeholder that decrypts
     * nothing: the sign-in stops there with its message, on the login screen.
     */
    @Test
    public void openIdLoginStopsAtTheUnreadableClientSettings() {
        server.setLoginType("OpenIdConnect");
        LoginActivity activity = AppDriver.submitLogin(server, "auditor", "auditor123");
        // Submitting the login runs asynchronously, so the test polls until the OAuth activity has
        // been started for a result.
        AppDriver.waitFor("the OpenID sign-in", () -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(OauthLoginActivity.class.getName(), signIn.getComponent().getClassName());
        assertTrue(CmoApplication.getSettings().isLoginTypeOauth());

        OauthLoginActivity oauth = Robolectric.buildActivity(OauthLoginActivity.class, signIn).setup().get();
        // OauthLoginActivity already finishes during setup.
        assertTrue(oauth.isFinishing());
        // Robolectric does not pass results between activities, so the finished activity's result
        // code and intent are handed back to the login screen by hand.
        shadowOf(activity).receiveResult(signIn, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        AppDriver.waitFor("the error dialog", () -> AppDriver.alert() != null);

        assertEquals(activity.getString(R.string.oauthSettingsUnreadable), shadowOf(AppDriver.alert()).getMessage().toString());
        // An activity started for a result also sits in the started-activities queue: the sign-in
        // intent comes first, and nothing is queued after it.
        assertEquals(signIn, shadowOf(activity).getNextStartedActivity());
        assertNull("no home screen", shadowOf(activity).getNextStartedActivity());
    }

    /** The redirect URIs of the server's OpenID client settings open AppAuth's receiver. */
    @Test
    public void theOpenIdRedirectUrisOpenAppAuthsReceiver() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        JsonObject settings;
        // The settings are fetched directly over HTTP; the Settings field is a JSON string that
        // holds another object, so it is parsed a second time.
        try (InputStreamReader in = new InputStreamReader(new URL(server.baseUrl() + "/api/sync/Settings/GetAuthSettings").openStream(), StandardCharsets.UTF_8)) {
            settings = JsonParser.parseString(JsonParser.parseReader(in).getAsJsonObject().get("Settings").getAsString()).getAsJsonObject();
        }
        for (String uri : new String[]{"RedirectUri", "EndSessionRedirectUri"}) {
            // Each URI is sent as a browsable VIEW intent, as a browser redirect would be, and
            // resolved against the app's manifest; the assertion message names the key that
            // failed.
            Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(settings.get(uri).getAsString())).addCategory(Intent.CATEGORY_BROWSABLE);
            assertEquals(uri, RedirectUriReceiverActivity.class.getName(), activity.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        }
    }

    @Test
    public void wrongLoginShowsTheServersMessage() {
        LoginActivity activity = AppDriver.submitLogin(server, "nobody", "secret");
        AppDriver.waitFor("the error dialog", () -> AppDriver.alert() != null);

        AlertDialog dialog = AppDriver.alert();
        assertEquals("The login or password is incorrect.", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Only SUCCESS is ruled out, so any other recorded state for the INIT sync passes.
        assertFalse(CmoApplication.getSettings().getLastSyncStatus(com.quaritra.compliance.androidv17.sync.SyncType.INIT) == SyncStatus.SUCCESS);
    }
}
