package com.quaritra.compliance.androidv17.jobs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.gui.activities.FilterActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.openFromDrawer;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.pick;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.press;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.returnResult;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.startNext;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 3 and 4: the audits, findings, actions, controls and obligations lists. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {
    private static final String CRUSHER = "Crusher Plant monthly inspection";
    private static final String WAREHOUSE = "Warehouse fire safety check";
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
    public void auditsAreGroupedSearchedFilteredAndHaveARowMenu() {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        openFromDrawer(home, HomeScreenItem.AUDITS);
        waitShown(home, AuditsFragment.class);
        ExpandableListView list = home.findViewById(R.id.expandableList);
        AppDriver.waitFor("the audits", () -> list.getExpandableListAdapter() != null && list.isEnabled());
        assertEquals(Arrays.asList("Site Safety Inspection: " + CRUSHER, "Site Safety Inspection: " + WAREHOUSE), rows(list));

        EditText search = home.findViewById(R.id.etSearch);
        search.setText("extinguishers");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, rows(list).size());
        search.setText("scaffold");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, rows(list).size());
        search.setText("");
        assertEquals(2, rows(list).size());

        FilterActivity filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.statusValue).performClick();
        pick(filter, "Overdue");
        apply(home, filter);
        AppDriver.waitFor("the filtered audits", () -> rows(list).equals(Arrays.asList("Site Safety Inspection: " + WAREHOUSE)));

        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.overflowButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        menu.getMenu().performIdentifierAction(R.id.syncAction, 0);
        assertEquals(4, AuditHelper.getInstance().queryForId("e1000000-0000-4000-8000-000000000002").syncStatusCode);
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.overflowButton).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.deleteAudit, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("the list without the deleted audit", () -> rows(list).isEmpty());
        assertNull(AuditHelper.getInstance().queryForId("e1000000-0000-4000-8000-000000000002"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void auditFiltersFollowTheGroupTreeAuditeeAndDatesAndSearchTogglesNarrowTheSearch() {
        HomeActivity home = AppDriver.logIn(server, "auditor", "auditor123");
        openFromDrawer(home, HomeScreenItem.AUDITS);
        waitShown(home, AuditsFragment.class);
        ExpandableListView list = home.findViewById(R.id.expandableList);
        AppDriver.waitFor("the audits", () -> list.getExpandableListAdapter() != null && rows(list).size() == 2);

        home.findViewById(R.id.tvConfig).performClick();
        home.findViewById(R.id.btQuestions).performClick();
        EditText search = home.findViewById(R.id.etSearch);
        search.setText("extinguishers");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("the text is only in a question", 0, rows(list).size());
        home.findViewById(R.id.btQuestions).performClick();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(2, rows(list).size());
        home.findViewById(R.id.tvSearchBack).performClick();
        search.setText("");

        FilterActivity filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.groupValue).performClick();
        pick(filter, "North Site");
        apply(home, filter);
        AppDriver.waitFor("the audits of North Site", () -> rows(list).equals(Arrays.asList("Site Safety Inspection: " + CRUSHER)));

        filter = openFilter(home, R.id.filter);
        assertEquals("the last filter comes back", "North Site", ((TextView) filter.findViewById(R.id.groupValue)).getText().toString());
        filter.findViewById(R.id.groupValue).performClick();
        pick(filter, "Head Office");
        apply(home, filter);
        AppDriver.waitFor("the audits of Head Office and its North Site", () -> rows(list).size() == 2);

        filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.auditeeValue).performClick();
        pick(filter, "Central Warehouse");
        apply(home, filter);
        AppDriver.waitFor("the audits of the warehouse", () -> rows(list).equals(Arrays.asList("Site Safety Inspection: " + WAREHOUSE)));

        filter = openFilter(home, R.id.filter);
        shadowOf(filter).clickMenuItem(R.id.clearFilter);
        filter.findViewById(R.id.fromDateValue).performClick();
        AppDriver.waitFor("the date picker", () -> AppDriver.alert() instanceof DatePickerDialog);
        ((DatePickerDialog) AppDriver.alert()).updateDate(2027, 0, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        apply(home, filter);
        AppDriver.waitFor("the audits from 2027 on", () -> rows(list).equals(Arrays.asList("Site Safety Inspection: " + CRUSHER)));
    }

    private static FilterActivity openFilter(HomeActivity home, int menuItem) {
        shadowOf(home).clickMenuItem(menuItem);
        return startNext(home, FilterActivity.class);
    }

    private static void apply(HomeActivity home, FilterActivity filter) {
        filter.findViewById(R.id.applyFilterButton).performClick();
        returnResult(home, filter);
    }

    /** "template: audit" for each audit row of the grouped list. */
    private static List<String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(((QTemplate) adapter.getGroup(g)).qTemplateName + ": " + ((Audit) adapter.getChild(g, c)).auditName);
            }
        }
        return rows;
    }
}
