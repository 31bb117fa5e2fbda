/*
 * Robolectric tests for the auditee editor and the document browser, built on HomeAndListsJobTest
 * and the HomeAndListsDriver and FindingsAndActionsDriver helpers. The auditee tests reach a
 * details screen through the list row's popup, edit the name, custom fields, types, barcode and
 * position, save, and read the stored entities back by id. The document tests download the files
 * first, then browse folders by rows, search, breadcrumbs and back presses, and open each kind of
 * document, checking which screen or outside intent results. Private helpers keep the steps that
 * reach each screen in one place.
 */
package com.quaritra.compliance.androidv17.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.gui.activities.DisplayMapActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.OnlineDocumentActivity;
import com.quaritra.compliance.androidv17.gui.activities.ShowDocumentsActivity;
import com.quaritra.compliance.androidv17.gui.fragments.AuditeeDetailsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.AuditeesFragment;
import com.quaritra.compliance.androidv17.gui.fragments.DashboardTabsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.DocumentsFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static com.quaritra.compliance.androidv17.jobs.FindingsAndActionsDriver.withText;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.downloadDocuments;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.openFromDrawer;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.press;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.rowTexts;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.startNext;
import static com.quaritra.compliance.androidv17.jobs.HomeAndListsDriver.waitShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The auditees and the documents. */
@RunWith(RobolectricTestRunner.class)
public class AuditeeDocumentJobsTest extends HomeAndListsJobTest {
    /**
     * The ids of the auditees that openDetails expects in rows 0 and 1 of the list.
     */
    private static final String CRUSHER_ID = "a1000000-0000-4000-8000-000000000001";
    private static final String WAREHOUSE_ID = "a1000000-0000-4000-8000-000000000002";

    @Test
    public void anAuditeeIsEditedWithItsCustomFieldsPositionAndBarcode() {
        HomeActivity home = logIn("auditor");
        openDetails(home, 0);
        assertEquals("Crusher Plant", ((TextView) home.findViewById(R.id.auditee_name_value)).getText().toString());
        ((EditText) home.findViewById(R.id.auditee_name_value)).setText("Crusher Plant North");
        // customField finds the editor beside the label, so the label text must match the template
        // exactly.
        customField(home, "Supervisor").setText("Dana Lee");

        // The scan button opens a dialog tagged "barcode_dialog"; the negative button then
        // dismisses it, and the scan result is delivered straight to the activity.
        home.findViewById(R.id.barcode_scan_button).performClick();
        AppDriver.waitFor("the scanner", () -> home.getSupportFragmentManager().findFragmentByTag("barcode_dialog") != null);
        press(DialogInterface.BUTTON_NEGATIVE);
        Barcode scanned = new Barcode();
        scanned.displayValue = "NM-CR-0001";
        // The result carries request code 9867 and the Barcode under the "Barcode" extra; the
        // activity reads its displayValue into the barcode field.
        shadowOf(home).callOnActivityResult(9867, Activity.RESULT_OK, new Intent().putExtra("Barcode", scanned));
        assertEquals("NM-CR-0001", ((TextView) home.findViewById(R.id.barcode_value)).getText().toString());

        // The permission and a last known GPS fix are set before the GPS item is clicked, so the
        // map has a position to show.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-30.75);
        fix.setLongitude(121.47);
        fix.setAltitude(370);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(home).clickMenuItem(R.id.GPS);
        DisplayMapActivity map = startNext(DisplayMapActivity.class);
        // The title joins latitude, longitude and altitude; altitude 370 is printed as "370.0"
        // because it is a double.
        assertEquals("-30.75, 121.47, 370.0", map.getTitle().toString());
        // Finishing the map hands its result back to home before the save.
        HomeAndListsDriver.returnResult(map);

        shadowOf(home).clickMenuItem(R.id.saveAuditee);
        waitShown(home, AuditeesFragment.class);
        Auditee saved = AuditeeHelper.getInstance().queryForId(CRUSHER_ID);
        assertEquals("Crusher Plant North", saved.auditeeName);
        // The latitude is compared as a double with a tolerance of 1e-9.
        assertEquals(-30.75, saved.latitude, 1e-9);
        assertEquals("the scanned barcode is saved", "NM-CR-0001", saved.auditeeBarcode);
        // The first custom field stored for the auditee holds the text typed into the Supervisor
        // editor.
        assertEquals("Dana Lee", AuditeeCustomFieldHelper.getInstance().getByAuditee(CRUSHER_ID).get(0).auditeeCustomFieldValue);
    }

    @Test
    public void customFieldsFollowTheChosenTypesAndTheNameIsRequired() {
        HomeActivity home = logIn("auditor");
        // Row 1 opens the warehouse, which starts without the plant-only Shift field.
        openDetails(home, 1);
        ViewGroup fields = home.findViewById(R.id.auditee_details_layout);
        assertNotNull(withText(fields, "Supervisor"));
        assertNull("the shift is asked of plants only", withText(fields, "Shift"));
        home.findViewById(R.id.auditee_type_value).performClick();
        // Choosing the first type in the dialog and confirming adds a type whose fields include
        // Shift.
        shadowOf(AppDriver.alert()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(withText(fields, "Shift"));

        EditText name = home.findViewById(R.id.auditee_name_value);
        name.setText("");
        shadowOf(home).clickMenuItem(R.id.saveAuditee);
        // An empty name turns the name title red instead of saving.
        assertEquals(Color.RED, ((TextView) home.findViewById(R.id.auditee_name_title)).getCurrentTextColor());
        // The stored name is unchanged, so the blocked save wrote nothing.
        assertEquals("Central Warehouse", AuditeeHelper.getInstance().queryForId(WAREHOUSE_ID).auditeeName);
        name.setText("Central Warehouse");
        shadowOf(home).clickMenuItem(R.id.saveAuditee);
        waitShown(home, AuditeesFragment.class);
        // Two types are stored after the valid save, so the dialog pick was added to the auditee's
        // existing type rather than replacing it.
        assertEquals(2, AuditeeAuditeeTypeHelper.getInstance().getForAuditeeId(WAREHOUSE_ID).size());
    }

    @Test
    public void documentFoldersAreBrowsedByTheirCrumbsAndSearched() {
        HomeActivity home = logIn("auditor");
        openDocuments(home);
        ListView list = home.findViewById(R.id.documentsList);
        // The top level holds one folder and one link document.
        assertEquals(Arrays.asList("Safety", "Regulator website"), rowTexts(list));
        open(home, "Safety");
        assertEquals(Arrays.asList("Procedures", "Emergency response plan", "Inspection checklist", "Plant layout",
                "Site safety manual"), rowTexts(list));
        ((EditText) home.findViewById(R.id.etSearch)).setText("plan");
        // Searching "plan" keeps "Emergency response plan" and "Plant layout", so the match
        // ignores case and looks anywhere in the name.
        AppDriver.waitFor("the matching documents", () -> rowTexts(list).equals(Arrays.asList("Emergency response plan", "Plant layout")));
        ((EditText) home.findViewById(R.id.etSearch)).setText("");
        // Clearing the search restores all five entries of the folder.
        AppDriver.waitFor("the whole folder", () -> rowTexts(list).size() == 5);
        open(home, "Procedures");
        // The crumbs start with "Home" and add one " > name" row per folder opened.
        assertEquals(Arrays.asList("Home", " > Safety", " > Procedures"), rowTexts(home.findViewById(R.id.breadCrumbsContainer)));
        assertEquals(Arrays.asList("Lockout procedure"), rowTexts(list));

        // Back moves up one folder instead of leaving the documents screen.
        home.onBackPressed();
        AppDriver.waitFor("the parent folder", () -> rowTexts(list).size() == 5);
        assertEquals(Arrays.asList("Home", " > Safety"), rowTexts(home.findViewById(R.id.breadCrumbsContainer)));
        open(home, "Procedures");
        ((ViewGroup) home.findViewById(R.id.breadCrumbsContainer)).getChildAt(0).performClick();
        // Tapping the first crumb jumps straight to the top folders, skipping the levels in
        // between.
        AppDriver.waitFor("the top folders", () -> rowTexts(list).equals(Arrays.asList("Safety", "Regulator website")));
        home.onBackPressed();
        home.onBackPressed();
        // After these back presses the dashboard is shown again.
        waitShown(home, DashboardTabsFragment.class);
    }

    @Test
    public void eachKindOfDocumentOpensInItsViewer() throws Exception {
        HomeActivity home = logIn("auditor");
        openDocuments(home);
        open(home, "Regulator website");
        ShowDocumentsActivity link = startNext(ShowDocumentsActivity.class);
        // A link document loads its address in the viewer's web view.
        assertEquals("https://www.example.org/regulations", shadowOf((WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());
        HomeAndListsDriver.returnResult(link);

        open(home, "Safety");
        open(home, "Site safety manual");
        ShowDocumentsActivity pdf = startNext(ShowDocumentsActivity.class);
        // PdfRenderer, which the PDF viewer's stand-in draws with, has no native side under Robolectric.
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.pdfview).getVisibility());
        // The image view stays hidden while a PDF is shown.
        assertEquals(View.GONE, pdf.findViewById(R.id.imageview).getVisibility());
        HomeAndListsDriver.returnResult(pdf);

        open(home, "Plant layout");
        ShowDocumentsActivity image = startNext(ShowDocumentsActivity.class);
        // settle lets the image load before its bitmap width is checked.
        HomeAndListsDriver.settle();
        assertEquals(320, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.imageview)).getDrawable()).getBitmap().getWidth());
        HomeAndListsDriver.returnResult(image);

        open(home, "Emergency response plan");
        OnlineDocumentActivity online = startNext(OnlineDocumentActivity.class);
        // Online documents are loaded as data with the online documents directory as base URL, so
        // relative references resolve against the local files.
        assertEquals("file://" + StorageService.getInstance().getOnlineDocumentsDir(),
                shadowOf((WebView) online.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().baseUrl);
        HomeAndListsDriver.returnResult(online);

        // An outside activity is registered for ACTION_VIEW on any data type, so the intent for a
        // file type with no in-app viewer has a handler.
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.ViewActivity");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter views = new IntentFilter(Intent.ACTION_VIEW);
        views.addCategory(Intent.CATEGORY_DEFAULT);
        views.addDataType("*/*");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(viewer, views);
        open(home, "Inspection checklist");
        // The intent started from home for the comma-separated file.
        Intent shared = HomeAndListsDriver.started(home);
        assertEquals(Intent.ACTION_VIEW, shared.getAction());
        assertEquals("text/comma-separated-values", shared.getType());
        // The flags are exactly the read grant, so the outside viewer may read the URI and nothing
        // more.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, shared.getFlags());
        // The URI comes from the app's file provider, and its last segment is the file name of
        // document 6's local path.
        assertEquals("com.quaritra.compliance.androidv17.provider", shared.getData().getAuthority());
        assertEquals(new File(DocumentHelper.getInstance().queryForId(6L).getLocalPath()).getName(),
                shared.getData().getLastPathSegment());

        // The list is still inside Safety, so Procedures is found among its rows.
        open(home, "Procedures");
        open(home, "Lockout procedure");
        ShowDocumentsActivity text = startNext(ShowDocumentsActivity.class);
        // A text document is loaded in the web view by a URL ending in ".txt".
        assertTrue(shadowOf((WebView) text.findViewById(R.id.webview)).getLastLoadedUrl().endsWith(".txt"));
    }

    /** Downloads the documents' files, then opens the documents screen from the drawer. */
    private static void openDocuments(HomeActivity home) {
        // The files are downloaded before the screen opens, so the documents have local paths.
        downloadDocuments(home);
        openFromDrawer(home, HomeScreenItem.DOCUMENTS);
        waitShown(home, DocumentsFragment.class);
    }

    /** Taps the row of the documents list that shows the name. */
    private static void open(HomeActivity home, String name) {
        ListView list = home.findViewById(R.id.documentsList);
        // The row index is the first row whose text equals the name exactly.
        int row = rowTexts(list).indexOf(name);
        // performItemClick needs the row's view, position and id; the view is built fresh from the
        // adapter.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        // The always-true condition ends the wait at its first check.
        AppDriver.waitFor("idle", () -> true);
    }

    /** Opens the auditees list and, through the row's popup, the details of the auditee in row. */
    private static AuditeeDetailsFragment openDetails(HomeActivity home, int row) {
        openFromDrawer(home, HomeScreenItem.AUDITEES);
        waitShown(home, AuditeesFragment.class);
        ListView list = home.findViewById(R.id.auditeesList);
        // The wait ends once the adapter exists and holds both auditees, which the assertion below
        // needs.
        AppDriver.waitFor("the auditees", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Crusher Plant", "Central Warehouse"), rowTexts(list));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        // The popup header must repeat the tapped row's text, proving the popup belongs to that
        // row.
        assertEquals(rowTexts(list).get(row), ((TextView) popup.getContentView().findViewById(R.id.popupHeader)).getText().toString());
        popup.getContentView().findViewById(R.id.popupDetails).performClick();
        return waitShown(home, AuditeeDetailsFragment.class);
    }

    /** The editor of the custom field with the given label on the auditee details. */
    private static EditText customField(HomeActivity home, String label) {
        // The editor is the second child of the label's parent row.
        return (EditText) ((ViewGroup) withText(home.findViewById(R.id.auditee_details_layout), label).getParent()).getChildAt(1);
    }
}
