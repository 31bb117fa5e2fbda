/*
 * Hosts the main screen after login: a navigation drawer beside one fragment container whose
 * content is swapped on drawer picks, back presses and activity results. The fragment shown in the
 * container decides how back and the home button behave, and every back-stack change moves the
 * drawer highlight to match it. An audit is guarded by isAnswerValueChanged, which is set from an
 * event-bus subscription and from attachment results; while it is true, leaving an unfinished
 * audit first goes through SaveAuditDialog. Logout either ends an OAuth session through AppAuth
 * and then clears local auth state and the database, or returns to LoginActivity. A local
 * broadcast about auto sync leads to a confirmation screen whose result starts a sync.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.accounts.AccountProvider;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.ModuleAccessibility;
import com.quaritra.compliance.androidv17.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.androidv17.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.androidv17.gui.MediaHandler;
import com.quaritra.compliance.androidv17.gui.adapters.NavigationItemsAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.SaveAuditDialog;
import com.quaritra.compliance.androidv17.gui.fragments.ActionsFragment;
import com.quaritra.compliance.androidv17.gui.fragments.AuditeeDetailsFragment;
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
import com.quaritra.compliance.androidv17.gui.fragments.RemarkFragment;
import com.quaritra.compliance.androidv17.gui.fragments.SyncFragment;
import com.quaritra.compliance.androidv17.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.HomeScreenItem;
import com.quaritra.compliance.androidv17.interfaces.OnActionPickedListener;
import com.quaritra.compliance.androidv17.interfaces.OnDocumentPickedListener;
import com.quaritra.compliance.androidv17.interfaces.OnFindingPickedListener;
import com.quaritra.compliance.androidv17.interfaces.OnObligationPickedListener;
import com.quaritra.compliance.androidv17.oAuthCore.AuthStateManager;
import com.quaritra.compliance.androidv17.oAuthCore.Configuration;
import com.quaritra.compliance.androidv17.oAuthCore.OauthLoginActivity;
import com.quaritra.compliance.androidv17.sync.SyncStatus;
import com.quaritra.compliance.androidv17.sync.SyncType;
import com.quaritra.compliance.androidv17.utils.App;
import com.quaritra.compliance.androidv17.utils.AppSharedPreferences;
import com.quaritra.compliance.androidv17.utils.CompetenceTableManager;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;

import timber.log.Timber;

public class HomeActivity extends FragmentActivity
    implements FragmentManager.OnBackStackChangedListener, AdapterView.OnItemClickListener, ActivityWithConfirmedExit, ITaskLoaderListener {
    /**
     * Request code for the AppAuth end-session intent; onActivityResult matches it and signs out
     * locally whatever result code comes back.
     */
    private static final int END_SESSION_REQUEST_CODE = 911;

    private DrawerLayout drawerLayout;
    private ListView drawerListItems;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Replaced as a whole by refreshLeftDrawer, so onBackStackChanged and onItemClick always read
     * drawerItems from whichever adapter is current.
     */
    NavigationItemsAdapter navigationItemsAdapter;

    public static final String TAG = HomeActivity.class.getSimpleName();

    /**
     * Static list of sync IDs approved on the auto-sync confirmation screen; onCreate resets it to
     * a new empty list, and it is appended to in onActivityResult.
     */
    public static ArrayList<Integer> arrayListSyncID = null;


    private EventBus eventBus;
    /**
     * Name resource of the last drawer item tapped, stored so that onItemClickConfirmed, which
     * takes no arguments, can act on it whether it runs at once or after the save dialog.
     */
    private int clickedItem;
    /**
     * True while the open audit has unsaved answer or attachment changes; it decides whether back,
     * home and drawer navigation show SaveAuditDialog first.
     */
    boolean isAnswerValueChanged = false;
    private CompetenceTableManager competenceTableManager;

    /**
     * Set from outside; the on*Picked methods below forward picks to these listeners and drop them
     * silently while a listener is null.
     */
    public OnActionPickedListener actionPickedListener;
    public OnFindingPickedListener findingPickedListener;
    public OnObligationPickedListener obligationPickedListener;
    public OnDocumentPickedListener documentPickedListener;


    private MediaHandler mediaHandler;
    /**
     * Created only in endSession and disposed in onDestroy when present.
     */
    private AuthorizationService mAuthService;
    private AuthStateManager mStateManager;
    private Configuration mConfiguration;

    /**
     * Calls getLoggedInUser three times, once per field, and logs the user id and name at info
     * level.
     */
    private static void logUserInfo() {
        long userId = CmoApplication.getInstance().getLoggedInUser().userId;
        String firstName = CmoApplication.getInstance().getLoggedInUser().firstName;
        String lastName = CmoApplication.getInstance().getLoggedInUser().lastName;
        Timber.i("Logged in as [%s:%s %s]", userId, firstName, lastName);
    }

    /**
     * Logs the current user before launching, so a logged-in user must already be set when this is
     * called.
     */
    public static void startActivity(Context context) {
        logUserInfo();
        context.startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * Popping the first entry with POP_BACK_STACK_INCLUSIVE removes every entry. With stack [A, B,
     * C], A and everything above it go, and the container goes back to what it held before the
     * first back-stack transaction. An empty stack is left as it is.
     */
    public static void popBackStackToHomeFragment(FragmentManager fragmentManager) {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(backStackEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Sets up the drawer and its toggle, shows the dashboard tabs or the home fragment depending
     * on module access, and registers for auto-sync broadcasts. If the last full sync failed, the
     * back stack is cleared and SyncFragment replaces the first fragment at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mediaHandler = new MediaHandler(this);


        navigationItemsAdapter = new NavigationItemsAdapter(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        drawerListItems = findViewById(R.id.drawerListItems);
        drawerListItems.setAdapter(navigationItemsAdapter);
        // Checks the first drawer row at startup; onBackStackChanged corrects it later.
        drawerListItems.setItemChecked(0, true);
        drawerListItems.setOnItemClickListener(this);

        ImageView drawer = findViewById(android.R.id.home);
        drawer.setPadding(10, 0, 7, 0);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
            R.string.homeScreenOpenDrawer,
            R.string.homeScreenOpenDrawer);
        drawerLayout.addDrawerListener(drawerToggle);


        eventBus = CmoApplication.getInstance().getEventBus();
        ModuleAccessibility moduleAccessibility = ModuleAccessibilityHelper.getInstance().get();

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Registered before the first fragment is placed so that its transactions already update
        // the drawer highlight.
        fragmentManager.addOnBackStackChangedListener(this);
        if (moduleAccessibility.isShowDashboardsTab) {
            DashboardTabsFragment.replaceFragment(fragmentManager, R.id.container);
        } else {
            HomeFragment.replaceWithFragment(fragmentManager, R.id.container);
        }
        Activities.showHome(this);

        // The receiver listens only for the local action autoSyncBroadCastAlert and is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
            new IntentFilter("autoSyncBroadCastAlert"));
        // Reset on every creation, so sync IDs approved before a recreation are lost.
        arrayListSyncID = new ArrayList<>();


        // When this check is true, the SyncFragment transaction runs after the dashboard or home
        // transaction above, so SyncFragment is what shows.
        if (ApplicationSettings.getInstance(CmoApplication.getInstance()).getLastSyncStatus(SyncType.FULL) == SyncStatus.FAILURE) {
            popBackStackToHomeFragment(fragmentManager);
            SyncFragment.replaceWithFragment(fragmentManager, R.id.container);
        }
    }

    /**
     * Registration happens here, and unregistration in onDestroy, so the isAnswerValueChange
     * subscription stays live while the activity is stopped but not destroyed.
     */
    @Override
    protected void onStart() {
        super.onStart();
        eventBus.register(this);
    }

    /**
     * Resyncs the drawer highlight, since the fragment may have changed while the activity was not
     * visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        onBackStackChanged();
    }

    /**
     * Syncing after creation, once state is restored, lets the toggle icon reflect whether the
     * drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Undoes each registration made in onCreate and onStart, and releases the AppAuth service if
     * endSession created one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventBus.unregister(this);
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        if (mAuthService != null) {
            mAuthService.dispose();
        }
    }

    /**
     * Loader callback: only String results are logged; other results and null are ignored.
     */
    @Override
    public void onLoadFinished(Object result) {
        if (result != null && result instanceof String) {
            Timber.d("task result: " + result);
        }
    }

    @Override
    public void onCancelLoad() {
        Timber.d("task canceled");
    }

    /**
     * The home/up button acts as back for an audit, a dashboard or a remark fragment; for other
     * fragments, or for other menu items, the drawer toggle gets the event first and the
     * superclass gets it if the toggle did not consume it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Activate the navigation drawer toggle
        if (item.getItemId() == android.R.id.home) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.container);

            // Same rule as onBackPressed: unsaved changes in an audit that is not completed open
            // the save dialog with FromWhere.BACK instead of leaving. A completed audit, or one
            // with no changes, is left directly.
            if (fragment instanceof PerformAuditFragment) {
                AuditBundle auditBundle = ((PerformAuditFragment) fragment).getAuditBundle();


                if (isAnswerValueChanged) {
                    if (!auditBundle.getAudit().isCompleted()) {
                        new SaveAuditDialog().show(getSupportFragmentManager(), HomeActivity.this, SaveAuditDialog.FromWhere.BACK, auditBundle);
                    } else {
                        drawerToggle.syncState();
                        super.onBackPressed();
                    }
                } else {
                    drawerToggle.syncState();
                    super.onBackPressed();
                }

                return true;
            } else if (fragment instanceof DashboardFragment) {
                drawerToggle.syncState();
                super.onBackPressed();
                return true;
            } else if (fragment instanceof RemarkFragment) {
                // The keyboard is hidden before popping, so it does not stay open after the remark
                // editor goes away.
                hideKeyboard();
                super.onBackPressed();
                return true;
            }

            return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
        }

        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * hideSoftInputFromWindow needs a window token; when nothing has focus, a new View is used so
     * there is a view to ask for its token.
     */
    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = getCurrentFocus();

        if (view == null) {
            view = new View(this);
        }
        // requireNonNull throws NullPointerException if the input method service is unavailable.
        Objects.requireNonNull(inputManager).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Runs once leaving has been confirmed. Posting false clears isAnswerValueChanged through this
     * activity's own subscription while it is registered, so the next back press is not asked to
     * save again.
     */
    @Override
    public void onBackPressedConfirmed() {
        eventBus.post(new IsAnswerValueChangedEvent(false));
        drawerToggle.syncState();
        super.onBackPressed();

    }

    /**
     * Chooses the back behaviour from the fragment currently in the container; the branches are
     * checked in order, and the first match wins.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);

        if (fragment instanceof PerformAuditFragment) {
            AuditBundle auditBundle = ((PerformAuditFragment) fragment).getAuditBundle();

            if (isAnswerValueChanged) {
                if (!auditBundle.getAudit().isCompleted()) {
                    new SaveAuditDialog().show(getSupportFragmentManager(), HomeActivity.this, SaveAuditDialog.FromWhere.BACK, auditBundle);
                } else {
                    drawerToggle.syncState();
                    super.onBackPressed();
                }
            } else {
                drawerToggle.syncState();
                super.onBackPressed();
            }
        } else if (fragment instanceof DashboardFragment) {
            drawerToggle.syncState();
            super.onBackPressed();
        } else if (fragment instanceof AuditsFragment) {
            // Clears the shared search string when leaving the audits list, so a later visit does
            // not restore the old filter.
            Constants.SEARCHED_STRING_EVENT = "";

            // DocumentsFragment handles back itself, and super is not called for it, so the
            // fragment decides whether to navigate up inside documents or leave.
            super.onBackPressed();
        } else if (fragment instanceof DocumentsFragment) {

            ((DocumentsFragment) fragment).onBackPressed();

        } else if (fragment instanceof SyncFragment) {
            ((SyncFragment) fragment).releaseWakeLock();
            // The wake lock is released before popping, so it is not held by a fragment that is no
            // longer shown.
            super.onBackPressed();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Any other fragment pops normally while the back stack has entries. With an empty
            // stack, an exit confirmation is shown instead of closing.
            super.onBackPressed();
        } else {
            // Not cancelable, so only Yes or No closes it. Yes finishes every activity in this
            // task with finishAffinity and then opens the device home screen in a new task.
            new AlertDialog.Builder(this, R.style.MyDialogTheme)
                    .setMessage("Are you sure you want to exit CMO?")
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.commonYes), (dialogInterface, i) -> {


                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        finishAffinity();
                        startActivity(startMain);
                    })
                    .setNegativeButton(getResources().getString(R.string.no), null)
                    .show();
        }
    }


    /**
     * Maps the fragment in the container to its drawer entry and checks that row. An unlisted
     * fragment, for example a detail screen, keeps the default 0, which checks the first row;
     * indexOf gives -1 when the item is absent from the adapter's drawerItems.
     */
    @Override
    public void onBackStackChanged() {
        int drawerSelectedItemPosition = 0;
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment backstackFragment = fragmentManager.findFragmentById(R.id.container);
        if (backstackFragment instanceof HomeFragment) {
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.HOME.getContent());
        } else if (backstackFragment instanceof AuditsFragment) {
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.AUDITS.getContent());
        } else if (backstackFragment instanceof CompetenceFragment) {
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.COMPETENCE.getContent());
        } else if (backstackFragment instanceof ActionsFragment) {
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.ACTIONS.getContent());
        } else if (backstackFragment instanceof FindingsFragment) {
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.FINDINGS.getContent());
        } else if (backstackFragment instanceof ControlsFragment) {
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.CONTROLS.getContent());
        } else if (backstackFragment instanceof AuditeesFragment) {
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.AUDITEES.getContent());
        } else if (backstackFragment instanceof SyncFragment) {
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.SYNC.getContent());

        } else if (backstackFragment instanceof DocumentsFragment) {
            // The documents search query is cleared whenever the documents list becomes the top
            // fragment, including when it is returned to via back.
            Constants.SEARCHED_QUERY = "";
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.DOCUMENTS.getContent());

        } else if (backstackFragment instanceof DashboardFragment || backstackFragment instanceof DashboardTabsFragment) {
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.DASHBOARD.getContent());
        } else if (backstackFragment instanceof ObligationFragment) {
            drawerSelectedItemPosition = navigationItemsAdapter.drawerItems.indexOf(HomeScreenItem.OBLIGATION.getContent());
        }

        drawerListItems.setItemChecked(drawerSelectedItemPosition, true);
    }

    /**
     * Drawer taps are checked for unsaved audit work. PerformAuditFragment is looked up by tag, so
     * it counts even when it sits below the top fragment. The drawer closes in every case, even
     * while the save dialog stays open.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        clickedItem = navigationItemsAdapter.drawerItems.get(position).nameResource;
        Fragment fragment = fragmentManager.findFragmentByTag(PerformAuditFragment.TAG);
        if (fragment != null) {
            if (isAnswerValueChanged) {
                AuditBundle auditBundle = ((PerformAuditFragment) fragment).getAuditBundle();
                // FromWhere.DRAWER tells the dialog that the navigation came from the drawer, with
                // clickedItem already stored.
                new SaveAuditDialog().show(fragmentManager, HomeActivity.this, SaveAuditDialog.FromWhere.DRAWER, auditBundle);
            } else {
                onItemClickConfirmed();
            }
        } else {
            onItemClickConfirmed();
        }
        drawerLayout.closeDrawer(drawerListItems);
    }

    /**
     * Compares the stored nameResource with each HomeScreenItem in turn. Most branches first clear
     * the back stack, so the chosen screen replaces the base fragment and back from it leads to
     * the exit prompt rather than through earlier screens.
     */
    @Override
    public void onItemClickConfirmed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (clickedItem == HomeScreenItem.HOME.getContent().nameResource) {
            popBackStackToHomeFragment(fragmentManager);
            HomeFragment.replaceWithFragment(fragmentManager, R.id.container);
        } else if (clickedItem == HomeScreenItem.AUDITS.getContent().nameResource) {
            popBackStackToHomeFragment(fragmentManager);
            AuditsFragment.replaceWithFragment(fragmentManager, R.id.container);
        } else if (clickedItem == HomeScreenItem.ACTIONS.getContent().nameResource) {
            popBackStackToHomeFragment(fragmentManager);
            ActionsFragment.replaceWithFragment(fragmentManager, R.id.container);
        } else if (clickedItem == HomeScreenItem.COMPETENCE.getContent().nameResource) {
            popBackStackToHomeFragment(fragmentManager);
            CompetenceFragment.replaceWithFragment(fragmentManager, R.id.container);
        } else if (clickedItem == HomeScreenItem.FINDINGS.getContent().nameResource) {
            popBackStackToHomeFragment(fragmentManager);
            FindingsFragment.replaceWithFragment(fragmentManager, R.id.container);
        } else if (clickedItem == HomeScreenItem.CONTROLS.getContent().nameResource) {
            popBackStackToHomeFragment(fragmentManager);
            ControlsFragment.replaceWithFragment(fragmentManager, R.id.container);
        } else if (clickedItem == HomeScreenItem.AUDITEES.getContent().nameResource) {
            popBackStackToHomeFragment(fragmentManager);
            AuditeesFragment.replaceWithFragment(fragmentManager, R.id.container);
        } else if (clickedItem == HomeScreenItem.SYNC.getContent().nameResource) {
            popBackStackToHomeFragment(fragmentManager);
            SyncFragment.replaceWithFragment(fragmentManager, R.id.container);
        } else if (clickedItem == HomeScreenItem.SETTINGS.getContent().nameResource) {
            // Settings opens as a separate activity and leaves the fragment stack as it is.
            SettingsActivity.startActivity(this);
        } else if (clickedItem == HomeScreenItem.LOGOUT.getContent().nameResource) {
            // The stack is cleared before the logout prompt, so cancelling it leaves the base
            // fragment on screen.
            popBackStackToHomeFragment(fragmentManager);
            showLogoutWarning();
        } else if (clickedItem == HomeScreenItem.DOCUMENTS.getContent().nameResource) {
            // Cleared before the fragment is created, so the new documents list starts with no
            // query.
            Constants.SEARCHED_QUERY = "";
            popBackStackToHomeFragment(fragmentManager);
            DocumentsFragment.replaceWithFragment(fragmentManager, R.id.container);
        } else if (clickedItem == HomeScreenItem.DASHBOARD.getContent().nameResource) {
            // After popping, the base fragment may already be the dashboard tabs, as when it was
            // chosen at startup; then a second instance is not added.
            popBackStackToHomeFragment(fragmentManager);
            // Only replace if DashboardTabsFragment isn't already shown.
            if ( !(fragmentManager.findFragmentById(R.id.container) instanceof DashboardTabsFragment
                || fragmentManager.findFragmentByTag(DashboardTabsFragment.TAG) instanceof DashboardTabsFragment) ) {
                DashboardTabsFragment.replaceWithFragment(fragmentManager, R.id.container);
            }
        } else if (clickedItem == HomeScreenItem.OBLIGATION.getContent().nameResource) {
            popBackStackToHomeFragment(fragmentManager);
            ObligationFragment.replaceWithFragment(fragmentManager, R.id.container);
        }
    }

    /**
     * Each request-code block is a separate if, so more than one check runs for every result;
     * super is called last in all cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // This branch and the one below do the same thing, so the end-session flow ends in a local
        // sign-out whether the browser step succeeded or was cancelled.
        if (requestCode == END_SESSION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            signOut();
            finish();
        } else if (requestCode == END_SESSION_REQUEST_CODE) {
            signOut();
            finish();
        }
        // Attachment edits made from an audit: only an OK result marks the audit as changed and
        // merges the ID lists, while the media handler gets the result whatever the result code.
        if (requestCode == RequestCodes.ATTACHMENTS_FROM_PERFORM) {
            if (Activity.RESULT_OK == resultCode) {
                isAnswerValueChanged = true;
                putModifiedAttachmentsToBundle(data);
            }
            mediaHandler.consumeResult(requestCode, resultCode, data, this);

        }

        // On an OK result for request 9867, the Barcode parcelable is handed to the auditee
        // details fragment found by its tag.
        if (requestCode == 9867 && Activity.RESULT_OK == resultCode) {
            Barcode barcode = data.getParcelableExtra("Barcode");
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag(AuditeeDetailsFragment.TAG);
            ((AuditeeDetailsFragment)fragment).consumeBarcode(barcode);
        }

        // After the user approves an auto sync, its ID (0 if the extra is absent) is recorded.
        // Sync starts in the visible SyncFragment if it is idle; otherwise a SyncFragment that
        // starts syncing replaces the container content.
        if (requestCode == RequestCodes.AUTO_SYNC_CONFIRMATION_REQUEST && Activity.RESULT_OK == resultCode) {

            arrayListSyncID.add(data.getIntExtra("ID", 0));
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment instanceof SyncFragment) {
                SyncFragment syncFragment = (SyncFragment) fragment;
                if (!syncFragment.isSyncInProcess()) {
                    syncFragment.startSync();
                }
            } else {
                SyncFragment.replaceFragmentAndStartSync(getSupportFragmentManager(), R.id.container);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Merges the attachment screen's result into the open audit's bundle, but only when a
     * PerformAuditFragment is on top. Each of the four optional string lists is appended to the
     * bundle's map under the entity ID, with a list created when none exists. For example,
     * NEW_ATTACHMENTS ["a","b"] for an entity whose added list is ["x"] gives ["x","a","b"];
     * repeated IDs are kept.
     */
    private void putModifiedAttachmentsToBundle(Intent data) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.container);
        if (fragment instanceof PerformAuditFragment) {
            AuditBundle auditBundle = ((PerformAuditFragment) fragment).getAuditBundle();

            Bundle dataBundle = data.getExtras();
            // A missing key gives null, and its merge block below is skipped; an extra that is
            // absent leaves entityId null, which is then used as the map key.
            List<String> hyperlinks = dataBundle.containsKey("NEW_HYPERLINKS") ? dataBundle.getStringArrayList("NEW_HYPERLINKS") : null;
            List<String> removeHyperlinks = dataBundle.containsKey("REMOVED_HYPERLINKS") ? dataBundle.getStringArrayList("REMOVED_HYPERLINKS") : null;
            List<String> attachments = dataBundle.containsKey("NEW_ATTACHMENTS") ? dataBundle.getStringArrayList("NEW_ATTACHMENTS") : null;
            List<String> removedAttachments = dataBundle.containsKey("REMOVED_ATTACHMENTS") ? dataBundle.getStringArrayList("REMOVED_ATTACHMENTS") : null;
            String entityId = dataBundle.containsKey("com.quaritra.compliance.androidv17.intent.extra.ENTITY_ID") ? dataBundle.getString("com.quaritra.compliance.androidv17.intent.extra.ENTITY_ID") : null;

            if (hyperlinks != null) {
                // The lookup only decides whether an empty list must be stored first; the loop
                // then reads the list from the map again, so it appends to the stored list.
                List<String> tmpList = auditBundle.getAddedHyperlinkIds().get(entityId);
                if (tmpList == null) {
                    auditBundle.getAddedHyperlinkIds().put(entityId, new ArrayList<>());
                }
                for (String hyperlink : hyperlinks) {
                    auditBundle.getAddedHyperlinkIds().get(entityId).add(hyperlink);
                }
            }

            if (removeHyperlinks != null) {
                List<String> tmpList = auditBundle.getRemovedHyperlinkIds().get(entityId);
                if (tmpList == null) {
                    auditBundle.getRemovedHyperlinkIds().put(entityId, new ArrayList<>());
                }
                for (String removedHyperlink : removeHyperlinks) {
                    auditBundle.getRemovedHyperlinkIds().get(entityId).add(removedHyperlink);
                }
            }

            if (attachments != null) {
                List<String> tmpList = auditBundle.getAddedAttachmentIds().get(entityId);
                if (tmpList == null) {
                    auditBundle.getAddedAttachmentIds().put(entityId, new ArrayList<>());
                }
                for (String attachment : attachments) {
                    auditBundle.getAddedAttachmentIds().get(entityId).add(attachment);
                }
            }

            if (removedAttachments != null) {
                List<String> tmpList = auditBundle.getRemovedAttachmentIds().get(entityId);
                if (tmpList == null) {
                    auditBundle.getRemovedAttachmentIds().put(entityId, new ArrayList<>());
                }
                for (String removedAttachment : removedAttachments) {
                    auditBundle.getRemovedAttachmentIds().get(entityId).add(removedAttachment);
                }
            }
        }
    }

    /**
     * Both branches build the same Yes/No dialog and differ only in message. The Yes handler
     * checks the login type again when it is clicked, so the OAuth or credential path follows the
     * setting at that moment.
     */
    private void showLogoutWarning() {
        if (CmoApplication.getSettings().isLoginTypeOauth()) {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warningLogoutOauth)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (CmoApplication.getSettings().isLoginTypeOauth()) {

                                endSession();

                            } else {
                                // Copies the remember-credentials value read from
                                // AccountProvider.getInstance into the application's account
                                // provider before returning to the login screen.
                                if (AccountProvider.getInstance(HomeActivity.this).isRememberCredentials()) {

                                    CmoApplication.getAccountProvider().setRememberCredentials(true);

                                } else {

                                    CmoApplication.getAccountProvider().setRememberCredentials(false);

                                }

                                // Non-OAuth logout opens the login screen and finishes this
                                // activity; it does not call signOut and does not drop the
                                // database.
                                LoginActivity.startActivity(HomeActivity.this);
                                finish();

                            }

                        }
                    })
                    .setNegativeButton(android.R.string.no, null)
                    .show();


        } else {

            new AlertDialog.Builder(this)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.warningLogout)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            if (CmoApplication.getSettings().isLoginTypeOauth()) {

                                endSession();

                            } else {
                                if (AccountProvider.getInstance(HomeActivity.this).isRememberCredentials()) {
                                    CmoApplication.getAccountProvider().setRememberCredentials(true);
                                } else {
                                    CmoApplication.getAccountProvider().setRememberCredentials(false);
                                }
                                LoginActivity.startActivity(HomeActivity.this);
                                finish();
                            }

                        }
                    })
                    .setNegativeButton(android.R.string.no, null)

                    .show();

        }

    }


    /**
     * Starts an OpenID end-session request in the browser. Its result comes back to
     * onActivityResult with END_SESSION_REQUEST_CODE, which then runs signOut and finishes.
     * Without an end-session endpoint in the stored configuration, signOut runs straight away.
     */
    private void endSession() {
        mStateManager = AuthStateManager.getInstance(this);
        Configuration config = Configuration.getInstance(this);
        // Stored in a field, not a local, so onDestroy can dispose it after the end-session
        // activity returns.
        mAuthService = new AuthorizationService(
                this,
                new AppAuthConfiguration.Builder()
                        .setConnectionBuilder(config.getConnectionBuilder())
                        .build());


        mConfiguration = Configuration.getInstance(this);
        final AuthState authState = mStateManager.getCurrent();

        AuthorizationServiceConfiguration serviceConfig = authState.getAuthorizationServiceConfiguration();
        if (serviceConfig == null || serviceConfig.endSessionEndpoint == null) {
            signOut();
            return;
        }
        // The current ID token is sent as a hint so the provider can tell which session to end,
        // and the post-logout redirect from Configuration brings the browser flow back to the app.
        EndSessionRequest.Builder request = new EndSessionRequest.Builder(serviceConfig).setIdTokenHint(authState.getIdToken()).setPostLogoutRedirectUri(mConfiguration.getEndSessionRedirectUri());
        EndSessionRequest endSessionRequest = request.build();
        Intent endSessionIntent = mAuthService.getEndSessionRequestIntent(endSessionRequest);


        startActivityForResult(
                endSessionIntent,
                END_SESSION_REQUEST_CODE);

    }


    /**
     * This function is used to clear user data from the previous session
     *
     */
    private void clearPreviousUserData() {
        HelperFactory.getHelper().dropDatabase(this);
        // Resetting the initial sync status to UNKNOWN goes with the dropped database, so the next
        // login does not treat the data as already synced.
        CmoApplication.getSettings().setInitSuccessSyncStatus(SyncStatus.UNKNOWN);

    }


    /**
     * Replaces the stored auth state with a fresh one that keeps only the service configuration
     * and, if present, the last registration response, so the tokens are discarded. It then opens
     * the login screen, wipes local user data and finishes. Any exception stops the remaining
     * steps and is only printed.
     */
    private void signOut() {
        try {
            mStateManager = AuthStateManager.getInstance(this);

            AuthState authState = mStateManager.getCurrent();

            AuthState clearedState =
                    new AuthState(authState.getAuthorizationServiceConfiguration());


            if (authState.getLastRegistrationResponse() != null) {
                // Keeping the registration response keeps the client registration for the next
                // OAuth login.
                clearedState.update(authState.getLastRegistrationResponse());
            }
            mStateManager.replace(clearedState);
            Intent mainIntent = new Intent(this, OauthLoginActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            LoginActivity.startActivity(HomeActivity.this);
            clearPreviousUserData();
            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Guava subscriber, live while registered between onStart and onDestroy;
     * onBackPressedConfirmed posts false through it, and other code can post true.
     */
    @Subscribe
    public void isAnswerValueChange(IsAnswerValueChangedEvent event) {
        isAnswerValueChanged = event.getValue();
    }

    /**
     * Holds a manager that other code sets and reads through this activity; it stays null until
     * setCompetenceTableManager is called.
     */
    public CompetenceTableManager getCompetenceTableManager() {
        return competenceTableManager;
    }

    public void setCompetenceTableManager(CompetenceTableManager competenceTableManager) {
        this.competenceTableManager = competenceTableManager;
    }

    /*Action*/
    public void onActionPicked(String actionId) {
        if (actionPickedListener == null) {
            return;
        }
        actionPickedListener.onActionPicked(actionId);
    }

    /*Finding*/ public void onFindingPicked(String findingId) {
        if (findingPickedListener == null) {
            return;
        }
        findingPickedListener.onFindingPicked(findingId);
    }

    /*obligation*/public void onObligationPicked(String obligationId){
        if (obligationPickedListener == null){
            return;
        }
        obligationPickedListener.onObligationPicked(obligationId);
    }

    /**
     * Re-syncs the toggle icon with the drawer and back-stack state; lets fragments refresh the
     * nav icon after changing what is shown.
     */
    public void setNavIcon() {

        drawerToggle.syncState();

    }

    public void onDocumentPicked(long documentId) {
        if (documentPickedListener == null) {
            return;
        }
        documentPickedListener.onDocumentPicked(documentId);
    }


    /**
     * A new adapter rebuilds the drawer item list, for example after module access changes; the
     * item indexes used by onBackStackChanged and onItemClick then come from this adapter.
     */
    public void refreshLeftDrawer() {

        navigationItemsAdapter = new NavigationItemsAdapter(this);

        drawerListItems.setAdapter(navigationItemsAdapter);

    }



    /**
     * Handles autoSyncBroadCastAlert only while the app is in the foreground. Unless the shown
     * SyncFragment is already syncing, it opens AutoSyncConfirmationActivity for the broadcast
     * sync ID. A boolean preference keyed by that ID, for example key "5" for ID 5, is set right
     * after launching, so each ID is offered at most once while the preference stays set.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!App.isAppIsInBackground(getApplicationContext())) {

                // A missing extra gives ID 0, which then shares the preference key "0".
                int syncId = intent.getIntExtra("ID", 0);
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.container);
                if (fragment instanceof SyncFragment) {
                    SyncFragment syncFragment = (SyncFragment) fragment;
                    // A sync in progress in the visible SyncFragment makes the alert be ignored,
                    // and no preference is written, so the same ID can still prompt later.
                    if (!syncFragment.isSyncInProcess()) {
                        AppSharedPreferences appSharedPreferences = new AppSharedPreferences(getApplicationContext());
                        boolean isAutoSyncDialogShown = appSharedPreferences.getBooleanPrefs(Integer.toString(syncId));
                        if (!isAutoSyncDialogShown) {
                            Intent in = new Intent(HomeActivity.this, AutoSyncConfirmationActivity.class);
                            in.putExtra("ID", syncId);
                            startActivityForResult(in, RequestCodes.AUTO_SYNC_CONFIRMATION_REQUEST);
                            appSharedPreferences.setBooleanPrefs(Integer.toString(syncId), true);
                        }
                    }
                } else {
                    // With any other fragment in the container, the same once-per-ID check and
                    // launch run without a sync-in-progress check.
                    AppSharedPreferences appSharedPreferences = new AppSharedPreferences(getApplicationContext());
                    boolean isAutoSyncDialogShown = appSharedPreferences.getBooleanPrefs(Integer.toString(syncId));
                    if (!isAutoSyncDialogShown) {
                        Intent in = new Intent(HomeActivity.this, AutoSyncConfirmationActivity.class);
                        in.putExtra("ID", syncId);
                        startActivityForResult(in, RequestCodes.AUTO_SYNC_CONFIRMATION_REQUEST);
                        appSharedPreferences.setBooleanPrefs(Integer.toString(syncId), true);
                    }
                }
            }
        }
    };



}
