/*
 * Drives the logged-in home activity under Robolectric to check the navigation drawer, the home
 * tiles, the back-press confirmations and the dashboard screens. Each test logs in through the
 * inherited logIn, against a server the base class starts before each test and stops after it. It
 * then steers the UI with the shared driver helpers (openFromDrawer, waitShown, tapRow, press) and
 * reads results back from views, alert dialogs, started intents and the fragment manager. A
 * waitShown or AppDriver.waitFor follows each navigation and each tap that loads data, so later
 * assertions only read screens whose content has arrived. widgetTitles is the one local helper.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.R;
import com.google.android.material.tabs.TabLayout;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.NewAuditActivity;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.AuditeesFragment;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.CompetenceFragment;
import com.quaritra.compliance.androidv17.gui.fragments.ControlsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.DashboardFragment;
import com.quaritra.compliance.androidv17.gui.fragments.DashboardTabsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.DocumentsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.FindingsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.HomeFragment;
import com.quaritra.compliance.androidv17.gui.fragments.ObligationFragment;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.utils.AppSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import static com.quaritra.compliance.androidv17.jobs.FindingsAndActionsDriver.withText;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.downloadDocuments;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.openFromDrawer;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.press;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.rowTexts;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.settle;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.shown;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.tapRow;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.waitShown;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.widget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen with its drawer and tiles, and the dashboards. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends HomeAndListsJobTest {
    /**
     * Covers the auditor's full drawer and the home header and roles dialog. Each of the nine
     * tiles must open its screen, mark its drawer row and return home on back. Finally, back on
     * home must ask before the activity finishes.
     */
    @Test
    public void homeTilesOpenTheirScreensAndBackAsksBeforeLeaving() {
        HomeActivity home = logIn("auditor");
        ListView drawer = home.findViewById(R.id.drawerListItems);
        // An auditor's drawer has thirteen rows, including Inspections, which the viewer test
        // below shows is missing for a user without audit rights.
        assertEquals(Arrays.asList("Home", "Inspections", "Dashboard", "Tasks", "Issues", "Controls", "Obligations",
                "Sites", "Training", "Documents", "Sync", "Settings", "Log out"), rowTexts(drawer));
        // Log-in lands on the dashboard tabs rather than on home, so home is opened from the
        // drawer before its header is read.
        waitShown(home, DashboardTabsFragment.class);

        openFromDrawer(home, HomeScreenItem.HOME);
        waitShown(home, HomeFragment.class);
        assertEquals("Alice Auditor", ((TextView) home.findViewById(R.id.username)).getText().toString());
        ListView bulletins = home.findViewById(R.id.bulletins);
        assertEquals(2, bulletins.getAdapter().getCount());
        home.findViewById(R.id.showRoles).performClick();
        // The roles button shows the user's role names as the alert message, and the neutral
        // button closes it.
        assertEquals("Auditor", shadowOf(AppDriver.alert()).getMessage().toString());
        press(DialogInterface.BUTTON_NEUTRAL);

        ListView tiles = home.findViewById(android.R.id.list);
        List<Class<? extends Fragment>> screens = Arrays.asList(AuditsFragment.class, DashboardTabsFragment.class,
                ActionsFragment.class, FindingsFragment.class, ControlsFragment.class, ObligationFragment.class,
                AuditeesFragment.class, CompetenceFragment.class, DocumentsFragment.class);
        // The tile list has one row more than the nine screens checked, and the loop only taps the
        // first nine.
        assertEquals(screens.size() + 1, tiles.getAdapter().getCount());
        for (int i = 0; i < screens.size(); i++) {
            // A row view is built from the adapter so the click reaches the list's item listener
            // with a view, position and id, as a real tap would give.
            tiles.performItemClick(tiles.getAdapter().getView(i, null, tiles), i, tiles.getAdapter().getItemId(i));
            waitShown(home, screens.get(i));
            // Tile i matches drawer row i + 1 because drawer row 0 is Home; for example, the first
            // tile (audits) must check row 1, Inspections.
            assertEquals("the drawer marks the open screen", i + 1, drawer.getCheckedItemPosition());
            home.onBackPressed();
            waitShown(home, HomeFragment.class);
            // Looked up again after each return because the home screen's view may be rebuilt,
            // which would leave the earlier list reference stale.
            tiles = home.findViewById(android.R.id.list);
        }
        // After returning home for the last time, the drawer marks Home again.
        assertEquals(0, drawer.getCheckedItemPosition());

        home.onBackPressed();
        // The first back on home raises the exit question, and declining it must leave the
        // activity running.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(home.isFinishing());
        home.onBackPressed();
        // A second back asks again, and only the positive answer finishes the activity.
        assertEquals("Are you sure you want to exit CMO?", shadowOf(AppDriver.alert()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());
    }

    /**
     * Covers a viewer, whose drawer leaves out audits. Each remaining drawer row opens its screen,
     * and a stored company logo replaces the application logo. A bulletin row opens its text in a
     * popup.
     */
    @Test
    public void drawerFollowsThePermissionsAndOpensEachScreenWithLogoAndBulletins() throws Exception {
        HomeActivity home = logIn("viewer");
        ListView drawer = home.findViewById(R.id.drawerListItems);
        assertEquals("no audits for a user who may not audit", Arrays.asList("Home", "Dashboard", "Tasks", "Issues",
                "Controls", "Obligations", "Sites", "Training", "Documents", "Sync", "Settings", "Log out"), rowTexts(drawer));
        List<Class<? extends Fragment>> screens = Arrays.asList(DashboardTabsFragment.class, ActionsFragment.class,
                FindingsFragment.class, ControlsFragment.class, ObligationFragment.class, AuditeesFragment.class,
                CompetenceFragment.class, DocumentsFragment.class);
        for (int i = 0; i < screens.size(); i++) {
            // Drawer row i + 1 is used for screens index i, skipping row 0 (Home); a null view is
            // enough for the drawer's item listener.
            drawer.performItemClick(null, i + 1, drawer.getAdapter().getItemId(i + 1));
            waitShown(home, screens.get(i));
            assertEquals(i + 1, drawer.getCheckedItemPosition());
        }

        // A 40 by 20 PNG is written to the app's files folder and its path stored under
        // COMPANY_LOGO, so the home screen loads it. The width of 40 is what the logo assertion
        // below checks.
        File logo = new File(home.getFilesDir(), "logo.png");
        try (FileOutputStream out = new FileOutputStream(logo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        new AppSharedPreferences(home).setStringPrefs(ApplicationSettings.COMPANY_LOGO, logo.getPath());
        openFromDrawer(home, HomeScreenItem.HOME);
        waitShown(home, HomeFragment.class);
        // Opening Home from the drawer leaves an empty back stack, even after eight screens were
        // opened one after another above.
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(40, ((ImageView) home.findViewById(R.id.companyLogo)).getDrawable().getIntrinsicWidth());
        // With a company logo set, the application logo view shows nothing.
        assertNull(((ImageView) home.findViewById(R.id.applicationLogo)).getDrawable());
        // The viewer's tiles are the drawer rows without Home, Settings and Log out: nine rows,
        // with Sync last.
        assertEquals(Arrays.asList("Dashboard", "Tasks", "Issues", "Controls", "Obligations", "Sites", "Training",
                "Documents", "Sync"), rowTexts(home.findViewById(android.R.id.list)));
        home.findViewById(R.id.showRoles).performClick();
        assertEquals("Viewer", shadowOf(AppDriver.alert()).getMessage().toString());
        press(DialogInterface.BUTTON_NEUTRAL);

        ListView bulletins = home.findViewById(R.id.bulletins);
        // The second bulletin (index 1) is clicked through a view built from the adapter, and the
        // latest popup must carry that bulletin's full text.
        bulletins.getAdapter().getView(1, null, bulletins).performClick();
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertEquals("North Site: new hearing protection zone at the crusher.",
                ((TextView) popup.getContentView().findViewById(R.id.popupTextView)).getText().toString());
    }

    /**
     * An audit that is open with no change leaves on back without a question. Once an answer is
     * given, both back and the drawer ask to save first. The neutral answer stays on the audit,
     * and the positive answer goes on to the chosen screen.
     */
    @Test
    public void unsavedAnswersOfAnOpenAuditAskBeforeLeaving() {
        HomeActivity home = logIn("auditor");
        openFromDrawer(home, HomeScreenItem.AUDITS);
        waitShown(home, AuditsFragment.class);
        ExpandableListView audits = home.findViewById(R.id.expandableList);
        // Flat position 1 is the row just below the first group header, which sits at position 0.
        audits.performItemClick(null, 1, 0);
        PerformAuditFragment audit = waitShown(home, PerformAuditFragment.class);
        // A "Yes" answer button appearing shows that the audit's questions have loaded.
        AppDriver.waitFor("the questions", () -> withText(audit.requireView(), "Yes") != null);

        home.onBackPressed();
        // AppDriver.alert() is null here, so back left the audit without asking anything.
        assertNull("nothing changed, nothing to ask", AppDriver.alert());
        waitShown(home, AuditsFragment.class);
        audits = home.findViewById(R.id.expandableList);
        audits.performItemClick(null, 1, 0);
        PerformAuditFragment reopened = waitShown(home, PerformAuditFragment.class);
        AppDriver.waitFor("the questions", () -> withText(reopened.requireView(), "Yes") != null);
        // Tapping Yes is the change that makes the next back ask.
        withText(reopened.requireView(), "Yes").performClick();

        home.onBackPressed();
        AppDriver.waitFor("the save question", () -> AppDriver.alert() != null);
        assertEquals("Save this Inspection?", shadowOf(AppDriver.alert()).getTitle().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button keeps the same audit fragment on screen rather than a new one.
        assertSame(reopened, shown(home));

        openFromDrawer(home, HomeScreenItem.CONTROLS);
        AppDriver.waitFor("the save question", () -> AppDriver.alert() != null);
        // Navigating from the drawer raises the same save question, and the audit stays shown
        // until it is answered.
        assertSame("the drawer asks too", reopened, shown(home));
        press(DialogInterface.BUTTON_POSITIVE);
        waitShown(home, ControlsFragment.class);
    }

    /**
     * Each dashboard row opens its target, checked through the shown fragment and the activity
     * started, if any. Leaving and reopening the dashboard keeps exactly one dashboard page alive.
     */
    @Test
    public void dashboardWidgetsOpenTheirTargets() {
        HomeActivity home = logIn("auditor");
        // an opened audit asks for the location otherwise
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        waitShown(home, DashboardTabsFragment.class);
        // Documents are fetched before the dashboard is reopened, so the Documents widget has rows
        // to tap.
        downloadDocuments(home);
        openFromDrawer(home, HomeScreenItem.HOME);
        // Leaving for Home and coming back rebuilds the dashboard, which the count below checks
        // for leftover pages.
        openFromDrawer(home, HomeScreenItem.DASHBOARD);
        waitShown(home, DashboardTabsFragment.class);
        AppDriver.waitFor("the widgets", () -> widgetTitles(home).size() == 5);
        // Counts DashboardFragment instances among the top-level fragments and their children;
        // exactly one means the page from before the round trip was removed.
        assertEquals("the pages of the dashboard left before are gone with it", 1, home.getSupportFragmentManager().getFragments().stream()
                .flatMap(shown -> Stream.concat(Stream.of(shown), shown.getChildFragmentManager().getFragments().stream()))
                .filter(page -> page instanceof DashboardFragment).count());
        TabLayout tabs = home.findViewById(R.id.dashboard_tablayout);
        assertEquals("Default", tabs.getTabAt(0).getText().toString());
        assertEquals("All", tabs.getTabAt(1).getText().toString());
        assertEquals(Arrays.asList("New", "My inspections", "My tasks", "Documents", "Self-checks"), widgetTitles(home));

        // Each row holds a widget title, a row index in that widget, the fragment expected on
        // screen, and the activity class expected to start, or null when none should start.
        Object[][] targets = {{"New", 0, AuditsFragment.class, NewAuditActivity.class},
                {"New", 1, ActionsFragment.class, EditActionActivity.class}, {"New", 2, FindingsFragment.class, FindingActivity.class},
                {"Self-checks", 0, AuditsFragment.class, NewAuditActivity.class},
                {"My inspections", 0, PerformAuditFragment.class, null}, {"My tasks", 0, DashboardTabsFragment.class, EditActionActivity.class},
                {"Documents", 1, DocumentsFragment.class, null}};
        for (Object[] target : targets) {
            tapRow(widget(home, (String) target[0]), (Integer) target[1]);
            waitShown(home, (Class<? extends Fragment>) target[2]);
            Intent started = shadowOf(home).getNextStartedActivity();
            // Compares class names, so a null on either side stands for "no activity started" and
            // must match exactly.
            assertEquals(target[3] == null ? null : ((Class<?>) target[3]).getName(),
                    started == null ? null : started.getComponent().getClassName());
            if (target[0].equals("Self-checks")) {
                // A self-check row starts a new audit, and its intent must carry the template id
                // given here.
                assertEquals(2L, started.getLongExtra("com.quaritra.compliance.androidv17.intent.extra.qTemplate", 0));
            }
            // The task row starts the action editor over the dashboard, so there is no back press.
            // The Documents row opens the documents screen, which stays open for the breadcrumb
            // check after the loop. Every other row is left with back, and the wait then lets the
            // five widgets reload before the next tap.
            if (target[0].equals("My tasks")) {
                assertEquals("c1000000-0000-4000-8000-000000000005",
                        started.getStringExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_ACTION_ID"));
            } else if (target[2] != DocumentsFragment.class) {
                home.onBackPressed();
                waitShown(home, DashboardTabsFragment.class);
                AppDriver.waitFor("the widgets", () -> widgetTitles(home).size() == 5);
            }
        }
        // Opening the second document row leaves the documents screen inside a folder, and its
        // breadcrumbs show the path from Home.
        assertEquals(Arrays.asList("Home", " > Safety", " > Procedures"), rowTexts(home.findViewById(R.id.breadCrumbsContainer)));
    }

    /**
     * The All tab lists every dashboard and filters it by a search text. The dashboard picked
     * there comes back when Dashboard is opened again from the drawer.
     */
    @Test
    public void allDashboardsSearchAndTheChosenOneIsRememberedBelowTheRolesOwn() {
        HomeActivity home = logIn("auditor");
        waitShown(home, DashboardTabsFragment.class);
        AppDriver.waitFor("the first dashboard", () -> widgetTitles(home).size() == 5);
        TabLayout tabs = home.findViewById(R.id.dashboard_tablayout);
        // Tab 1 is the All tab; settle lets its page attach before the recycler is looked up.
        tabs.getTabAt(1).select();
        settle();
        RecyclerView all = home.findViewById(R.id.all_dashboard_recycler);
        assertEquals(2, all.getAdapter().getItemCount());
        ((EditText) home.findViewById(R.id.dashboardSearch)).setText("manager's");
        assertEquals(1, all.getAdapter().getItemCount());
        tapRow(all, 0);
        waitShown(home, DashboardFragment.class);
        assertEquals("Site manager's view", home.getTitle().toString());
        AppDriver.waitFor("its widgets", () -> widgetTitles(home).equals(Arrays.asList("Site tasks")));

        openFromDrawer(home, HomeScreenItem.HOME);
        openFromDrawer(home, HomeScreenItem.DASHBOARD);
        waitShown(home, DashboardTabsFragment.class);
        // After a round trip through Home, the dashboard tabs show the dashboard chosen last
        // instead of the first one.
        AppDriver.waitFor("the dashboard last chosen", () -> widgetTitles(home).equals(Arrays.asList("Site tasks")));
    }

    /**
     * For a viewer, the role's landing dashboard shows first. A dashboard picked from the All tab
     * replaces it, and widgets the viewer may not use are left out.
     */
    @Test
    public void theRolesLandingDashboardComesFirstButAChoiceWins() {
        HomeActivity home = logIn("viewer");
        waitShown(home, DashboardTabsFragment.class);
        AppDriver.waitFor("the role's dashboard", () -> widgetTitles(home).equals(Arrays.asList("Site tasks")));
        ((TabLayout) home.findViewById(R.id.dashboard_tablayout)).getTabAt(1).select();
        settle();
        tapRow(home.findViewById(R.id.all_dashboard_recycler), 0);
        waitShown(home, DashboardFragment.class);
        assertEquals("My dashboard", home.getTitle().toString());
        AppDriver.waitFor("the chosen dashboard, without the audit widgets a viewer may not use",
                () -> widgetTitles(home).equals(Arrays.asList("New", "My tasks", "Documents")));
    }

    /**
     * Reads the first child of each widget in the dashboard container as its title text. A
     * container not yet present gives an empty list, so the waits above can poll it safely.
     */
    private static List<String> widgetTitles(HomeActivity home) {
        ViewGroup widgets = home.findViewById(R.id.dashboardContainer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; widgets != null && i < widgets.getChildCount(); i++) {
            titles.add(((TextView) ((ViewGroup) widgets.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return titles;
    }
}
