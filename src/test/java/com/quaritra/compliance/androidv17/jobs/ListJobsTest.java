/*
 * Checks the audits, findings, actions, controls and obligations list screens of a logged-in
 * auditor. Each test opens one list from the drawer and waits until its adapter is filled. It then
 * applies text searches through the keyboard search action and filters through FilterActivity, and
 * checks the rows left, the menus, the started editors and the stored records. Filtering always
 * runs in the same order: openFilter makes home start the filter screen, the test picks values,
 * and apply returns the result to home. A wait then follows, because the list reloads after that.
 * The private helpers read menu titles, find and dismiss dialog fragments, and flatten grouped
 * audit rows into "template: audit" strings.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.database.entities.Action;
import com.quaritra.compliance.androidv17.database.helpers.ActionHelper;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditActionActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditControlsActivity;
import com.quaritra.compliance.androidv17.gui.activities.EditObligationActivity;
import com.quaritra.compliance.androidv17.gui.activities.FindingActivity;
import com.quaritra.compliance.androidv17.gui.dialogs.ActionRequestExtensionDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.ActionTransitionDialog;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.ControlsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.FindingsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.ObligationFragment;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.QTemplate;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.gui.activities.FilterActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.openFromDrawer;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.pick;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.press;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.returnResult;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.startNext;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.started;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.tapMenuItem;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.tapRow;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The audits, findings, actions, controls and obligations lists. */
@RunWith(RobolectricTestRunner.class)
public class ListJobsTest extends HomeAndListsJobTest {
    /**
     * Audit names reused in several expected row lists below.
     */
    private static final String CRUSHER = "Crusher Plant monthly inspection";
    private static final String WAREHOUSE = "Warehouse fire safety check";
    private static final String TOOLBOX = "Crusher Plant toolbox talk";

    /**
     * The audit list is grouped by template, searched by text and filtered by status. Its row menu
     * synchronizes an audit and deletes it, and both acts are checked on the stored audit.
     */
    @Test
    public void auditsAreGroupedSearchedFilteredAndHaveARowMenu() {
        HomeActivity home = logIn("auditor");
        openFromDrawer(home, HomeScreenItem.AUDITS);
        waitShown(home, AuditsFragment.class);
        ExpandableListView list = home.findViewById(R.id.expandableList);
        // Rows are read only once the list has an adapter and is enabled.
        AppDriver.waitFor("the audits", () -> list.getExpandableListAdapter() != null && list.isEnabled());
        // Seven rows, with the site inspections grouped before the self-check template.
        assertEquals(Arrays.asList("Site Safety Inspection: Conveyor guarding spot check", "Site Safety Inspection: " + CRUSHER,
                "Site Safety Inspection: Crusher Plant permit review", "Site Safety Inspection: Crusher Plant weekly walk",
                "Site Safety Inspection: " + WAREHOUSE, "Site Safety Inspection: Warehouse permit review",
                "Toolbox talk self-check: " + TOOLBOX), rows(list));

        EditText search = home.findViewById(R.id.etSearch);
        search.setText("extinguishers");
        // The search runs on the keyboard's search action; setting the text alone does not filter.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "extinguishers" keeps six of the seven audits, and "scaffold" matches none.
        assertEquals(6, rows(list).size());
        search.setText("scaffold");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, rows(list).size());
        search.setText("");
        // Clearing the text brings all seven rows back without another search action.
        assertEquals(7, rows(list).size());

        FilterActivity filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.statusValue).performClick();
        pick(filter, "Overdue");
        apply(home, filter);
        AppDriver.waitFor("the filtered audits", () -> rows(list).equals(Arrays.asList("Site Safety Inspection: " + WAREHOUSE)));

        // The first row's view is built from the adapter to reach its overflow button, which opens
        // the row menu.
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.overflowButton).performClick();
        tapMenuItem("Synchronize");
        // The menu acts on the stored audit directly, and the change is read back through
        // AuditHelper by the audit's id.
        assertEquals(4, AuditHelper.getInstance().queryForId("e1000000-0000-4000-8000-000000000002").syncStatusCode);
        list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.overflowButton).performClick();
        tapMenuItem("Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("the list without the deleted audit", () -> rows(list).isEmpty());
        // Deleting removes the audit record entirely, since queryForId returns null. Deleting an
        // action, by contrast, only sets its isDeleted flag.
        assertNull(AuditHelper.getInstance().queryForId("e1000000-0000-4000-8000-000000000002"));
    }

    /**
     * Search options and the group, auditee and date filters are combined and reset in turn. This
     * is the only test in the class run with a 1280 by 800 dp screen.
     */
    @Test
    @Config(qualifiers = "w1280dp-h800dp")
    public void auditFiltersFollowTheGroupTreeAuditeeAndDatesAndSearchTogglesNarrowTheSearch() {
        HomeActivity home = logIn("auditor");
        openFromDrawer(home, HomeScreenItem.AUDITS);
        waitShown(home, AuditsFragment.class);
        ExpandableListView list = home.findViewById(R.id.expandableList);
        AppDriver.waitFor("the audits", () -> list.getExpandableListAdapter() != null && rows(list).size() == 7);

        home.findViewById(R.id.tvConfig).performClick();
        // tvConfig opens the search options, and btQuestions toggles whether the search looks into
        // questions.
        home.findViewById(R.id.btQuestions).performClick();
        EditText search = home.findViewById(R.id.etSearch);
        search.setText("extinguishers");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // With the toggle pressed, the word that matched six audits matches none; pressing it
        // again brings the six back.
        assertEquals("the text is only in a question", 0, rows(list).size());
        home.findViewById(R.id.btQuestions).performClick();
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(6, rows(list).size());
        search.setText("what's");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The apostrophe in "what's" is matched as typed, leaving only the toolbox talk.
        assertEquals(Arrays.asList("Toolbox talk self-check: " + TOOLBOX), rows(list));
        home.findViewById(R.id.tvSearchBack).performClick();
        search.setText("");

        FilterActivity filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.groupValue).performClick();
        pick(filter, "North Site");
        apply(home, filter);
        AppDriver.waitFor("the audits of North Site", () -> rows(list).equals(Arrays.asList(
                "Site Safety Inspection: Conveyor guarding spot check", "Site Safety Inspection: " + CRUSHER,
                "Site Safety Inspection: Crusher Plant permit review", "Site Safety Inspection: Crusher Plant weekly walk",
                "Toolbox talk self-check: " + TOOLBOX)));

        filter = openFilter(home, R.id.filter);
        // The filter screen opens with the last chosen group still set.
        assertEquals("the last filter comes back", "North Site", ((TextView) filter.findViewById(R.id.groupValue)).getText().toString());
        filter.findViewById(R.id.groupValue).performClick();
        pick(filter, "Head Office");
        apply(home, filter);
        // Head Office's result includes the audits of North Site, which sits under it in the group
        // tree, so all seven rows show.
        AppDriver.waitFor("the audits of Head Office and its North Site", () -> rows(list).size() == 7);

        filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.auditeeValue).performClick();
        pick(filter, "Central Warehouse");
        apply(home, filter);
        AppDriver.waitFor("the audits of the warehouse", () -> rows(list).equals(Arrays.asList("Site Safety Inspection: " + WAREHOUSE,
                "Site Safety Inspection: Warehouse permit review")));

        filter = openFilter(home, R.id.filter);
        // The filter is cleared first so the auditee chosen before does not also apply to the date
        // filter.
        shadowOf(filter).clickMenuItem(R.id.clearFilter);
        filter.findViewById(R.id.fromDateValue).performClick();
        AppDriver.waitFor("the date picker", () -> AppDriver.alert() instanceof DatePickerDialog);
        ((DatePickerDialog) AppDriver.alert()).updateDate(2027, 0, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        apply(home, filter);
        // The earlier warehouse fire safety check falls outside the date, leaving six of the seven
        // audits.
        AppDriver.waitFor("the audits from 2027 on", () -> rows(list).equals(Arrays.asList(
                "Site Safety Inspection: Conveyor guarding spot check", "Site Safety Inspection: " + CRUSHER,
                "Site Safety Inspection: Crusher Plant permit review", "Site Safety Inspection: Crusher Plant weekly walk",
                "Site Safety Inspection: Warehouse permit review", "Toolbox talk self-check: " + TOOLBOX)));
    }

    /**
     * An auditee filter narrows the findings, and tapping a finding opens the finding screen with
     * that finding's id.
     */
    @Test
    public void findingsAreFilteredAndOpen() {
        HomeActivity home = logIn("auditor");
        openFromDrawer(home, HomeScreenItem.FINDINGS);
        waitShown(home, FindingsFragment.class);
        ListView list = home.findViewById(R.id.findingsList);
        AppDriver.waitFor("the findings", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        FilterActivity filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.auditeeValue).performClick();
        pick(filter, "Central Warehouse");
        apply(home, filter);
        AppDriver.waitFor("no finding at the warehouse", () -> list.getAdapter().getCount() == 0);
        filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.auditeeValue).performClick();
        pick(filter, "Crusher Plant");
        apply(home, filter);
        AppDriver.waitFor("the finding at the crusher", () -> list.getAdapter().getCount() == 1);

        // Row 0 is clicked through a view built from the adapter, and the started intent must
        // carry the finding's id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("f1000000-0000-4000-8000-000000000001", started(home, FindingActivity.class)
                .getStringExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_FINDING_ID"));
    }

    /**
     * Actions are filtered by group. Their row opens the editor and the attachments screen. The
     * overflow menu lists the transitions and opens their dialogs, and Delete marks the stored
     * action as deleted.
     */
    @Test
    public void actionsAreFilteredAndEachHasItsMenu() {
        HomeActivity home = logIn("auditor");
        openFromDrawer(home, HomeScreenItem.ACTIONS);
        ActionsFragment actions = waitShown(home, ActionsFragment.class);
        ExpandableListView list = home.findViewById(R.id.expandableList);
        // Two groups show before any filter is applied.
        AppDriver.waitFor("the actions", () -> list.getExpandableListAdapter() != null && list.isEnabled()
                && list.getExpandableListAdapter().getGroupCount() == 2);

        FilterActivity filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.groupValue).performClick();
        pick(filter, "North Site");
        apply(home, filter);
        AppDriver.waitFor("the North Site's action", () -> list.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals("Repair the damaged guard on conveyor 3",
                ((Action) list.getExpandableListAdapter().getChild(0, 0)).actionText);

        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // Flat position 1 is the first action under the first group header.
        list.performItemClick(row, 1, 0);
        assertEquals("c1000000-0000-4000-8000-000000000001", started(home, EditActionActivity.class)
                .getStringExtra("com.quaritra.compliance.androidv17.intent.extra.EXTRA_ACTION_ID"));
        row.findViewById(R.id.attachments).performClick();
        started(home, AttachmentsActivity.class);
        // The always-true condition only lets pending work run, so the click debouncer lets the
        // next tap through.
        AppDriver.waitFor("the click debouncer to let the next click through", () -> true);

        row.findViewById(R.id.overflowButton).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        // The menu entries for this action, in the order they are shown.
        assertEquals(Arrays.asList("Delete", "Request extension", "Start work", "Request Close without work"), titles(menu));
        tapMenuItem("Start work");
        AppDriver.waitFor("the transition dialog", () -> dialogShown(home, ActionTransitionDialog.class));
        dismiss(home, ActionTransitionDialog.class);
        row.findViewById(R.id.overflowButton).performClick();
        tapMenuItem("Request extension");
        AppDriver.waitFor("the extension request", () -> dialogShown(home, ActionRequestExtensionDialog.class));
        dismiss(home, ActionRequestExtensionDialog.class);

        row.findViewById(R.id.overflowButton).performClick();
        tapMenuItem("Delete");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        // The action is kept in storage with isDeleted set rather than removed.
        assertTrue(ActionHelper.getInstance().queryForId("c1000000-0000-4000-8000-000000000001").isDeleted);
    }

    /**
     * Controls are filtered by status, then by status and category together, and a control row
     * opens the control editor.
     */
    @Test
    public void controlsAreFilteredAndOpen() {
        HomeActivity home = logIn("auditor");
        openFromDrawer(home, HomeScreenItem.CONTROLS);
        waitShown(home, ControlsFragment.class);
        ListView list = home.findViewById(R.id.controlsList);
        AppDriver.waitFor("the controls", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        FilterActivity filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.statusValue).performClick();
        pick(filter, "Ineffective");
        apply(home, filter);
        AppDriver.waitFor("no ineffective control", () -> list.getAdapter().getCount() == 0);
        filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.statusValue).performClick();
        pick(filter, "Effective");
        // Two criteria are set on the same filter screen before applying, and both must match.
        filter.findViewById(R.id.categoryValue).performClick();
        pick(filter, "Engineering");
        apply(home, filter);
        AppDriver.waitFor("the effective engineering control", () -> list.getAdapter().getCount() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        started(home, EditControlsActivity.class);
    }

    /**
     * Obligations are searched and filtered by topic, and a row opens the obligation editor. The
     * popup background drawable must still be white afterwards.
     */
    @Test
    public void obligationsAreSearchedFilteredAndOpen() {
        HomeActivity home = logIn("auditor");
        openFromDrawer(home, HomeScreenItem.OBLIGATION);
        waitShown(home, ObligationFragment.class);
        RecyclerView list = home.findViewById(R.id.obligationList);
        AppDriver.waitFor("the obligations", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The screen title carries the number of obligations listed.
        assertEquals("Obligations (2)", home.getTitle().toString());

        EditText search = home.findViewById(R.id.obligationSearch);
        search.setText("dust");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.waitFor("the dust obligation", () -> list.getAdapter().getItemCount() == 1);
        search.setText("");
        AppDriver.waitFor("all obligations", () -> list.getAdapter().getItemCount() == 2);

        FilterActivity filter = openFilter(home, R.id.filter);
        filter.findViewById(R.id.topicsValue).performClick();
        pick(filter, "Noise");
        apply(home, filter);
        AppDriver.waitFor("the noise obligation", () -> list.getAdapter().getItemCount() == 1);

        tapRow(list, 0);
        assertEquals("obl-1", started(home, EditObligationActivity.class)
                .getStringExtra(EditObligationActivity.RESULT_OBLIGATION_ID));
        // Drawables loaded from one resource share their state, so recolouring a status dot
        // without mutating it first would turn this background too. It must still be white.
        assertEquals("the status dot does not recolour the popups' background", Color.WHITE,
                ((GradientDrawable) ContextCompat.getDrawable(home, R.drawable.popup_window)).getColor().getDefaultColor());
    }

    /**
     * Collects the titles of the menu's items in order; an empty menu gives an empty list.
     */
    private static List<String> titles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /**
     * Looks only among the activity's top-level fragments, where the list shows its dialog
     * fragments.
     */
    private static boolean dialogShown(HomeActivity home, Class<?> type) {
        return home.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance);
    }

    /**
     * Dismisses each dialog fragment of the type, then lets pending work run so the dismissal
     * completes before the next tap.
     */
    private static void dismiss(HomeActivity home, Class<?> type) {
        home.getSupportFragmentManager().getFragments().stream().filter(type::isInstance)
                .forEach(dialog -> ((DialogFragment) dialog).dismiss());
        AppDriver.waitFor("idle", () -> true);
    }

    /**
     * The menu click makes home start the filter screen, and startNext returns that screen so the
     * test can fill it in.
     */
    private static FilterActivity openFilter(HomeActivity home, int menuItem) {
        shadowOf(home).clickMenuItem(menuItem);
        return startNext(FilterActivity.class);
    }

    /**
     * Applying sets the filter's result, and returnResult hands it to home, which reloads the
     * list; callers wait for the new rows.
     */
    private static void apply(HomeActivity home, FilterActivity filter) {
        filter.findViewById(R.id.applyFilterButton).performClick();
        returnResult(filter);
    }

    /** "template: audit" for each audit row of the grouped list. */
    private static List<String> rows(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        // Walks every group and each of its children in adapter order, so an adapter with no
        // groups gives an empty list. The casts rely on groups being QTemplate and children being
        // Audit.
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(((QTemplate) adapter.getGroup(g)).qTemplateName + ": " + ((Audit) adapter.getChild(g, c)).auditName);
            }
        }
        return rows;
    }
}
