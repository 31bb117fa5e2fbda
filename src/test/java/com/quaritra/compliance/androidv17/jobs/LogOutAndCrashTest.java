/*
 * Robolectric tests of leaving the app two ways: a confirmed log-out, and a crash. The log-out
 * must reach a login screen that still shows the server URL, with the synced data left in place.
 * An uncaught exception must write a crash log, end the process with status 1 and open the crash
 * screen. That screen's two buttons are then tried on separate instances. The exit is recorded by
 * a SecurityManager that turns System.exit into an exception, and it is swapped in only around the
 * crash.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.content.DialogInterface;
import android.content.Intent;

import com.quaritra.compliance.androidv17.CustomUncaughtExceptionHandler;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.gui.activities.ExceptionHandleActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.LoginActivity;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogOutAndCrashTest extends SyncScreenJobTest {
    @Test
    public void logOutReturnsToTheLoginScreenKeepingTheLocalData() throws Exception {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        SyncScreenDriver.openFromDrawer(home, HomeScreenItem.LOGOUT);
        assertEquals(home.getString(R.string.warningLogout), SyncScreenDriver.message(AppDriver.alert()));

        SyncScreenDriver.answer(DialogInterface.BUTTON_POSITIVE);

        // The log-out starts the login screen from the home activity, so its intent is read from
        // home's shadow and then built into a real LoginActivity.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(server.baseUrl(), SyncScreenDriver.text(login, R.id.serverUrl));
        assertTrue("a plain log-out keeps the synced data", AuditeeHelper.getInstance().countOf() > 0);
    }

    @Test
    public void anUncaughtExceptionWritesTheCrashLogAndOpensTheCrashScreen() throws Exception {
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomUncaughtExceptionHandler);

        // While the trap is installed, the handler's System.exit throws instead of stopping the
        // test JVM; the finally block restores the earlier manager so later tests run unaffected.
        ExitTrap trap = new ExitTrap();
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(trap);
        try {
            // The exception is thrown on a thread of its own so that it reaches the default
            // uncaught handler instead of JUnit; join makes the test wait until the handler has
            // finished.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("the scanner gave no code");
            });
            crashing.start();
            crashing.join();
        } finally {
            System.setSecurityManager(previous);
        }

        // Holds the first exit status the handler asked for; 1 is expected.
        assertEquals(Integer.valueOf(1), trap.status);
        // The crash_log directory under the log dir must contain at least one file; only the first
        // one listed is read.
        File[] logs = new File(StorageService.getInstance().getLogDir(), "crash_log").listFiles();
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("java.lang.IllegalStateException: the scanner gave no code"));
        // The crash screen is started from the application context, so it is read from the
        // application's shadow rather than an activity's.
        Intent crashScreen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExceptionHandleActivity.class.getName(), crashScreen.getComponent().getClassName());

        ExceptionHandleActivity restart = Robolectric.buildActivity(ExceptionHandleActivity.class, crashScreen).setup().get();
        restart.findViewById(R.id.buttonRestartApp).performClick();
        Intent login = shadowOf(restart).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(restart.isFinishing());

        // A second instance is built from the same intent because the first has already finished
        // through the restart button.
        ExceptionHandleActivity close = Robolectric.buildActivity(ExceptionHandleActivity.class, crashScreen).setup().get();
        close.findViewById(R.id.buttonCloseApp).performClick();
        assertNull(shadowOf(close).getNextStartedActivity());
        assertTrue(close.isFinishing());
    }

    /** Stands in for the process's end: the handler's System.exit is recorded, not carried out. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Written on the crashing thread and read on the test thread after join.
         */
        volatile Integer status;

        /**
         * Both checkPermission overrides allow every other permission, so restoring the earlier
         * manager and normal test work are not refused.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkPermission(Permission permission, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // Only the first status is kept, so a later exit attempt cannot overwrite it.
            if (this.status == null) {
                this.status = status;
            }
            // Throwing makes System.exit end abruptly in the crashing thread rather than halting
            // the process.
            throw new SecurityException("exit " + status);
        }
    }
}
