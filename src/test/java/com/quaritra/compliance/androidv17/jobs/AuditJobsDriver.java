package com.quaritra.compliance.androidv17.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.activities.NewAuditActivity;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswer;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.androidv17.gui.fragments.AuditsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.androidv17.gui.fragments.SectionFragment;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.gui.adapters.NavigationItemsAdapter;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Steps through the audit screens, shared by the audit job tests. */
final class AuditJobsDriver {
    private AuditJobsDriver() {
    }

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Opens the audits list from the navigation drawer and waits for its list. */
    static AuditsFragment openAudits(HomeActivity home) {
        ListView drawer = home.findViewById(R.id.drawerListItems);
        int row = ((NavigationItemsAdapter) drawer.getAdapter()).drawerItems.indexOf(HomeScreenItem.AUDITS.getContent());
        drawer.performItemClick(drawer.getChildAt(row), row, row);
        AppDriver.waitFor("the audits list", () -> shown(home) instanceof AuditsFragment
                && ((ListView) shown(home).getView().findViewById(R.id.expandableList)).isEnabled());
        return (AuditsFragment) shown(home);
    }

    /** Clicks the list's "new" item and starts the new-audit screen it asks for, waiting for its form. */
    static NewAuditActivity startNewAudit(HomeActivity home) {
        shadowOf(home).clickMenuItem(R.id.newAction);
        Intent intent = shadowOf(home).getNextStartedActivity();
        NewAuditActivity activity = start(NewAuditActivity.class, intent);
        AppDriver.waitFor("the new audit form", () -> !LoadingProgressDialog.getInstance().isLoaderShowing());
        return activity;
    }

    /** Whether a view or one of its children shows the text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clicks the row showing the text in the list of the alert dialog on top. */
    static void pick(String text) {
        AppDriver.waitFor("a list dialog", () -> AppDriver.alert() != null);
        AlertDialog dialog = AppDriver.alert();
        ListView list = FindingsAndActionsDriver.first(dialog.getWindow().getDecorView(), ListView.class);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (shows(row, text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                AppDriver.waitFor("idle", () -> true);
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** The row of a form (a horizontal LinearLayout) whose first child shows the title. */
    static ViewGroup row(View root, String title) {
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            if (group.getChildCount() > 1 && group.getChildAt(0) instanceof TextView
                    && ((TextView) group.getChildAt(0)).getText().toString().replace("*", "").equals(title)) {
                return group;
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                ViewGroup found = row(group.getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Sets the date picker dialog on top to the date and confirms it. */
    static void pickDate(int year, int month, int day) {
        AppDriver.waitFor("a date picker", () -> AppDriver.alert() instanceof DatePickerDialog);
        DatePickerDialog dialog = (DatePickerDialog) AppDriver.alert();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("idle", () -> true);
    }

    /** Sets the time picker dialog on top to the time and confirms it. */
    static void pickTime(int hour, int minute) {
        AppDriver.waitFor("a time picker", () -> AppDriver.alert() instanceof TimePickerDialog);
        TimePickerDialog dialog = (TimePickerDialog) AppDriver.alert();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.waitFor("idle", () -> true);
    }

    /** Clicks a button of the alert dialog on top. */
    static void button(int which) {
        AppDriver.waitFor("a dialog's buttons", () -> AppDriver.alert() != null);
        AppDriver.alert().getButton(which).performClick();
        AppDriver.waitFor("idle", () -> true);
    }

    /** Every view of a type under a root, depth first. */
    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The text view of an activity showing exactly the text. */
    static TextView cellShowing(Activity activity, String text) {
        for (TextView view : all(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.getText().toString().equals(text)) {
                return view;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** A date as "yyyy-MM-dd HH:mm" in UTC, the seeded users' time zone. */
    static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /** Lays a window's views out at the screen's size, as a device does before drawing, then idles. */
    static void layout(View root) {
        View top = root.getRootView();
        top.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        top.layout(0, 0, 1080, 1920);
        AppDriver.waitFor("idle", () -> true);
    }

    /** Ticks the check box of the row showing the text in the list of the alert dialog on top. */
    static void check(String text) {
        ListView list = FindingsAndActionsDriver.first(dialog().getWindow().getDecorView(), ListView.class);
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                FindingsAndActionsDriver.first(list.getChildAt(i), android.widget.CheckBox.class).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Opens an audit of the list by its name and waits for its first section. */
    static PerformAuditFragment openAudit(HomeActivity home, String name) {
        ExpandableListView list = home.findViewById(R.id.expandableList);
        int row = position(list, name);
        if (row < 0) {
            throw new AssertionError("the list shows no audit " + name);
        }
        list.performItemClick(null, row, list.getItemIdAtPosition(row));
        return waitForAudit(home);
    }

    /** The list position of an audit of the audits list, or -1. */
    static int position(ExpandableListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Audit && ((Audit) item).auditName.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the perform screen to show its sections. */
    static PerformAuditFragment waitForAudit(HomeActivity home) {
        AppDriver.waitFor("the audit's sections", () -> shown(home) instanceof PerformAuditFragment
                && ((ViewPager) home.findViewById(R.id.sectionsViewPager)).getAdapter() != null
                && home.findViewById(R.id.navigation).getVisibility() == View.VISIBLE);
        return (PerformAuditFragment) shown(home);
    }

    /** The question list of the section page showing, laid out whole. */
    static ListView questions(HomeActivity home) {
        ViewPager pager = home.findViewById(R.id.sectionsViewPager);
        SectionFragment page = (SectionFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        AppDriver.waitFor("the section's questions", () -> page.getSectionListView() != null
                && page.getSectionListView().getChildCount() == page.getSectionListView().getCount());
        return page.getSectionListView();
    }

    /** The question row whose text contains the text, of the section showing. */
    static ViewGroup question(HomeActivity home, String text) {
        ListView list = questions(home);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.questionText);
            if (title.getText().toString().contains(text)) {
                return (ViewGroup) list.getChildAt(i);
            }
        }
        throw new AssertionError("the section shows no question " + text);
    }

    /** The answer views of a question of the section showing. */
    static ViewGroup answers(HomeActivity home, String question) {
        return (ViewGroup) question(home, question).getChildAt(1);
    }

    /** The index-th view of a type under a root. */
    static <T extends View> T nth(View root, Class<T> type, int index) {
        return all(root, type).get(index);
    }

    /** Types into a text field the way a user does: focus, text, then focus moves on. */
    static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        AppDriver.waitFor("idle", () -> true);
    }

    /** Clicks the section navigation's next button and waits for the page to settle. */
    static void next(HomeActivity home) {
        home.findViewById(R.id.next).performClick();
        AppDriver.waitFor("idle", () -> true);
    }

    /** The title of the section showing. */
    static String section(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.qSectionName)).getText().toString();
    }

    /** Draws a stroke on a view with the finger, down to up. */
    static void sign(View pad) {
        long now = SystemClock.uptimeMillis();
        float x = pad.getWidth() / 2f;
        float y = pad.getHeight() / 2f;
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 20, y + 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 20, y + 10, 0));
    }

    /**
     * Waits, without running the screen, until the app's background thread has written the whole
     * PNG (its IEND chunk), then idles: the host's image decoder fails on a half-written file.
     */
    static void awaitPng(File file) {
        long end = System.currentTimeMillis() + 30_000;
        while (!endsWithIend(file)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no PNG at " + file);
            }
            SystemClock.sleep(20);
        }
        AppDriver.waitFor("idle", () -> true);
    }

    private static boolean endsWithIend(File file) {
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(file.toPath());
            return bytes.length > 12 && new String(bytes, bytes.length - 8, 4, java.nio.charset.StandardCharsets.ISO_8859_1).equals("IEND");
        } catch (java.io.IOException notYet) {
            return false;
        }
    }

    /** The stored values of the audit's answers to the template answers, in order. */
    static List<String> values(PerformAuditFragment perform, long... answerIds) {
        return values(perform.getAuditBundle().getAudit().auditId, answerIds);
    }

    /** The stored values of an audit's answers to the template answers, in order. */
    static List<String> values(String auditId, long... answerIds) {
        List<AuditAnswer> stored = AuditAnswerHelper.getInstance().getByAudit(auditId);
        List<String> out = new ArrayList<>();
        for (long id : answerIds) {
            String value = null;
            for (AuditAnswer answer : stored) {
                value = answer.answerId == id ? answer.getAnswerValue() : value;
            }
            out.add(value);
        }
        return out;
    }

    /** The answer of the audit showing to a template answer, as the perform screen holds it. */
    static com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper wrapper(PerformAuditFragment perform, long answerId) {
        for (com.quaritra.compliance.androidv17.database.entities.AuditQSection section : perform.getAuditBundle().getAuditSectionsList()) {
            for (com.quaritra.compliance.androidv17.database.entities.AuditQuestion question : perform.getAuditBundle().getQuestions(section)) {
                for (com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper answer : question.answers) {
                    if (answer.answerId == answerId) {
                        return answer;
                    }
                }
            }
        }
        throw new AssertionError("no answer " + answerId);
    }

    /** The dialog on top of any kind, progress dialogs aside. */
    static Dialog dialog() {
        AppDriver.waitFor("a dialog", () -> top() != null);
        return top();
    }

    private static Dialog top() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Taps the row of a recycler view that shows the text, once its rows are there. */
    static void tap(RecyclerView list, String text) {
        AppDriver.waitFor("the row " + text, () -> {
            layout(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return true;
                }
            }
            return false;
        });
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (shows(row, text)) {
                long now = SystemClock.uptimeMillis();
                float x = row.getLeft() + row.getWidth() / 2f;
                float y = row.getTop() + row.getHeight() / 2f;
                list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
                AppDriver.waitFor("idle", () -> true);
                return;
            }
        }
    }

    /** Opens a question's overflow menu and clicks its item. */
    static void questionMenu(HomeActivity home, String question, int item) {
        question(home, question).findViewById(R.id.overflowButton).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        AppDriver.waitFor("idle", () -> true);
    }

    /** Starts the activity the given one asked for, as the system would. */
    static <T extends Activity> T started(Activity from, Class<T> type) {
        return start(type, shadowOf(from).getNextStartedActivity());
    }

    private static final List<ActivityController<?>> RUNNING = new ArrayList<>();

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        RUNNING.add(controller);
        return controller.get();
    }

    /** Turns the screen: the started activity is rebuilt from its saved state, and the new one is answered. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T rotate(T activity) {
        for (ActivityController<?> controller : RUNNING) {
            if (controller.get() == activity) {
                controller.recreate();
                FindingsAndActionsDriver.settle();
                return (T) controller.get();
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    /** Logs in as AppDriver.logIn does, keeping the home screen so that finish() can close it. */
    static HomeActivity logIn(StubServer server, String login, String password) {
        ActivityController<HomeActivity> home = AppDriver.openHome(AppDriver.submitLogin(server, login, password));
        RUNNING.add(home);
        return home.get();
    }

    /**
     * Destroys the screens a test started, so that none of them acts in the next test. The
     * fragments are popped first, as Back does.
     */
    static void finish() {
        // the screens' background work ends first, while they are still there to take its results,
        // including work that the main looper's last messages start (an opened audit's loading)
        FindingsAndActionsDriver.settle();
        for (int i = RUNNING.size() - 1; i >= 0; i--) {
            Activity activity = RUNNING.get(i).get();
            if (activity instanceof FragmentActivity && !activity.isDestroyed()) {
                ((FragmentActivity) activity).getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            if (!activity.isDestroyed()) {
                RUNNING.get(i).pause().stop().destroy();
            }
        }
        RUNNING.clear();
    }

    /** Clicks the child row showing the text in an expandable list of the screen, once it shows. */
    static void pickChild(ExpandableListView list, String text) {
        AppDriver.waitFor("the row " + text, () -> {
            for (int i = 0; i < list.getCount(); i++) {
                if (ExpandableListView.getPackedPositionType(list.getExpandableListPosition(i)) == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                        && shows(list.getAdapter().getView(i, null, list), text)) {
                    list.performItemClick(null, i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
            return false;
        });
        AppDriver.waitFor("idle", () -> true);
    }

    /** Ticks the check box of the row showing the text in a list (built by its adapter). */
    static void tick(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                FindingsAndActionsDriver.first(row, android.widget.CheckBox.class).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Answers the mandatory first question and jumps to the close-out section through the section list. */
    static void closeOut(HomeActivity home) {
        nth(answers(home, "clean and tidy"), android.widget.RadioButton.class, 0).performClick();
        shadowOf(home).clickMenuItem(R.id.info);
        ListView sections = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.sections);
        sections.performItemClick(null, 7, 7);
        AppDriver.waitFor("idle", () -> true);
    }
}
