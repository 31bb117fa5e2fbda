package com.quaritra.compliance.androidv17.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.adapters.DashboardTabsPagerAdapter;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.robolectric.shadows.ShadowDialog;

/** Drives the drawer, the sync screen, the dialogs a sync shows and the settings screen. */
final class SyncScreenDriver {
    private SyncScreenDriver() {
    }

    /**
     * Before each test: the dashboard page kept in a static field by an earlier test's home
     * screen is dropped, as a new process would start without it.
     */
    static void setUp() {
        DashboardTabsPagerAdapter.dashboardFragment = null;
    }

    /** After each test: drops it again, for the tests that follow. */
    static void tearDown() {
        DashboardTabsPagerAdapter.dashboardFragment = null;
    }

    /** Clicks the drawer row of the item. */
    static void openFromDrawer(Activity home, HomeScreenItem item) {
        ListView list = home.findViewById(R.id.drawerListItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item.getContent()) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                AppDriver.waitFor("the drawer's screen", () -> true);
                return;
            }
        }
        throw new AssertionError("no drawer row " + item);
    }

    /** The screen shown in the home screen's container. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(FragmentActivity home) {
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks a button of the alert on top, then idles. */
    static void answer(int button) {
        AlertDialog alert = AppDriver.alert();
        if (alert == null) {
            throw new AssertionError("no alert showing");
        }
        alert.getButton(button).performClick();
        AppDriver.waitFor("idle", () -> true);
    }

    /** Clicks a sync button and confirms the notice the sync screen shows before syncing. */
    static void startSync(Activity home, int button) {
        home.findViewById(button).performClick();
        AppDriver.waitFor("idle", () -> true);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitForProgress();
    }

    /** Waits until no progress dialog shows: the sync or download behind it has ended. */
    static void waitForProgress() {
        AppDriver.waitFor("the end of the work behind the progress dialog", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    static String message(AlertDialog alert) {
        CharSequence message = org.robolectric.Shadows.shadowOf(alert).getMessage();
        return message == null ? null : message.toString();
    }

    /** Scrolls the preference screen to the preference and clicks its row. */
    static void clickPreference(PreferenceFragmentCompat screen, String key) {
        RecyclerView list = screen.getListView();
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.waitFor("idle", () -> true);
    }

    /** The dialog of a preference opened by clicking it (its text or list). */
    static androidx.appcompat.app.AlertDialog preferenceDialog(PreferenceFragmentCompat screen) {
        DialogFragment dialog = (DialogFragment) screen.getParentFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        return (androidx.appcompat.app.AlertDialog) dialog.getDialog();
    }
}
