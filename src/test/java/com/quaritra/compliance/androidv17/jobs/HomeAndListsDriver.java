package com.quaritra.compliance.androidv17.jobs;

import android.app.ProgressDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.dialogs.DownloadDocumentsDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.DownloadingDialogFragment;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the home, dashboard and list jobs that several tests take: the drawer, the container, rows and results. */
final class HomeAndListsDriver {
    /** The home screen of the running test, kept so that it can go to the back and come to the front again. */
    private static ActivityController<HomeActivity> home;

    private HomeAndListsDriver() {
    }

    /** AppDriver.logIn, keeping hold of the home screen's lifecycle. */
    static HomeActivity logIn(StubServer server, String login, String password) {
        home = AppDriver.openHome(AppDriver.submitLogin(server, login, password));
        return home.get();
    }

    /** Recreates the home screen, as a rotation does, and answers the new one. */
    static HomeActivity rotate() {
        home.recreate();
        AppDriver.waitFor("idle", () -> true);
        return home.get();
    }

    /** The screen shown in the home screen's container. */
    static Fragment shown(FragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Waits until the container shows a screen of the given kind, and returns it. */
    static <T extends Fragment> T waitShown(FragmentActivity home, Class<T> type) {
        // a blocking progress dialog is still over it while the screen loads
        AppDriver.waitFor(type.getSimpleName(), () -> type.isInstance(shown(home)) && shown(home).isResumed()
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        return type.cast(shown(home));
    }

    /** The first text of each row of a list (as its adapter draws them) or of each child of a layout. */
    static List<String> rowTexts(ViewGroup list) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list instanceof ListView ? ((ListView) list).getAdapter() : null;
        int count = adapter != null ? adapter.getCount() : list.getChildCount();
        for (int i = 0; i < count; i++) {
            texts.add(firstText(adapter != null ? adapter.getView(i, null, list) : list.getChildAt(i)));
        }
        return texts;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = firstText(((ViewGroup) view).getChildAt(i));
            if (text != null && !text.isEmpty()) {
                return text;
            }
        }
        return null;
    }

    /** Taps the drawer row of the given entry. */
    static void openFromDrawer(HomeActivity home, HomeScreenItem item) {
        ListView drawer = home.findViewById(R.id.drawerListItems);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItem(i) == item.getContent()) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getAdapter().getItemId(i));
                AppDriver.waitFor("idle", () -> true);
                return;
            }
        }
        fail("no drawer row for " + item);
    }

    /** Taps the item with the given title in the menu shown last (a PopupMenu), as its menu view does. */
    static void tapMenuItem(String title) {
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                ReflectionHelpers.callInstanceMethod(menu, "performItemAction",
                        ClassParameter.from(MenuItem.class, menu.getItem(i)), ClassParameter.from(int.class, 0));
                AppDriver.waitFor("idle", () -> true);
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** Taps a button of the alert dialog showing on top and lets its handler run. */
    static void press(int which) {
        AppDriver.alert().getButton(which).performClick();
        AppDriver.waitFor("idle", () -> true);
    }

    /** Lets the main looper run what is due within the next half second (layout passes, posted work). */
    static void settle() {
        AppDriver.waitFor("idle", () -> true);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        AppDriver.waitFor("idle", () -> true);
    }

    /** Downloads the documents' files the way the app offers it: its download question, answered yes. */
    static void downloadDocuments(FragmentActivity home) {
        DownloadDocumentsDialog.show(home.getSupportFragmentManager(), home);
        press(DialogInterface.BUTTON_POSITIVE);
        AppDriver.waitFor("the downloaded documents", () -> home.getSupportFragmentManager().getFragments().stream()
                .noneMatch(fragment -> fragment instanceof DownloadingDialogFragment));
        settle();
    }

    /** The rows of the dashboard widget with the given title. */
    static RecyclerView widget(FragmentActivity home, String title) {
        ViewGroup widget = (ViewGroup) FindingsAndActionsDriver.withText(home.findViewById(R.id.dashboardContainer), title).getParent();
        return (RecyclerView) widget.getChildAt(1);
    }

    /** Picks the row showing text in the list dialog (FilterDialog) that the activity shows. */
    static void pick(FragmentActivity activity, String text) {
        AppDriver.waitFor("the list to pick from", () -> activity.getSupportFragmentManager().findFragmentByTag("filter") != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("filter")).getDialog() != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("filter");
        ListView list = listIn(dialog.getDialog().getWindow().getDecorView());
        List<String> rows = rowTexts(list);
        rows.replaceAll(String::trim);
        int position = rows.indexOf(text);
        assertTrue(text + " in " + rowTexts(list), position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppDriver.waitFor("idle", () -> true);
    }

    private static ListView listIn(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps row position of a RecyclerView once it has laid the row out. */
    static void tapRow(RecyclerView list, int position) {
        AppDriver.waitFor("row " + position, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppDriver.waitFor("idle", () -> true);
    }

    /** The intent that the activity started last, whatever it is for. */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    /** The intent of the activity that the given one started last, which must be of the given kind. */
    static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the activity that the home screen started last, as the system would: the home screen stops. */
    static <T extends Activity> T startNext(Class<T> type) {
        Intent intent = started(home.get(), type);
        home.pause().stop();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result the started activity finished with to the home screen, which comes to the front again. */
    static void returnResult(Activity started) {
        home.restart();
        shadowOf(home.get()).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        home.resume();
        AppDriver.waitFor("idle", () -> true);
    }
}
