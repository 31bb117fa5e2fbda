package com.quaritra.compliance.androidv17.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the finding, action, control, obligation, attachment and comment jobs: the drawer, started screens, list rows and pick lists. */
final class FindingsAndActionsDriver {
    private FindingsAndActionsDriver() {
    }

    /** The app may read the device's location, and the device's last fix is at the given point. */
    static void deviceAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Runs the main looper until it and the app's own worker threads have nothing left to do. */
    static void settle() {
        int[] quiet = {0};
        AppDriver.waitFor("the app's threads", () -> {
            shadowOf(getMainLooper()).idle();
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                String name = thread.getKey().getName();
                if ((name.startsWith("cmo-") || name.startsWith("AsyncTask")) && !Arrays.toString(thread.getValue()).contains("getTask")) {
                    quiet[0] = 0;
                    return false;
                }
            }
            // quiet for a few rounds in a row, so that a task handed on between threads is seen
            quiet[0] = shadowOf(getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
            return quiet[0] == 3;
        });
    }

    /** Logs in as the auditor (first company) and answers the home screen's controller. */
    static ActivityController<HomeActivity> logIn(StubServer server) {
        ActivityController<HomeActivity> home = AppDriver.openHome(AppDriver.submitLogin(server, "auditor", "auditor123"));
        settle();
        return home;
    }

    /** The activity comes back to the front once the screen it started is done. */
    static void back(ActivityController<? extends Activity> activity) {
        activity.pause().stop().restart().resume();
        settle();
    }

    /** Clicks the drawer row of the item and answers the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(HomeActivity home, HomeScreenItem item) {
        ListView drawer = home.findViewById(R.id.drawerListItems);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == item.getContent().nameResource) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getAdapter().getItemId(i));
                settle();
                return (T) home.getSupportFragmentManager().findFragmentById(R.id.container);
            }
        }
        throw new AssertionError("no drawer row for " + item);
    }

    /** Starts the activity the other one asked for last (it must be of the given class). */
    static <A extends Activity> A started(Activity from, Class<A> type) {
        AppDriver.waitFor(type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * The next screen an activity asked the host for, taken off the host's list of started
     * screens (and off its list of screens started for a result, where it is there too).
     */
    static Intent next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a started screen", intent);
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent.filterEquals(intent)) {
            shadowOf(from).getNextStartedActivityForResult();
        }
        return intent;
    }

    /**
     * Starts the activity the other one asked a result of, lets the step act on it, and hands
     * its result back to the asker.
     */
    static <A extends Activity> void forResult(Activity from, Class<A> type, Consumer<A> step) {
        Intent request = next(from);
        assertEquals(type.getName(), request.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, request).setup().get();
        settle();
        step.accept(activity);
        settle();
        shadowOf(from).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        settle();
    }

    /** Hands the result of a finished screen to the one that started it for a result. */
    static void result(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** Clicks the child of a list (a recycler view's row) that shows the given text. */
    static void clickChild(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                settle();
                return;
            }
        }
        fail("no row with " + text);
    }

    /** Clicks the first view under the root that shows the given text. */
    static void clickText(View root, String text) {
        View view = withText(root, text);
        assertNotNull("a view showing " + text, view);
        view.performClick();
        settle();
    }

    /** The first view of a type in the custom field row whose title is the given text. */
    static <T extends View> T field(Activity screen, String title, Class<T> type) {
        View label = withText(screen.getWindow().getDecorView(), title);
        assertNotNull("a custom field " + title, label);
        return first((View) label.getParent(), type);
    }

    /** The first view under root that shows the text, or null. */
    static TextView withText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row of a list (list view or pick dialog) whose text holds the given text. */
    static void clickRow(AdapterView<?> list, String text) {
        int i = position(list, text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle();
    }

    /** The view of the list row that shows the text. */
    static View row(AdapterView<?> list, String text) {
        return list.getAdapter().getView(position(list, text), null, list);
    }

    static int position(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        int found = indexOf(list, text);
        if (found >= 0) {
            return found;
        }
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append('[').append(text(adapter.getView(i, null, list))).append(']');
        }
        throw new AssertionError("no row with " + text + " in " + rows);
    }

    /** The position of the first row whose text holds the given text, or -1. */
    private static int indexOf(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** Clicks the row of the showing pick dialog whose text holds the given text. */
    static void pick(String text) {
        settle();
        AlertDialog dialog = AppDriver.alert();
        assertNotNull("a pick dialog", dialog);
        ListView list = dialog.getListView() != null ? dialog.getListView()
                : first(dialog.getWindow().getDecorView(), ListView.class);
        // a pick list may still be filtered on the platform's own filter thread, which settle does not see
        AppDriver.waitFor("the row with " + text, () -> indexOf(list, text) >= 0);
        clickRow(list, text);
    }

    /** Clicks the overflow button of the list row that shows the text and answers its menu. */
    static PopupMenu overflow(AdapterView<?> list, String text) {
        row(list, text).findViewById(R.id.overflowButton).performClick();
        settle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /** Clicks the overflow button of the question that shows the text and answers its menu. */
    static PopupMenu questionMenu(View root, String text) {
        ArrayList<View> buttons = new ArrayList<>();
        root.findViewsWithText(buttons, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view = buttons.isEmpty() ? null : buttons.get(buttons.size() - 1); view != null; view = (View) view.getParent()) {
            View button = view.findViewById(R.id.overflowButton);
            if (button != null) {
                button.performClick();
                settle();
                return ShadowPopupMenu.getLatestPopupMenu();
            }
        }
        throw new AssertionError("no question " + text);
    }

    /** Chooses the menu item with the given id, as the shown menu does on a tap. */
    static void choose(PopupMenu popup, int id) {
        choose(popup, String.valueOf(popup.getMenu().findItem(id).getTitle()));
    }

    /** Chooses the menu item with the given title, as the shown menu does on a tap. */
    static void choose(PopupMenu popup, String title) {
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (title.equals(String.valueOf(item.getTitle()))) {
                try {
                    item.getClass().getMethod("invoke").invoke(item);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                settle();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** Clicks a button of the showing alert dialog. */
    static void button(int which) {
        Dialog top = top();
        (top instanceof AlertDialog ? ((AlertDialog) top).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) top).getButton(which)).performClick();
        settle();
    }

    /** The dialog showing on top, progress dialogs aside. */
    static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        throw new AssertionError("no dialog showing");
    }

    /** Selects the spinner row whose text holds the given text. */
    static void select(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (text(spinner.getAdapter().getView(i, null, spinner)).contains(text)) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        fail("no spinner row with " + text);
    }

    /** The first view of a type under a root, depth first. */
    @SuppressWarnings("unchecked")
    static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All text shown under a view. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append(' ');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
