package com.quaritra.compliance.androidv17.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app from its launcher, as a user would, against the stand-in server. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Runs the main looper until the condition holds; the app's own threads go on meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 120_000;
        while (!condition.getAsBoolean()) {
            shadowOf(getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The alert dialog showing on top, progress dialogs aside, or null. */
    public static AlertDialog alert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The launcher with its form filled in and the login button clicked. */
    public static LoginActivity submitLogin(StubServer server, String login, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.serverUrl)).setText(server.baseUrl());
        return submitLogin(activity, login, password);
    }

    /** The launcher's form filled in with the login and the login button clicked. */
    public static LoginActivity submitLogin(LoginActivity activity, String login, String password) {
        ((EditText) activity.findViewById(R.id.login)).setText(login);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
        return activity;
    }

    /** Logs in, picks the first company where the login offers several, and waits for the home screen. */
    public static HomeActivity logIn(StubServer server, String login, String password) {
        return logIn(submitLogin(server, login, password));
    }

    /** Picks the first company where the login offers several, and waits for the home screen. */
    public static HomeActivity logIn(LoginActivity activity) {
        return openHome(activity).get();
    }

    /** Picks the first company where the login offers several, and answers the home screen's controller. */
    public static ActivityController<HomeActivity> openHome(LoginActivity activity) {
        waitFor("the company choice or the home screen", () -> alert() != null
                || shadowOf(activity).peekNextStartedActivity() != null);
        AlertDialog choice = alert();
        if (choice != null) {
            shadowOf(choice).clickOnItem(0);
        }
        return startHome(activity);
    }

    /** Logs in as the auditor to Harbor Logistics, which restricts its users to one group, picks the group and waits for home. */
    public static HomeActivity logInToHarbor(StubServer server, String group) {
        LoginActivity login = submitLogin(server, "auditor", "auditor123");
        waitFor("the company choice", () -> alert() != null);
        shadowOf(alert()).clickOnItem(1);
        pickGroup(login, group);
        return startHome(login).get();
    }

    /** Waits for the group list that a company restricted to one group shows, and picks the group. */
    public static void pickGroup(Activity activity, String name) {
        waitFor("the group list", () -> activity.findViewById(R.id.select_single_group_list) != null
                && ((ViewGroup) activity.findViewById(R.id.select_single_group_list)).getChildCount() > 0);
        FindingsAndActionsDriver.clickChild(activity.findViewById(R.id.select_single_group_list), name);
    }

    /** Waits for the activity to start the home screen, then starts it; the activity stops, as on a device. */
    public static ActivityController<HomeActivity> startHome(Activity from) {
        waitFor("the home screen", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        waitFor("idle", () -> true);
        return home;
    }
}
