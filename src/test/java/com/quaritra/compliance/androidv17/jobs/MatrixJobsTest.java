package com.quaritra.compliance.androidv17.jobs;

import android.content.DialogInterface;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.CompetenceFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.openFromDrawer;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.pick;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.press;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.rowTexts;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.waitShown;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 7 and 8: the competence matrix and the risk matrix. */
@RunWith(RobolectricTestRunner.class)
public class MatrixJobsTest {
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
    public void competenceMatrixShowsEachCellsDetailsAndFilters() {
        HomeActivity home = Issue9Driver.logIn(server, "auditor", "auditor123");
        openFromDrawer(home, HomeScreenItem.COMPETENCE);
        waitShown(home, CompetenceFragment.class);
        ListView users = home.findViewById(R.id.user_list);
        assertEquals(Arrays.asList("Alice Auditor", "Victor Viewer"), rowTexts(users));
        ViewPager table = home.findViewById(R.id.table_page);
        AppDriver.waitFor("the table pages", () -> withText(table, "First aid") != null);

        withText(table, "R").performClick();
        AppDriver.waitFor("the competence's details", () -> AppDriver.alert() != null);
        assertEquals("First aid", shadowOf(AppDriver.alert()).getTitle().toString());
        assertTrue(shadowOf(AppDriver.alert()).getMessage().toString().startsWith("User: Alice Auditor\nIn training: No"));
        press(DialogInterface.BUTTON_POSITIVE);

        shadowOf(home).clickMenuItem(R.id.filter);
        shadowOf(AppDriver.alert()).clickOnItem(2);
        pick(home, "Warehouse Lead");
        assertEquals(Arrays.asList("Victor Viewer"), rowTexts(home.findViewById(R.id.user_list)));
        shadowOf(home).clickMenuItem(R.id.filter);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, rowTexts(home.findViewById(R.id.user_list)).size());
        shadowOf(home).clickMenuItem(R.id.filter);
        shadowOf(AppDriver.alert()).clickOnItem(0);
        pick(home, "North Site");
        assertEquals("who may audit North Site", Arrays.asList("Alice Auditor"), rowTexts(home.findViewById(R.id.user_list)));
    }
}
