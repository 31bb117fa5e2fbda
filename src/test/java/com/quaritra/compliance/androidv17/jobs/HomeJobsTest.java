package com.quaritra.compliance.androidv17.jobs;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.AuditeesFragment;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.CompetenceFragment;
import com.quaritra.compliance.androidv17.gui.fragments.ControlsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.DashboardTabsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.DocumentsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.FindingsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.HomeFragment;
import com.quaritra.compliance.androidv17.gui.fragments.ObligationFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.openFromDrawer;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.press;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.rowTexts;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.shown;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 1 and 2: the home screen with its drawer and tiles, and the dashboards. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void homeTilesOpenTheirScreensAndBackAsksBeforeLeaving() {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        ListView drawer = home.findViewById(R.id.drawerListItems);
        assertEquals(Arrays.asList("Home", "Inspections", "Dashboard", "Tasks", "Issues", "Controls", "Obligations",
                "Sites", "Training", "Documents", "Sync", "Settings", "Log out"), rowTexts(drawer));
        waitShown(home, DashboardTabsFragment.class);

        openFromDrawer(home, HomeScreenItem.HOME);
        waitShown(home, HomeFragment.class);
        assertEquals("Alice Auditor", ((TextView) home.findViewById(R.id.username)).getText().toString());
        ListView bulletins = home.findViewById(R.id.bulletins);
        assertEquals(2, bulletins.getAdapter().getCount());
        home.findViewById(R.id.showRoles).performClick();
        assertEquals("Auditor", shadowOf(AppDriver.alert()).getMessage().toString());
        press(DialogInterface.BUTTON_NEUTRAL);

        ListView tiles = home.findViewById(android.R.id.list);
        List<Class<? extends Fragment>> screens = Arrays.asList(AuditsFragment.class, DashboardTabsFragment.class,
                ActionsFragment.class, FindingsFragment.class, ControlsFragment.class, ObligationFragment.class,
                AuditeesFragment.class, CompetenceFragment.class, DocumentsFragment.class);
        assertEquals(screens.size() + 1, tiles.getAdapter().getCount());
        for (int i = 0; i < screens.size(); i++) {
            tiles.performItemClick(tiles.getAdapter().getView(i, null, tiles), i, tiles.getAdapter().getItemId(i));
            waitShown(home, screens.get(i));
            assertEquals("the drawer marks the open screen", i + 1, drawer.getCheckedItemPosition());
            home.onBackPressed();
            waitShown(home, HomeFragment.class);
            tiles = home.findViewById(android.R.id.list);
        }
        assertEquals(0, drawer.getCheckedItemPosition());

        home.onBackPressed();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertEquals("Are you sure you want to exit CMO?", shadowOf(AppDriver.alert()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }
}
