package com.quaritra.compliance.androidv17.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.vision.barcode.Barcode;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeAuditeeTypeHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeCustomFieldHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.gui.activities.DisplayMapActivity;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.fragments.AuditeeDetailsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.AuditeesFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubserver.StubServer;

import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.openFromDrawer;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.press;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.rowTexts;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.startNext;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.waitShown;
import static com.quaritra.compliance.androidv17.jobs.Issue9Driver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9, jobs 5 and 6: the auditees and the documents. */
@RunWith(RobolectricTestRunner.class)
public class AuditeeDocumentJobsTest {
    private static final String CRUSHER_ID = "a1000000-0000-4000-8000-000000000001";
    private static final String WAREHOUSE_ID = "a1000000-0000-4000-8000-000000000002";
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
    public void anAuditeeIsEditedWithItsCustomFieldsPositionAndBarcode() {
        HomeActivity home = Issue9Driver.logIn(server, "auditor", "auditor123");
        openDetails(home, 0);
        assertEquals("Crusher Plant", ((TextView) home.findViewById(R.id.auditee_name_value)).getText().toString());
        ((EditText) home.findViewById(R.id.auditee_name_value)).setText("Crusher Plant North");
        customField(home, "Supervisor").setText("Dana Lee");

        home.findViewById(R.id.barcode_scan_button).performClick();
        AppDriver.waitFor("the scanner", () -> home.getSupportFragmentManager().findFragmentByTag("barcode_dialog") != null);
        press(DialogInterface.BUTTON_NEGATIVE);
        Barcode scanned = new Barcode();
        scanned.displayValue = "NM-CR-0001";
        shadowOf(home).callOnActivityResult(9867, Activity.RESULT_OK, new Intent().putExtra("Barcode", scanned));
        assertEquals("NM-CR-0001", ((TextView) home.findViewById(R.id.barcode_value)).getText().toString());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-30.75);
        fix.setLongitude(121.47);
        fix.setAltitude(370);
        shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        shadowOf(home).clickMenuItem(R.id.GPS);
        DisplayMapActivity map = startNext(DisplayMapActivity.class);
        assertEquals("-30.75, 121.47, 370.0", map.getTitle().toString());
        Issue9Driver.returnResult(map);

        shadowOf(home).clickMenuItem(R.id.saveAuditee);
        waitShown(home, AuditeesFragment.class);
        Auditee saved = AuditeeHelper.getInstance().queryForId(CRUSHER_ID);
        assertEquals("Crusher Plant North", saved.auditeeName);
        assertEquals(-30.75, saved.latitude, 1e-9);
        assertEquals("Dana Lee", AuditeeCustomFieldHelper.getInstance().getByAuditee(CRUSHER_ID).get(0).auditeeCustomFieldValue);
    }

    @Test
    public void customFieldsFollowTheChosenTypesAndTheNameIsRequired() {
        HomeActivity home = Issue9Driver.logIn(server, "auditor", "auditor123");
        openDetails(home, 1);
        ViewGroup fields = home.findViewById(R.id.auditee_details_layout);
        assertNotNull(withText(fields, "Supervisor"));
        assertNull("the shift is asked of plants only", withText(fields, "Shift"));
        home.findViewById(R.id.auditee_type_value).performClick();
        shadowOf(AppDriver.alert()).clickOnItem(0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNotNull(withText(fields, "Shift"));

        EditText name = home.findViewById(R.id.auditee_name_value);
        name.setText("");
        shadowOf(home).clickMenuItem(R.id.saveAuditee);
        assertEquals(Color.RED, ((TextView) home.findViewById(R.id.auditee_name_title)).getCurrentTextColor());
        assertEquals("Central Warehouse", AuditeeHelper.getInstance().queryForId(WAREHOUSE_ID).auditeeName);
        name.setText("Central Warehouse");
        shadowOf(home).clickMenuItem(R.id.saveAuditee);
        waitShown(home, AuditeesFragment.class);
        assertEquals(2, AuditeeAuditeeTypeHelper.getInstance().getForAuditeeId(WAREHOUSE_ID).size());
    }

    /** Opens the auditees list and, through the row's popup, the details of the auditee in row. */
    private static AuditeeDetailsFragment openDetails(HomeActivity home, int row) {
        openFromDrawer(home, HomeScreenItem.AUDITEES);
        waitShown(home, AuditeesFragment.class);
        ListView list = home.findViewById(R.id.auditeesList);
        AppDriver.waitFor("the auditees", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Crusher Plant", "Central Warehouse"), rowTexts(list));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        PopupWindow popup = shadowOf(home.getApplication()).getLatestPopupWindow();
        assertEquals(rowTexts(list).get(row), ((TextView) popup.getContentView().findViewById(R.id.popupHeader)).getText().toString());
        popup.getContentView().findViewById(R.id.popupDetails).performClick();
        return waitShown(home, AuditeeDetailsFragment.class);
    }

    /** The editor of the custom field with the given label on the auditee details. */
    private static EditText customField(HomeActivity home, String label) {
        return (EditText) ((ViewGroup) withText(home.findViewById(R.id.auditee_details_layout), label).getParent()).getChildAt(1);
    }
}
