/*
 * Runs the sync screen, where the user starts full, quick and document syncs, picks the date
 * window, group and auditee for them, backs up or restores the app's files, moves to another
 * company and mails the log file. Each onResume seeds a DataBundle with the saved group and
 * auditee and builds the chained adapters and a new ViewHolder; the ViewHolder binds the views,
 * takes a wake lock and loads the company list. A sync button calls performSync, which turns the
 * settings and spinner positions into SyncUpParameters and runs a SyncTask on the network
 * executor. The shared listener records the result, refreshes the labels, starts the next queued
 * alarm sync from HomeActivity.arrayListSyncID and detaches and reattaches the fragment. A company
 * change runs a quick sync, then signs in again by password or OAuth, drops the database, stores
 * the new company and user, and runs an INIT sync that may ask for a group first.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.DBHelper;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.accounts.AccountProvider;
import com.quaritra.compliance.androidv17.database.entities.Audit;
import com.quaritra.compliance.androidv17.database.entities.Auditee;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.ModuleAccessibility;
import com.quaritra.compliance.androidv17.database.helpers.AuditHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditeeHelper;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.database.helpers.GroupHelper;
import com.quaritra.compliance.androidv17.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.androidv17.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.androidv17.database.types.SyncStatusCode;
import com.quaritra.compliance.androidv17.database.updaters.AuditeeUpdater;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.quaritra.compliance.androidv17.events.DocumentSyncEvent;
import com.quaritra.compliance.androidv17.events.RefreshHomeItemEvent;
import com.quaritra.compliance.androidv17.exceptions.UserAuthException;
import com.quaritra.compliance.androidv17.gui.activities.HomeActivity;
import com.quaritra.compliance.androidv17.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.androidv17.gui.adapters.CompaniesAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.GroupsAdapter;
import com.quaritra.compliance.androidv17.gui.adapters.SingleLineTextAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.dialogs.DownloadDocumentsDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.SyncServerDialogFragment;
import com.quaritra.compliance.androidv17.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.formatters.RolesFormatter;
import com.quaritra.compliance.androidv17.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.androidv17.gui.utils.Activities;
import com.quaritra.compliance.androidv17.gui.utils.Fragments;
import com.quaritra.compliance.androidv17.gui.utils.Toasts;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.Oauth.ChangeEnvironment;
import com.quaritra.compliance.androidv17.json.entities.AuthCredentials;
import com.quaritra.compliance.androidv17.json.entities.Companies;
import com.quaritra.compliance.androidv17.json.entities.ServerAccessToken;
import com.quaritra.compliance.androidv17.json.entities.ServerErrorResponse;
import com.quaritra.compliance.androidv17.listeners.OnGroupSelectedListener;
import com.quaritra.compliance.androidv17.listeners.OnGroupsSyncedListener;
import com.quaritra.compliance.androidv17.listeners.OnSyncFinishedListener;
import com.quaritra.compliance.androidv17.services.AlarmService;
import com.quaritra.compliance.androidv17.services.AutoSyncSettingsService;
import com.quaritra.compliance.androidv17.services.SyncTimeService;
import com.quaritra.compliance.androidv17.sync.AuthRequest;
import com.quaritra.compliance.androidv17.sync.CompaniesRequest;
import com.quaritra.compliance.androidv17.sync.DownloadDocumentLoader;
import com.quaritra.compliance.androidv17.sync.Oauth.AuthRequestUsingOauth;
import com.quaritra.compliance.androidv17.sync.Oauth.OpenIdCompaniesRequest;
import com.quaritra.compliance.androidv17.sync.Oauth.UserCredentials;
import com.quaritra.compliance.androidv17.sync.SyncStatus;
import com.quaritra.compliance.androidv17.sync.SyncTask;
import com.quaritra.compliance.androidv17.sync.SyncType;
import com.quaritra.compliance.androidv17.utils.App;
import com.quaritra.compliance.androidv17.utils.AppSharedPreferences;
import com.quaritra.compliance.androidv17.utils.Calendars;
import com.quaritra.compliance.androidv17.utils.DataBundle;
import com.quaritra.compliance.androidv17.utils.Encrypter;
import com.quaritra.compliance.androidv17.utils.FileLoggingTree;
import com.quaritra.compliance.androidv17.utils.FileUtils;
import com.quaritra.compliance.androidv17.utils.ProtocolQualifier;
import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * The Sync fragment controller.
 */
public class SyncFragment extends RegisteredFragment implements ITaskLoaderListener {
    // Backup and Restore file process
    private final String dbPackage = StorageService.getInstance().getFilesDir().getAbsolutePath();
    /**
     * Holds the backup folder: the ViewHolder constructor sets it to an external storage folder
     * plus "/database". It stays empty until the first ViewHolder is built, so the backup and
     * restore dialogs depend on onResume having run.
     */
    private String dirPath = "";

    // The tag of the fragment
    private static final String TAG = SyncFragment.class.getSimpleName();
    // The values of the period for which the data should be downloaded transformed to integers
    private static final Integer[] THRU_DATE_VALUES = {1, 7, 30, 60, 90};
    // The values of the period for which the data should be downloaded transformed to integers
    private static final Integer[] FROM_DATE_VALUES = {7, 14, 30, -1 /* All */};
    // The tag of the boolean flag to indicate that we need to perform the automatic sync operation
    private static final String PERFORM_AUTO_SYNC = "performAutoSync";
    // The tag of the boolean flag to indicate that we need to perform the quick sync operation
    private static final String PERFORM_QUICK_SYNC = "performQuickSync";
    //The application context
    private final CmoApplication application = CmoApplication.getInstance();
    // The Application settings
    private final ApplicationSettings applicationSettings = ApplicationSettings.getInstance(application);
    // The default value for the period through which the data should be downloaded
    // as retrieved from the configuration
    private int defaultThruPeriod;
    // The default value for the period for which the data should be downloaded
    // as retrieved from the configuration
    private int defaultFromPeriod;
    // The values of the period for which the data should be downloaded
    private List<Integer> thruDateValues;
    // The values of the period for which the data should be downloaded
    private List<Integer> fromDateValues;
    // The groups adapter used for the spinner
    private GroupsAdapter groupsAdapter;
    // The auditee adapter used for the spinner
    private SingleLineTextAdapter auditeeAdapter;
    // The adapters of entities to be used in each spinner
    private ChainedAdapters chainedAdapters;
    // The data bundle used to communicate between the adapters of the spinners
    private DataBundle dataBundle;
    // The custom names formatter
    private CustomNameFormatter formatter;
    // The File utils
    private FileUtils mFileUtils =  new FileUtils();
    // Set of AlertDialogs
    private AlertDialogs alertDialogs =  new AlertDialogs();
    // ALert dialog flag (backup, restore resolver)
    private boolean isBackupClicked;
    // Handles the confirmation of the backup and restore dialogs
    private DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button does anything, so closing the dialog leaves the files as
            // they were. One listener serves both dialogs: isBackupClicked, set by the backup or
            // restore button just before its dialog opens, decides the direction.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if(isBackupClicked){
                    saveBackup();
                }else {
                    restoreBackup();
                }
            }
        }
    };
    // Flag is checks that Sync is in progress
    private boolean isSyncInProcess = false;
    // The permission request code
    final public static int SERVER_REQUEST_CODE = 200;

    /**
     * Holds the token from the latest successful response in checkAndSync or checkAndSyncOpenID.
     * performQuickThenInitSync and deletePreviousSyncCurrent write it back to the settings after
     * the database is dropped.
     */
    ServerAccessToken newToken;

    // Timeout of the wake lock that keeps the device awake
    public static final int WAKE_LOCK = 360000000;
    /**
     * Created in the ViewHolder constructor, which rebuilds it on every onResume, and released by
     * releaseWakeLock when the fragment is destroyed.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Passed to the INIT SyncTask. It is set true once the user picks a group in
     * SelectGroupFragment and set false again when a company change starts, so the next INIT sync
     * asks for a group again.
     */
    private boolean isGroupSelected = false;

    /**
     * Default constructor.
     */
    public SyncFragment() {
        // Builds the period lists at construction, so they exist before any spinner adapter is
        // made from them. The static factories all go through here too.
        initDateValues();
    }

    /**
     * Replaces the current fragment in the container with this fragment.
     *
     * @param fragmentManager The fragment manager to replace the fragment.
     * @param id              The Id of the container.
     */
    public static void replaceWithFragment(final FragmentManager fragmentManager, final int id) {
        final SyncFragment fragment = new SyncFragment();
        // Adds the fragment to the back stack under TAG, so Back returns to the screen it
        // replaced.
        Fragments.replaceAddingToBackStack(fragmentManager, id, fragment, TAG);
    }

    /**
     * Replaces the current fragment in the container with this fragment and start the quick sync.
     *
     * @param fragmentManager The fragment manager to replace the fragment.
     * @param id              The Id of the container.
     */
    public static void startQuickSync(final FragmentManager fragmentManager, final int id) {
        // The flag travels in the arguments and is read by onResume, which clears it after the
        // first use so that later resumes do not start the sync again.
        final Bundle arguments = new Bundle();
        arguments.putBoolean(PERFORM_QUICK_SYNC, true);
        final SyncFragment fragment = new SyncFragment();
        fragment.setArguments(arguments);
        Fragments.replaceAddingToBackStack(fragmentManager, id, fragment, TAG);
    }

    /**
     * Replaces the current fragment in the container with this fragment and start the auto sync.
     *
     * @param fragmentManager The fragment manager to replace the fragment.
     * @param id              The Id of the container.
     */
    public static void replaceFragmentAndStartSync(final FragmentManager fragmentManager, final int id) {
        final Bundle arguments = new Bundle();
        // Tells onResume to take the next queued alarm id from HomeActivity.arrayListSyncID
        // instead of running a fixed sync type.
        arguments.putBoolean(PERFORM_AUTO_SYNC, true);
        final SyncFragment fragment = new SyncFragment();
        fragment.setArguments(arguments);
        Fragments.replaceAddingToBackStack(fragmentManager, id, fragment, TAG);
    }

    /**
     * @return TRUE when sync operation in action,  otherwise FALSE
     */
    public boolean isSyncInProcess() {
        // True from performSync until the shared listener finishes, including between queued
        // syncs, because the listener clears it and then startSync may set it again.
        return isSyncInProcess;
    }

    /**
     * Starts the sync that matches the given alarm id.
     */
    private void startSync(int syncID) {
        // Maps an alarm id to a sync type: events to QUICK, documents to DOCS, admin to FULL. Any
        // other id starts nothing. Each branch uses the shared listener, so its completion pulls
        // the next id from the queue.
        if (syncID == AlarmService.ID_EVENTS_SYNC) {
            performSync(SyncType.QUICK,
                    listener);
        } else if (syncID == AlarmService.ID_DOCUMENTS_SYNC) {
            performSync(SyncType.DOCS,
                    listener);
        } else if (syncID == AlarmService.ID_ADMIN_SYNC) {
            performSync(SyncType.FULL,
                    listener);
        }
    }

    public void startSync() {
        // Takes the head of the shared queue and removes it. performSync only launches the task,
        // so the removal happens before the sync ends. Because the listener calls this after each
        // sync, a queue of [events, documents] runs QUICK and then DOCS, and an empty queue ends
        // the chain.
        if (HomeActivity.arrayListSyncID.size() > 0) {
            startSync(HomeActivity.arrayListSyncID.get(0));
            HomeActivity.arrayListSyncID.remove(0);
        }
    }
    // Check if downloading is in background

    private boolean isBackground;
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The preferences are created here because they need a context; onResume reads the logo
        // name from them, and the sync buttons read the reminder flag. The rest of the views are
        // found later by ViewHolder, in onResume.
        final View view = inflater.inflate(R.layout.fragment_sync, container, false);
        appSharedPreferences = new AppSharedPreferences(requireContext());
        iniViews(view);
        return view;
    }

    /**
     * Stores the DONT_SHOW_AGAIN reminder flag, the "DBUpgrade" flag and the name of the logo
     * file.
     */
    private AppSharedPreferences appSharedPreferences;
    private ImageView applicationLogo;
    /**
     * Finds the application logo view.
     */
    private void iniViews(View view) {
        // Only the logo is looked up at creation; the other views are looked up by the ViewHolder
        // constructor through getView().
        applicationLogo = view.findViewById(R.id.applicationLogo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // When the fragment is not attached to an activity, the action bar and title are left
        // unchanged.
        if (activity != null) {
            Activities.showActionBar(activity);
            activity.setTitle(R.string.syncScreenName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved group and auditee ids are put into the bundle before the adapters are built,
        // so the observers can find and select the stored choices once data arrives.
        dataBundle = new DataBundle();
        final Group group = new Group();
        group.groupId = applicationSettings.getSyncGroupId();
        GroupHelper.putObjectToBundle(dataBundle, group);
        final Auditee auditee = new Auditee();
        auditee.auditeeId = applicationSettings.getSyncAuditeeId();
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);
        groupsAdapter = new GroupsAdapter(getActivity(), dataBundle);
        auditeeAdapter = new SingleLineTextAdapter(getActivity(), dataBundle, new AuditeeUpdater());
        formatter = new CustomNameFormatter(getResources());
        final Auditee allAuditees = new Auditee();
        // A synthetic auditee with this fixed id and a plural "all" label becomes the adapter's
        // default entry. A saved sync auditee id equal to this id makes the auditee observer
        // select this entry.
        allAuditees.auditeeId = "7743cf90-dd11-4be9-b915-41cc047bc062";
        allAuditees.auditeeName = formatter.formatPlural(R.string.all, CustomNames.AUDITEE);
        auditeeAdapter.setDefaultValue(allAuditees);
        // The observers are registered before updateAdapters below, so the first data load already
        // selects the saved group and auditee and enables both spinners. onPause unregisters them
        // again.
        groupsAdapter.registerDataSetObserver(groupObserver);
        auditeeAdapter.registerDataSetObserver(auditeeObserver);
        // The previous holder is kept so that the company chosen for a change survives a rebuild.
        // The listener's detach and attach, run while a company change is still signing in,
        // triggers this rebuild, and deletePreviousSyncCurrent later reads OrgID and userID from
        // the new holder.
        final ViewHolder previous = viewHolder;
        viewHolder = new ViewHolder();
        // A rebuilt screen keeps the company (and its user) chosen for a change of company
        if (previous != null) {
            viewHolder.OrgID = previous.OrgID;
            viewHolder.userID = previous.userID;
        }
        // Runs after the ViewHolder exists, because it changes the holder's backup and restore
        // buttons.
        setBackupAndRestore();
        // The auditee adapter is chained to the group adapter, so a group change reloads the
        // auditees; updateAdapters starts loading both.
        chainedAdapters = new ChainedAdapters.Builder()
                .addMainAdapter(groupsAdapter)
                .addDependentAdapter(auditeeAdapter, groupsAdapter)
                .build();
        chainedAdapters.updateAdapters();
        // Check and perform quick sync if requested
        Bundle bundle = getArguments();
        if (bundle != null && bundle.getBoolean(PERFORM_QUICK_SYNC, false)) {
            performSync(SyncType.QUICK,
                    listener);
            // Writes false back into the same arguments bundle, so the request runs once for this
            // fragment instance even though onResume runs again after every detach and attach.
            bundle.putBoolean(PERFORM_QUICK_SYNC, false);
        }
        // Check and perform auto sync if requested
        if (bundle != null && bundle.getBoolean(PERFORM_AUTO_SYNC, false)) {
            // The flag is cleared only when an id was taken from the queue; with an empty queue it
            // stays set and a later resume checks again.
            if (HomeActivity.arrayListSyncID.size() > 0) {
                startSync(HomeActivity.arrayListSyncID.get(0));
                HomeActivity.arrayListSyncID.remove(0);
                bundle.putBoolean(PERFORM_AUTO_SYNC, false);
            }
        }
        // Downloading document in background.
        if (isBackground) {
            // The shared listener sets isBackground when a full sync finished while the app was in
            // the background; the document download it skipped runs on this resume.
            isBackground = false;
            downloadDocument();
        }

        if (isDocSyncFinished) {
            // Set by the DocumentSyncEvent handler; the open document download dialog is closed on
            // the first resume after that event.
            isDocSyncFinished = false;
            // Stops the progress of document downloading dialog.
            DownloadDocumentLoader.getDocumentDialog().close();
        }

        setCompanyLogo();
    }

    /**
     * Reads the logo file name stored under "applicationLogo". With no name, or a bitmap that
     * cannot be loaded, the current image stays. It also runs after a document load, via
     * onLoadFinished.
     */
    private void setCompanyLogo() {
        final FileUtils fileUtils = new FileUtils();
        final String logoFileName = appSharedPreferences.getStringPrefs("applicationLogo");
        if (logoFileName != null) {
            final Bitmap logo = fileUtils.getLogo(logoFileName);
            if (logo != null) {
                applicationLogo.setImageBitmap(logo);
            }
        }
    }

    /**
     * Event bus handler: it refreshes the document sync labels at once and leaves closing the
     * download dialog to the next onResume.
     */
    @Subscribe
    public void onSyncCompleted(DocumentSyncEvent syncEvent) {
        viewHolder.updateDocsSyncViews();
        isDocSyncFinished = true;
    }


    private boolean isDocSyncFinished;

    @Override
    public void onPause() {
        super.onPause();
        // Detaches the observers so adapter changes stop moving this screen's spinners; onResume
        // builds new adapters and registers again.
        groupsAdapter.unregisterDataSetObserver(groupObserver);
        auditeeAdapter.unregisterDataSetObserver(auditeeObserver);
    }

    @Override
    protected String getFragmentTag() {
        return TAG;
    }

    /**
     * Initializes the possible values for the dates, to be used for the items of the spinner.
     */
    private void initDateValues() {
        // Refreshes the auto sync settings first, so the defaults and current values read below
        // are current. The thru list is the fixed values plus the default and the current setting
        // when either is missing; for default 14 and current 7 it becomes [1, 7, 14, 30, 60, 90].
        // When default and current are the same missing value it is added once, since the second
        // contains check sees it.
        applicationSettings.updateAutoSyncSettings();
        thruDateValues = new ArrayList<>(Arrays.asList(THRU_DATE_VALUES));
        defaultThruPeriod = applicationSettings.getDefaultThruPeriod();
        // We include the default value if it is not included in the predefined values
        if (!thruDateValues.contains(defaultThruPeriod)) {
            thruDateValues.add(defaultThruPeriod);
        }
        // We include the sync value if it is not included in the predefined values
        final int syncThruPeriod = applicationSettings.getSyncThruPeriod();
        if (!thruDateValues.contains(syncThruPeriod)) {
            thruDateValues.add(applicationSettings.getSyncThruPeriod());
        }
        Collections.sort(thruDateValues);

        // Built the same way as the thru list. Adding the current setting when it is missing
        // guarantees that preparePeriodAdapters finds it with indexOf.
        fromDateValues = new ArrayList<>(Arrays.asList(FROM_DATE_VALUES));
        defaultFromPeriod = applicationSettings.getDefaultFromPeriod();
        // We include the default value if it is not included in the predefined values
        if (!fromDateValues.contains(defaultFromPeriod)) {
            fromDateValues.add(defaultFromPeriod);
        }
        // We include the sync value if it is not included in the predefined values
        if (!fromDateValues.contains(applicationSettings.getSyncFromPeriod())) {
            fromDateValues.add(applicationSettings.getSyncFromPeriod());
        }
        // Puts the negative "All" marker after every positive value: [7, 14, 30, -1, 45] sorts to
        // [7, 14, 30, 45, -1]. prepareSpinnerAdapter labels the last slot "All", and
        // prepareRequest reads a negative value as "from the epoch", so the marker has to come
        // last.
        Collections.sort(fromDateValues, new Comparator<Integer>() {
            @Override
            public int compare(Integer from1, Integer from2) {
                if (from1 < 0) {
                    return 1;
                }
                if (from2 < 0) {
                    return -1;
                }
                return from1.compareTo(from2);
            }
        });
    }

    /**
     * @return The parameters for the task that is going to perform the synchronisation
     */
    private SyncUpParameters prepareRequest() {
        // A master company setting of 0 falls back to the logged-in user's company. Group,
        // auditee, the sync-all flag and the last full sync time come from the settings.
        SyncUpParameters syncParams = new SyncUpParameters()
                .setCompanyId(applicationSettings.getMasterCompany() == 0 ? application.getLoggedInUser().companyId : applicationSettings.getMasterCompany())
                .setGroupId(applicationSettings.getSyncGroupId()).setAuditeeId(applicationSettings.getSyncAuditeeId())
                .setCredentials("SYNC_CREDENTIALS_PLACEHOLDER")
                .setSyncAllFindings(applicationSettings.isSyncAll())
                .setLastSyncDate(applicationSettings.getLastSyncTime(SyncType.FULL));
        // The spinner position indexes the list directly; this works because the adapter was built
        // from the same list in the same order. A negative value (All) gives new Date(0), the Unix
        // epoch; 30 gives the current date minus 30 days.
        final int fromDays = fromDateValues.get(viewHolder.fromDate.getSelectedItemPosition());
        if (fromDays < 0) {
            // Set from date minimum possible date, ex. "in the begining of the epoch"
            syncParams.fromDate = new Date(0);
        } else { // Set the date a number of days ago
            Calendar fromDate = Calendars.getCurrentDate();
            fromDate.add(Calendar.DATE, -fromDays);
            syncParams.fromDate = fromDate.getTime();
        }
        // The end is pushed thruDays + 1 days forward and then back one second. For 7 that is the
        // current date plus 8 days minus one second, so the end stops just short of the next whole
        // day.
        final int thruDays = thruDateValues.get(viewHolder.thruDate.getSelectedItemPosition());
        Calendar thruDate = Calendars.getCurrentDate();
        thruDate.add(Calendar.DATE, thruDays + 1);
        // step back one second
        thruDate.add(Calendar.SECOND, -1);
        syncParams.throughDate = thruDate.getTime();
        return syncParams;
    }

    /**
     * Performs the Synchronisation with the type defined as parameter
     *
     * @param syncType The type for the synchronisation.
     */
    private void performSync(final SyncType syncType, OnSyncFinishedListener newListener) {
        // The flag is raised before the task starts; the parameters are read now, from the current
        // spinner positions and settings. The activity is passed to SyncTask for two of its
        // constructor arguments.
        isSyncInProcess = true;
        new SyncTask(getActivity(), syncType, newListener, getActivity())
                .executeOnExecutor(application.getNetBackgroundExecutor(), prepareRequest());
    }

    private void downloadDocument() {
        // Shows the document download dialog through the parent fragment manager. It is called
        // from the shared listener after a full sync and from onResume when that download was
        // deferred.
        DownloadDocumentsDialog.show(getParentFragmentManager(), requireActivity());
    }

    /**
     * The data observer for the spinner of the groups
     */
    private final DataSetObserver groupObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Selects the group stored in the bundle and then enables the spinner. Until it is
            // enabled, SpinnerItemSelectedListener ignores group selections, so the selections
            // caused by loading data do not overwrite the saved group.
            final Group checkedObject = GroupHelper.getObjectFromBundle(dataBundle);
            final int groupPosition = groupsAdapter.getItemPosition(checkedObject);
            viewHolder.group.setSelection(groupPosition);
            viewHolder.group.setEnabled(true);
        }
    };
    /**
     * The data observer for the spinner of the auditee.
     */
    private final DataSetObserver auditeeObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Scans for the auditee whose id matches the bundle. When nothing matches, or the
            // bundle holds no auditee, the loop ends with auditeePosition equal to getCount().
            // Enabling afterwards has the same purpose as in the group observer.
            final Auditee checkedObject = AuditeeHelper.getObjectFromBundle(dataBundle);
            int auditeePosition = 0;
            for (; auditeePosition < auditeeAdapter.getCount(); auditeePosition++) {
                if (checkedObject != null && com.google.common.base.Objects.equal(checkedObject.auditeeId,
                        ((Auditee) auditeeAdapter.getItem(auditeePosition)).auditeeId)) {
                    break;
                }
            }
            viewHolder.auditee.setSelection(auditeePosition);
            viewHolder.auditee.setEnabled(true);
        }
    };

    /**
     * The holder of the views of the fragment.
     */
    ViewHolder viewHolder;

    // Set backup and restore for all permitted user roles
    private void setBackupAndRestore() {
        // With no company loaded the method returns early, so the buttons keep their layout state
        // and the roles are not updated. Otherwise the company flag decides whether both buttons
        // are shown, and the click handlers set isBackupClicked before opening their dialog.
        if (CmoApplication.getInstance().getCompany() == null) return;
        if (!CmoApplication.getInstance().getCompany().allowBackupAndRestoreOnMobile) {
            viewHolder.backup.setVisibility(View.GONE);
            viewHolder.restore.setVisibility(View.GONE);
        } else {
            viewHolder.backup.setVisibility(View.VISIBLE);
            viewHolder.restore.setVisibility(View.VISIBLE);

            viewHolder.backup.setOnClickListener(v -> {
                isBackupClicked = true;
                openBackupDialog();
            });

            viewHolder.restore.setOnClickListener(v -> {
                isBackupClicked = false;
                openRestoreDialog();
            });
        }
        // Update user Roles
        CmoApplication.getInstance().getLoggedInUser().updateRoles();
    }

    /**
     * Copies the app's files folder to the backup folder on a BackupTask. The permission request
     * returns before the user answers, so the copy starts without waiting. It returns true once
     * the task is launched; copy failures show up only through the task's result dialog.
     */
    private boolean saveBackup() {
        boolean isSaving;
        try {
            askPermissions();
            File inFileName = new File(dbPackage);
            File outFileName = new File(dirPath);
            new BackupTask().execute(inFileName, outFileName); // Save
            isSaving = true;
        } catch (Exception e) {
            isSaving = false;
        }

        return isSaving;
    }

    /**
     * The same task with the arguments swapped: the backup folder is copied into the files folder.
     * Since isBackupClicked is false for a restore, the task then deletes the backup folder it
     * copied from.
     */
    private boolean restoreBackup() {
        boolean isRestoring;
        try {
            File inFileName = new File(dbPackage);
            File outFileName = new File(dirPath);
            new BackupTask().execute(outFileName, inFileName); // Restore
            isRestoring = true;
        } catch (Exception e) {
            isRestoring = false;
        }

        return isRestoring;
    }

    /**
     * Asks for both storage permissions under SERVER_REQUEST_CODE; the system delivers the answer
     * later, through the fragment's permission result callback.
     */
    private void askPermissions() {
        // Requests the storage permissions
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, SERVER_REQUEST_CODE);
    }

    private void openBackupDialog() {
        // Both branches confirm through myClickListener; an existing backup folder only changes
        // the text to warn that it will be overwritten.
        File dirFile = new File(dirPath);

        if (!dirFile.exists()) {  // if doesn't exist dir
            alertDialogs.openAlertDialog(getString(R.string.warning),
                    getString(R.string.syncScreenBackupWarningMessage), getContext(), myClickListener);
        } else { // if exist dir
            alertDialogs.openAlertDialog(getString(R.string.warning),
                    getString(R.string.syncScreenBackupWarningOverrideMessage), getContext(), myClickListener);
        }
    }

    private void openRestoreDialog() {
        // Without a backup folder a plain confirmation is shown, with no listener, so nothing is
        // restored. Otherwise the warning uses myClickListener, which calls restoreBackup.
        File dirFile = new File(dirPath);

        if (!dirFile.exists()) { // if doesn't exist dir
            alertDialogs.confirmationDialog(getString(R.string.warning),
                    getString(R.string.syncScreenRestoreNobackupMessage), getContext());
        } else { // if exist dir
            alertDialogs.openAlertDialog(getString(R.string.warning),
                    getString(R.string.syncScreenRestoreWarning), getContext(), myClickListener);
        }
    }

    @Override
    public void onLoadFinished(Object newData) {
        // Called by the document loader when it finishes: it records a successful DOCS sync,
        // refreshes its labels and reloads the logo from the current file.
        applicationSettings.setSyncStatus(SyncType.DOCS, SyncStatus.SUCCESS);
        viewHolder.updateDocsSyncViews();
        setCompanyLogo();
    }

    @Override
    public void onCancelLoad() {
        // A cancelled document load is recorded as a failed DOCS sync.
        applicationSettings.setSyncStatus(SyncType.DOCS, SyncStatus.FAILURE);
        viewHolder.updateDocsSyncViews();
    }


    /**
     * Password credentials, built by newCred for non-OAuth logins. getCompanies uses them to list
     * companies, and checkAndSync replaces their company id with the chosen one before signing in.
     */
    private AuthCredentials newCredentials;

    private void newCred(String userName, String password) {
        try {
            // Company id -2 is only a starting value; checkAndSync overwrites it. The password is
            // encrypted with Encrypter. If encryption throws, the error is logged and
            // newCredentials keeps its previous value, which is null on the first call.
            newCredentials = new AuthCredentials(-2, userName,
                    Encrypter.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER"), true);
        } catch (Exception e) {
            Timber.d(e);
        }
    }

    // OAuth Multi-Org
    AccountProvider provider = CmoApplication.getAccountProvider();

    /**
     * Password path of a company change. It signs in for viewHolder.OrgID and, on success, keeps a
     * copy of the token, reads the server URL before storing the token (empty when unset), logs
     * the init status and stores the token. With no old URL, or the same URL read again
     * afterwards, it continues with processSubmitData; when the URL differs it asks through
     * SyncServerDialogFragment instead.
     */
    private void checkAndSync() {
        newCredentials.companyId = viewHolder.OrgID;
        final AuthRequest authRequest = new AuthRequest(newCredentials);
        authRequest.requestAuthToken(new AuthRequest.OnAuthResponseReceivedListener() {
            @Override
            public void onAuthResponseReceived(ServerAccessToken serverAccessToken) {
                newToken = new ServerAccessToken(serverAccessToken);
                final String oldServerUrl;

                if (Strings.isNullOrEmpty(CmoApplication.getSettings().getServerUrl())) {
                    oldServerUrl = "";
                } else {
                    oldServerUrl = CmoApplication.getSettings().getServerUrl();
                }
                final String oldInitStatus;
                if (CmoApplication.getSettings().isInitSyncCompleted()) {
                    oldInitStatus = "true";
                } else {
                    oldInitStatus = "false";
                }

                Timber.d("GET init sync status: " + oldInitStatus);
                CmoApplication.getSettings().setServerAccessToken(newToken);

                if (oldServerUrl.isEmpty()) {
                    processSubmitData(provider.getLogin());
                } else {
                    ApplicationSettings settings = ApplicationSettings.getInstance(null);
                    if (!oldServerUrl.equals(settings.getServerUrl())) {
                        showDialog();
                    } else {
                        processSubmitData(provider.getLogin());
                    }
                }
            }

            @Override
            public void onFailedToReceiveAuthResponse(final Throwable reason) {
                onFailedToAuth(reason);
            }
        });
    }

    /**
     * A UserAuthException with a parsed server response shows the server's message; one without a
     * parsed response shows the wrong login or password dialog. Connection and I/O errors are only
     * printed, and other throwables are ignored, so the company change stops there.
     */
    private void onFailedToAuth(Throwable reason) {
        if (reason instanceof UserAuthException) {
            UserAuthException e =  (UserAuthException) reason;

            if (e.parsedResponse != null){
                showServerAuthErrorDialog(e.parsedResponse);
            } else {
                showInvalidLoginPasswordDialog();
            }
        }

        if (reason instanceof ConnectException || reason instanceof IOException) {
            reason.printStackTrace();
        }
    }

    /**
     * OAuth path of a company change: it asks for a token for the chosen company with the current
     * token. On success the token's claims are decrypted and parsed as JSON with ISO dates; the
     * identity becomes the OAuth email and viewHolder.userID the stored user id. The server URL
     * check is the same as in checkAndSync.
     */
    private void checkAndSyncOpenID() {
        final ChangeEnvironment changeEnvironment = new ChangeEnvironment();
        changeEnvironment.setCompanyID(viewHolder.OrgID);
        final AuthRequestUsingOauth authRequest = new AuthRequestUsingOauth(changeEnvironment, CmoApplication.getSettings().getServerAccessToken());
        authRequest.requestAuthToken(new AuthRequestUsingOauth.OnAuthResponseReceivedListener() {
            @Override
            public void onAuthResponseReceived(ServerAccessToken serverAccessToken) {
                newToken = new ServerAccessToken(serverAccessToken);
                String decryptionClaims = Encrypter.decrypt(serverAccessToken.claims, "ENCRYPTION_KEY_PLACEHOLDER");
                CMOGsonBuilder gsonBuilder = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO);
                UserCredentials users = gsonBuilder.build().fromJson(decryptionClaims, UserCredentials.class);

                CmoApplication.getSettings().setOauthEmail(users.getIdentity());
                CmoApplication.getSettings().setUserId(viewHolder.userID);
                final String oldServerUrl;
                if (Strings.isNullOrEmpty(CmoApplication.getSettings().getServerUrl())) {
                    oldServerUrl = "";
                } else {
                    oldServerUrl = CmoApplication.getSettings().getServerUrl();
                }
                final String oldInitStatus;
                if (CmoApplication.getSettings().isInitSyncCompleted()) {
                    oldInitStatus = "true";
                } else {
                    oldInitStatus = "false";
                }
                Timber.d("GET init sync status: " + oldInitStatus);
                CmoApplication.getSettings().setServerAccessToken(newToken);
                if (oldServerUrl.isEmpty()) {
                    processSubmitData(provider.getLogin());
                } else {
                    ApplicationSettings settings = ApplicationSettings.getInstance(null);
                    if (!oldServerUrl.equals(settings.getServerUrl())) {
                        showDialog();
                    } else {
                        processSubmitData(provider.getLogin());
                    }
                }
            }

            @Override
            public void onFailedToReceiveAuthResponse(final Throwable reason) {
                onFailedToAuth(reason);
            }
        });
    }

    private void showInvalidLoginPasswordDialog() {
        // Shown when the server refused the credentials without a readable error body; OK just
        // closes it.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.commonError)
                .setMessage(R.string.loginScreenWrongLoginPasswordCombination)
                .setPositiveButton(R.string.commonOk, null)
                .show();
    }

    private void showServerAuthErrorDialog(final ServerErrorResponse response) {
        // Shows the message text parsed from the server's error response.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.commonError)
                .setMessage(response.message)
                .setPositiveButton(R.string.commonOk, null)
                .show();
    }

    private void showDialog() {
        // This fragment is set as the target, with request code 0, so the server dialog can report
        // back to it.
        DialogFragment syncServerDialog = new SyncServerDialogFragment();
        syncServerDialog.setTargetFragment(this, 0);
        syncServerDialog.show(getParentFragmentManager(), "dialog");
    }

    /**
     * A view holder that holds the views of the fragment.
     */
    class ViewHolder {
        // The button to initiate the full synchronisation
        private final Button syncFull;
        // The button to initiate the quick synchronisation
        private final Button syncQuick;
        // The button to initiate the documents synchronisation
        private final Button syncDocs;

        /**
         * Opens the roles dialog through SyncShowRolesClickedListener.
         */
        private final Button syncShowRoles;

        private final Button backup;
        private final Button restore;

        /**
         * The company picked in the company spinner; a company change stores it as the master
         * company, and onResume carries it over to the next holder.
         */
        long OrgID;
        /**
         * The user id that the server's company list gives for the picked company;
         * deletePreviousSyncCurrent stores it as the current user.
         */
        int userID;
        // The label to display the date of the last full synchronisation
        private final TextView syncFullLast;
        // The label to display the date of the last quick synchronisation
        private final TextView syncQuickLast;
        // The label to display the date of the last documents synchronisation
        private final TextView syncDocsLast;
        // The label to display the status of the last full synchronisation
        private final TextView syncFullStatus;
        // The label to display the status of the last quick synchronisation
        private final TextView syncQuickStatus;
        // The label to display the status of the last documents synchronisation
        private final TextView syncDocsStatus;
        // The label to denote the documents sync status
        private final TextView syncDocsStatusLabel;
        // The checkbox that allows us to download audits as well
        private final CheckBox includeEventsActions;
        // The spinner for the period length
        private final Spinner thruDate;
        // The spinner for the period length
        private final Spinner fromDate;
        // The spinner for the group
        private final Spinner group;
        // The spinner for the auditee
        private final Spinner auditee;
        // The text view that contains the label for the groups
        private final TextView groupText;
        // The text view that contains the label for the auditees
        private final TextView auditeeText;
        // The text view that contains the current user name
        private final TextView username;
        // The text view that allow to send feedback
        private TextView feedbackEmail;
        // Manual sync to select a new Org unit
        final Button syncOrg;
        /**
         * First filled from the local company table, then replaced by the server's list once it
         * arrives; it stays disabled until that list has entries.
         */
        final Spinner companyName;

        /**
         * Set when a company change is confirmed; the shared listener reads it after the quick
         * sync to decide whether to continue the change, then clears it.
         */
        private boolean isOrgSync = false;

        /**
         * Default constructor.
         */
        ViewHolder() {
            // getView() must already exist here, which is why the holder is built in onResume
            // rather than in the constructor.
            final View view = getView();
            companyName = view.findViewById(R.id.companiesList);
            username = view.findViewById(R.id.username);
            syncDocs = view.findViewById(R.id.syncDocs);
            syncFull = view.findViewById(R.id.syncFull);
            syncOrg = view.findViewById(R.id.changeOrgUnit);
            syncShowRoles = view.findViewById(R.id.syncShowRoles);
            syncQuick = view.findViewById(R.id.syncQuick);
            backup = view.findViewById(R.id.backup);
            restore = view.findViewById(R.id.restore);
            syncDocsLast = view.findViewById(R.id.syncDocsLast);
            syncFullLast = view.findViewById(R.id.syncFullLast);
            syncQuickLast = view.findViewById(R.id.syncQuickLast);
            syncDocsStatus = view.findViewById(R.id.syncDocsStatus);
            syncFullStatus = view.findViewById(R.id.syncFullStatus);
            syncQuickStatus = view.findViewById(R.id.syncQuickStatus);
            syncDocsStatusLabel = view.findViewById(R.id.syncDocsStatusLabel);
            includeEventsActions = view.findViewById(R.id.includeEventsActions);
            thruDate = view.findViewById(R.id.thruDate);
            fromDate = view.findViewById(R.id.fromDate);
            group = view.findViewById(R.id.group);
            auditee = view.findViewById(R.id.auditee);
            groupText = view.findViewById(R.id.groupText);
            auditeeText = view.findViewById(R.id.auditeeText);
            feedbackEmail = view.findViewById(R.id.feedbackEmail);

            // From Android 10 the backup goes into the app's own external Downloads folder; older
            // versions use the root of external storage. Both get "/database" appended.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                File file = requireActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                dirPath = file + "/database";
            } else {
                File file = Environment.getExternalStorageDirectory();
                dirPath = file + "/database";
            }

            // Keep the screen on while syncing.
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            // A lock still held from the previous holder is released first, so repeated resumes do
            // not pile up locks. The partial lock keeps the CPU running while the screen may be
            // off.
            PowerManager powerManager = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, " myapp:" + "mywakelocktag.");
            }
            // acquire takes milliseconds, so WAKE_LOCK gives a 360,000,000 ms (100 hour) limit,
            // after which the system drops the lock even if releaseWakeLock was never called.
            wakeLock.acquire(WAKE_LOCK);
            requireActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

            // initViews runs first because it wires the buttons and reads the settings;
            // preparePeriodAdapters then builds the period spinners from the lists of
            // initDateValues.
            initViews();
            preparePeriodAdapters();
        }

        /**
         * Reads the last time and status of the DOCS sync from the settings; the event handler and
         * the loader callbacks also call it.
         */
        private void updateDocsSyncViews() {
            setLastSyncTime(syncDocsLast, applicationSettings.getLastSyncTime(SyncType.DOCS));
            setStatus(syncDocsStatus, applicationSettings.getLastSyncStatus(SyncType.DOCS));
        }

        /**
         * Also rebuilds the period spinners, because the listener calls initDateValues after a
         * full sync and the period lists may have gained new default values.
         */
        private void updateFullSyncViews() {
            setLastSyncTime(syncFullLast, applicationSettings.getLastSyncTime(SyncType.FULL));
            setStatus(syncFullStatus, applicationSettings.getLastSyncStatus(SyncType.FULL));
            preparePeriodAdapters();
        }

        private void updateQuickSyncViews() {
            setLastSyncTime(syncQuickLast, applicationSettings.getLastSyncTime(SyncType.QUICK));
            setStatus(syncQuickStatus, applicationSettings.getLastSyncStatus(SyncType.QUICK));
        }

        /**
         * New adapters and listeners are set, then the saved periods are selected by value. The
         * selection fires the listener, which writes the same value back. indexOf finds the saved
         * value because initDateValues added it to the list.
         */
        private void preparePeriodAdapters() {
            thruDate.setAdapter(prepareSpinnerAdapter(SpinnerType.THRU_DATE));
            fromDate.setAdapter(prepareSpinnerAdapter(SpinnerType.FROM_DATE));
            thruDate.setOnItemSelectedListener(new SpinnerItemSelectedListener(SpinnerType.THRU_DATE));
            fromDate.setOnItemSelectedListener(new SpinnerItemSelectedListener(SpinnerType.FROM_DATE));
            thruDate.setSelection(thruDateValues.indexOf(applicationSettings.getSyncThruPeriod()));
            fromDate.setSelection(fromDateValues.indexOf(applicationSettings.getSyncFromPeriod()));
        }

        /**
         * Initializes the views and registers the callbacks.
         */
        private void initViews() {
            // With a module record whose documents flag is false, the whole documents row is
            // hidden. With no record, neither branch runs, so the documents button keeps its
            // layout state with no click listener.
            final ModuleAccessibility module = ModuleAccessibilityHelper.getInstance().get();
            if (module != null) {
                if (module.isShowDocuments) {
                    syncDocs.setOnClickListener(new SyncClickedListener(SyncType.DOCS));
                    syncDocs.setText(formatter.formatPlural(R.string.syncScreenDocsSync, CustomNames.DOCUMENT));
                    updateDocsSyncViews();
                } else {
                    syncDocs.setVisibility(View.GONE);
                    syncDocsLast.setVisibility(View.GONE);
                    syncDocsStatus.setVisibility(View.GONE);
                    syncDocsStatusLabel.setVisibility(View.GONE);
                }
            }
            // Full and quick sync share SyncClickedListener and differ only in the type passed to
            // it; the change-company button gets its own confirmation flow.
            syncFull.setOnClickListener(new SyncClickedListener(SyncType.FULL));
            syncOrg.setOnClickListener(new OrgSyncClickedListener());
            username.setText(formatter.formatLoggedInUserFullName());
            syncShowRoles.setOnClickListener(new SyncShowRolesClickedListener());
            syncQuick.setOnClickListener(new SyncClickedListener(SyncType.QUICK));
            syncQuick.setText(formatter.formatPlural(R.string.syncScreenQuickSync, CustomNames.AUDIT, CustomNames.ACTION));
            // Fills the last-time and status labels for the full and quick syncs from the stored
            // settings.
            updateFullSyncViews();
            updateQuickSyncViews();

            includeEventsActions.setText(formatter.formatPlural(R.string.syncScreenInclude, CustomNames.AUDIT, CustomNames.ACTION));
            // The checkbox starts from the stored flag and writes every change straight back to
            // the settings.
            includeEventsActions.setChecked(applicationSettings.isSyncAllEventActions());
            includeEventsActions.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                    applicationSettings.setSyncAllEventActions(isChecked);
                }
            });
            groupText.setText(formatter.format(R.string.syncScreenGroup, CustomNames.GROUP));
            auditeeText.setText(formatter.format(R.string.syncScreenAuditee, CustomNames.AUDITEE));
            group.setAdapter(groupsAdapter);
            auditee.setAdapter(auditeeAdapter);
            // Both spinners start disabled; the observers enable them after their data loads, so
            // setAdapter's automatic first selection is ignored by SpinnerItemSelectedListener.
            group.setEnabled(false);
            auditee.setEnabled(false);
            group.setOnItemSelectedListener(new SpinnerItemSelectedListener(SpinnerType.GROUP));
            auditee.setOnItemSelectedListener(new SpinnerItemSelectedListener(SpinnerType.AUDITEE));
            feedbackEmail.setOnClickListener(v -> composeEmail());
            final Company company = CmoApplication.getInstance().getCompany();
            // The feedback link is hidden when the loaded company asks for it; with no company
            // loaded it stays visible.
            if(company != null && company.hideEmailFeedbackLinkOnMobile){
                feedbackEmail.setVisibility(View.GONE);
            }

            // Credentials are prepared only for non-OAuth logins
            if (!CmoApplication.getSettings().isLoginTypeOauth()) {
                newCred(provider.getLogin(), provider.getPassword());
            }

            companyName.setVisibility(View.VISIBLE);
            // Local companies are looked up for the stored master company, and the spinner starts
            // on the master company via getPos, or on the first row when it is not found.
            final List<Company> companiesDB = CompanyHelper.getInstance().getCompanyList(CmoApplication.getSettings().getMasterCompany());
            final ArrayAdapter<Company> arrayAdapter = new ArrayAdapter<Company>(getActivity(),
                    android.R.layout.simple_spinner_item, companiesDB);

            companyName.setAdapter(arrayAdapter);
            companyName.setSelection(getPos(companiesDB ,CmoApplication.getSettings().getMasterCompany()));
            companyName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    // Picking another company records it and shows the change button; picking the
                    // master company hides the button but still records its id in OrgID.
                    if ((companiesDB.get(position).companyId != CmoApplication.getSettings().getMasterCompany())) {
                        viewHolder.OrgID = companiesDB.get(position).companyId;
                        syncOrg.setVisibility(View.VISIBLE);
                    } else {
                        syncOrg.setVisibility(View.GONE);
                        OrgID = companiesDB.get(position).companyId;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // Disabled until the server's list arrives. The login type decides which request
            // fetches it: password credentials or the stored OAuth token.
            companyName.setEnabled(false);
            // Get list of Companies
            if (CmoApplication.getSettings().isLoginTypeOauth()) {
                // Get list of companies using Open ID
                getCompaniesOpenID();
            } else {
                // Get list of companies using default
                getCompanies();
            }
        }

        private void getCompanies() {
            // Fetches the companies with the password credentials. A non-empty answer is saved as
            // JSON in the multi-environment setting, sorted by name and shown on the UI thread. An
            // empty answer changes nothing, and a failure keeps the spinner disabled.
            final CompaniesRequest companiesRequest = new CompaniesRequest(newCredentials);
            companiesRequest.fetchCompanies(new CompaniesRequest.OnCompaniesResponseListener() {
                @Override
                public void onSuccessResponse(final Companies companies) {
                    if (companies.getCompanyList().size() > 0) {
                        CmoApplication.getSettings().setMultiEnvironment(new Gson().toJson(companies));
                        final List<com.quaritra.compliance.androidv17.json.entities.Company> companyList = companies.getCompanyList();
                        // Sorts with String.compareTo, which is case-sensitive: "Beta" comes
                        // before "alpha".
                        Collections.sort(companyList, (lhs, rhs) -> lhs.getCompanyName().compareTo(rhs.getCompanyName()));

                        final Activity activity = getActivity();
                        // The response can arrive after the fragment has left its activity; then
                        // the spinner is not updated.
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            companyName.setEnabled(true);
                            final CompaniesAdapter customAdapter = new CompaniesAdapter(activity, companyList);
                            companyName.setAdapter(customAdapter);
                            // Starts the new list on the master company, found by getTempPos, or
                            // on the first entry when it is absent.
                            companyName.setSelection(getTempPos(companyList,CmoApplication.getSettings().getMasterCompany()));
                            companyName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view,
                                                           int position, long id) {
                                    // Unlike the local list, the server list also gives the user
                                    // id for each company, stored in the holder for the later
                                    // company change.
                                    if (companyList.get(position).getCompanyID() != CmoApplication.getSettings().getMasterCompany()) {
                                        OrgID = companyList.get(position).getCompanyID();
                                        viewHolder.userID = companyList.get(position).getUserID();
                                        syncOrg.setVisibility(View.VISIBLE);
                                    } else {
                                        syncOrg.setVisibility(View.GONE);
                                        OrgID = companyList.get(position).getCompanyID();
                                        viewHolder.userID = companyList.get(position).getUserID();
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        });
                    }
                }

                @Override
                public void onFailedResponse(final IOException reason) {
                    companyName.setEnabled(false);
                }
            });
        }

        private void getCompaniesOpenID() {
            // Same flow as getCompanies, but the request is authenticated with the stored OAuth
            // access token instead of password credentials.
            final OpenIdCompaniesRequest companiesRequest = new OpenIdCompaniesRequest(CmoApplication.getSettings().getServerAccessToken());
            companiesRequest.fetchCompanies(new OpenIdCompaniesRequest.OnCompaniesResponseListener() {
                @Override
                public void onSuccessResponse(final Companies companies) {
                    if (companies.getCompanyList().size() > 0) {
                        CmoApplication.getSettings().setMultiEnvironment(new Gson().toJson(companies));
                        final List<com.quaritra.compliance.androidv17.json.entities.Company> companyList = companies.getCompanyList();
                        Collections.sort(companyList, (lhs, rhs) -> lhs.getCompanyName().compareTo(rhs.getCompanyName()));

                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            companyName.setEnabled(true);
                            final CompaniesAdapter customAdapter = new CompaniesAdapter(activity, companyList);
                            companyName.setAdapter(customAdapter);
                            companyName.setSelection(getTempPos(companyList,CmoApplication.getSettings().getMasterCompany()));
                            companyName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view,
                                                           int position, long id) {
                                    if (companyList.get(position).getCompanyID() != CmoApplication.getSettings().getMasterCompany()) {
                                        OrgID = companyList.get(position).getCompanyID();
                                        viewHolder.userID = companyList.get(position).getUserID();
                                        syncOrg.setVisibility(View.VISIBLE);
                                    } else {
                                        syncOrg.setVisibility(View.GONE);
                                        OrgID = companyList.get(position).getCompanyID();
                                        viewHolder.userID = companyList.get(position).getUserID();
                                    }
                                }
                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        });
                    }
                }

                @Override
                public void onFailedResponse(final IOException reason) {
                    companyName.setEnabled(false);
                }
            });
        }


        /**
         * Returns the index of the first company whose id matches, or 0 when none does or the list
         * is empty: for ids [5, 9, 12], id 9 gives 1 and id 7 gives 0.
         */
        int getPos(List<Company> list, long id) {
            int position = 0;
            for (Company a : list) {
                if (a.companyId == id) {
                    return position;
                }
                position++;
            }
            return 0;
        }

        /**
         * Same search for server companies. The id is cast to int before comparing, so a long id
         * is cut to its low 32 bits.
         */
        int getTempPos(List<com.quaritra.compliance.androidv17.json.entities.Company> list, long id) {
            int position = 0;
            for (com.quaritra.compliance.androidv17.json.entities.Company a : list) {
                if (a.getCompanyID() == (int) id) {
                    return position;
                }
                position++;
            }
            return 0;
        }

        /**
         * Init android email client for sending logs feedback.
         */
        void composeEmail() {
            // Send with logs file
            File file = new File(FileLoggingTree.getLogFilePath());
            // The log file is shared through the FileProvider authority "<package>.provider", and
            // the read grant flag lets the mail app open the content URI.
            Context context = requireContext();
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.feedbackMail)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback));
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The intent is limited to the Gmail package; when Gmail cannot handle it,
            // resolveActivity returns null and a toast is shown instead.
            emailIntent.setPackage("com.google.android.gm"); // gmail
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            if (emailIntent.resolveActivity(requireActivity().getPackageManager()) != null) {
                startActivity(emailIntent);
            } else {
                Toasts.showToastLong(getActivity(), R.string.feedback_error);
            }
        }

        /**
         * Sets the text of the last synchronisation label of the given textview.
         *
         * @param textView The text view to update the text of.
         * @param date     The date of the last synchronisation.
         */
        private void setLastSyncTime(final TextView textView, final Date date) {
            // The date is formatted with DATETIME_LONG_SHORT_FORMAT and placed into the lastSync
            // string.
            textView.setText(getString(R.string.lastSync, DateTimeFormatter.DATETIME_LONG_SHORT_FORMAT.format(date)));
        }

        /**
         * Sets the view status related with synchronisation type status.
         *
         * @param textView The text view to update the text of.
         * @param status   The status for synchronisation type.
         */
        private void setStatus(final TextView textView, final SyncStatus status) {
            // SUCCESS and FAILURE set both text and colour; UNKNOWN sets only the text and keeps
            // whatever colour the view had.
            switch (status) {
                case SUCCESS:
                    textView.setTextColor(getResources().getColor(R.color.status_success));
                    textView.setText(getString(R.string.syncStatusSuccess));
                    break;
                case FAILURE:
                    textView.setTextColor(getResources().getColor(R.color.status_failure));
                    textView.setText(getString(R.string.syncStatusFailure));
                    break;
                case UNKNOWN:
                    textView.setText(getString(R.string.syncStatusUnknown));
                    break;
            }
        }

        /**
         * Prepares and return the appropriate adapter for the given spinner type.
         *
         * @param spinnerType the type of the period spinner.
         * @return The appropriately prepared adapter.
         */
        private BaseAdapter prepareSpinnerAdapter(final SpinnerType spinnerType) {
            // Builds the labels for a period spinner; the entry equal to the configured default is
            // shown with the syncScreenDefault text. For the GROUP and AUDITEE types it returns
            // null; those spinners use their own adapters.
            ArrayAdapter adapter = null;
            switch (spinnerType) {
                case THRU_DATE:
                    // Initialize values
                    final int thruDateCount = thruDateValues.size();
                    String[] thruDateItemValues = new String[thruDateCount];
                    for (int i = 0; i < thruDateCount; i++) {
                        Integer value = thruDateValues.get(i);
                        String item;
                        if (value.equals(defaultThruPeriod)) {
                            item = getString(R.string.syncScreenDefault, defaultThruPeriod);
                        } else {
                            item = value.toString();
                        }
                        thruDateItemValues[i] = item;
                    }
                    // Initialize adapter
                    adapter = getArrayAdapter(thruDateItemValues);
                    break;
                case FROM_DATE:
                    final int fromDateCount = fromDateValues.size();
                    String[] fromDateItemValues = new String[fromDateCount];
                    // The loop stops one short, and the last slot is always labelled "All", which
                    // relies on the comparator having put the negative marker last. For [7, 14,
                    // 30, -1] with default 14 the labels are "7", the default label for 14, "30"
                    // and "All".
                    for (int i = 0; i < fromDateCount - 1; i++) {
                        Integer value = fromDateValues.get(i);
                        String item;
                        if (value.equals(defaultFromPeriod)) {
                            item = getString(R.string.syncScreenDefault, defaultFromPeriod);
                        } else {
                            item = value.toString();
                        }
                        fromDateItemValues[i] = item;
                    }
                    fromDateItemValues[fromDateCount - 1] = getString(R.string.syncScreenAll);
                    // Initialize adapter
                    adapter = getArrayAdapter(fromDateItemValues);
                    break;
            }
            return adapter;
        }

        /**
         * Provides and initialize adapter for the given item values.
         *
         * @param itemValues the values for the items of the adapter.
         * @param <T>        The type of the items.
         * @return The instantiated and prepared array adapter.
         */
        private <T> ArrayAdapter<T> getArrayAdapter(final T[] itemValues) {
            ArrayAdapter<T> adapter;
            // Both the closed spinner and its drop-down use the platform's standard layouts.
            adapter = new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_item, itemValues);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            return adapter;
        }
    }// End of viewHolder

    /**
     * files[0] is the source and files[1] the target. isBackupClicked is read again when the task
     * runs, not when it was created. The progress dialog is indeterminate and cannot be cancelled,
     * and stays up until onPostExecute.
     */
    public class BackupTask extends AsyncTask<File, Long, Boolean> {
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = ProgressDialog.show(getContext(), "",
                    getString(R.string.message_loading), true);
        }

        @Override
        protected Boolean doInBackground(File... files) {
            boolean isSuccess;
            try {
                // After a restore (isBackupClicked false) the source, which is the backup folder,
                // is deleted once the copy succeeds; any exception from the copy or the delete
                // reports failure.
                mFileUtils.copy(files[0], files[1]);
                if (!isBackupClicked) {
                    mFileUtils.deleteFile(files[0]);
                }
                isSuccess = true;
            } catch (Exception e) {
                isSuccess = false;
            }

            return isSuccess;

        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Closes the progress dialog, then reports failure, a finished backup or a finished
            // restore, again using the current value of isBackupClicked.
            progress.dismiss();
            if (!result) {
                alertDialogs.confirmationDialog(getString(R.string.commonError),
                        getString(R.string.syncStatusFailure), getContext());
            } else if (isBackupClicked) {
                alertDialogs.confirmationDialog(getString(R.string.syncScreenInfo),
                        getString(R.string.syncScreenBackupInfo), getContext());
            } else {
                alertDialogs.confirmationDialog(getString(R.string.syncScreenInfo),
                        getString(R.string.syncScreenRestoreInfo), getContext());
            }
        }
    }

    /**
     * The listener for the items in a given spinner
     */
    private class SpinnerItemSelectedListener implements AdapterView.OnItemSelectedListener {
        // The type of the spinner which the listener is registered on
        private final SpinnerType type;

        /**
         * The default constructor.
         *
         * @param type The type of the spinner which the listener is registered on.
         */
        private SpinnerItemSelectedListener(final SpinnerType type) {
            // One listener class serves four spinners; the type chosen here selects the branch in
            // onItemSelected.
            this.type = type;
        }

        @Override
        public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l) {
            // For the period spinners the position i indexes the value list built in the same
            // order, and the choice is saved at once.
            switch (type) {
                case THRU_DATE:
                    applicationSettings.setSyncThruPeriod(thruDateValues.get(i));
                    break;
                case FROM_DATE:
                    applicationSettings.setSyncFromPeriod(fromDateValues.get(i));
                    break;
                case GROUP:
                    // An empty database (before the initial sync) lists no group to keep
                    if (viewHolder.group.isEnabled() && applicationSettings.isInitSyncCompleted()) {
                        // The chosen group goes into the bundle and the settings, then only the
                        // auditee adapter is reloaded, so the auditee list follows the group.
                        final Group group = (Group) adapterView.getAdapter().getItem(i);
                        GroupHelper.putObjectToBundle(dataBundle, group);
                        applicationSettings.setSyncGroupId(group.groupId);
                        // We have a different setting for the current group, so we reset
                        chainedAdapters.updateAdapters(auditeeAdapter);
                    }
                    break;
                case AUDITEE:
                    // Ignored while the spinner is disabled, so the first selection made by
                    // loading does not replace the saved auditee.
                    if (viewHolder.auditee.isEnabled()) {
                        final Auditee auditee = (Auditee) adapterView.getAdapter().getItem(i);
                        AuditeeHelper.putObjectToBundle(dataBundle, auditee);
                        applicationSettings.setSyncAuditeeId(auditee.auditeeId);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> adapterView) {
        }
    }

    /**
     * The listener for the perform each type of sync.
     */
    private class SyncClickedListener implements View.OnClickListener {
        // The listened operation type.
        private final SyncType type;

        /**
         * Default constructor.
         *
         * @param type The operation type.
         */
        private SyncClickedListener(final SyncType type) {
            this.type = type;
        }

        @Override
        public void onClick(final View view) {
            // Until the user ticks "don't remind again", a dialog with that checkbox appears
            // first. It cannot be cancelled, the checkbox writes the preference at once, and only
            // OK starts the sync.
            if (!appSharedPreferences.getBooleanPrefs(Constants.DONT_SHOW_AGAIN)) {
                final View checkBoxView = View.inflate(requireActivity(), R.layout.checkbox, null);
                final CheckBox checkBox = checkBoxView.findViewById(R.id.checkbox);
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> appSharedPreferences.setBooleanPrefs(Constants.DONT_SHOW_AGAIN, isChecked));
                checkBox.setText(getString(R.string.dont_remind_again));
                final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setTitle(getString(R.string.sync_title));
                builder.setMessage(getString(R.string.sync_message)).setView(checkBoxView).setCancelable(false)
                        .setPositiveButton(getString(R.string.commonOk), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                performSync(type, listener);
                            }
                        }).show();

            } else {
                performSync(type, listener);
            }
        }
    }

    /**
     * The listener for the perform each type of sync.
     */
    private class OrgSyncClickedListener implements View.OnClickListener {

        /**
         * After confirmation, the flag for the shared listener is set, the password credentials
         * are rebuilt, every audit is marked SYNC_TO_SERVER and a quick sync runs. If the sync
         * succeeds, the listener continues the change. Close only dismisses the dialog.
         */
        @Override
        public void onClick(final View view) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(getString(R.string.sync_title));
            builder.setMessage(getString(R.string.messageDialogChangeEnvironment)).setCancelable(false)
                    .setPositiveButton(getString(R.string.commonOk), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            viewHolder.isOrgSync = true;
                            newCred(provider.getLogin(), provider.getPassword());
                            AuditHelper.getInstance().setStatus(SyncStatusCode.SYNC_TO_SERVER);
                            performSync(SyncType.QUICK, listener);
                        }
                    }).setNegativeButton(getString(R.string.commonClose),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            })
                    .show();
        }
    }

    private class SyncShowRolesClickedListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // Lists the current user's roles as formatted by RolesFormatter; the dialog button
            // cancels it.
            alertDialogs.showRolesAlertDialog(getString(R.string.showRolesDialogTitle),
                    RolesFormatter.formatRoles(), requireContext(),
                    (dialog, which) -> dialog.cancel());
        }
    }


    /**
     * The types of the possible spinners in the fragment.
     */
    private enum SpinnerType {
        /**
         * The two period spinners write to the settings directly; GROUP and AUDITEE also update
         * the data bundle.
         */
        THRU_DATE,
        FROM_DATE,
        GROUP,
        AUDITEE
    }

    /**
     * *********************************************************
     * *** OAUTH ***
     */
    private OnGroupsSyncedListener onGroupsSyncedListener;

    /**
     * Shared completion handler for syncs started from this screen; it updates the state, the
     * views and the queue, and continues a pending company change.
     */
    private OnSyncFinishedListener listener = new OnSyncFinishedListener() {
        @Override
        public void onSyncFinished(final SyncType syncType, final boolean isSuccess) {
            // A company change continues only when one is pending and the quick sync succeeded.
            // The group listener and selection are reset so that the INIT sync asks for a group
            // again, and the new master company is stored before signing in again by the login
            // type.
            if (viewHolder.isOrgSync && isSuccess){
                // Reset the value before Sync is begin
                onGroupsSyncedListener = null;
                isGroupSelected = false;
                CmoApplication.getSettings().setMasterCompany((int) viewHolder.OrgID);
                if (CmoApplication.getSettings().isLoginTypeOauth()) {
                    checkAndSyncOpenID();
                }else{
                    checkAndSync();
                }
            }
            // Cleared in every case, so a failed quick sync drops the pending change and the user
            // has to confirm again.
            viewHolder.isOrgSync = false;
            // An INIT result removes the accounts, marks the init sync as failed and drops the
            // database; every other type records its own success or failure.
            if (syncType == SyncType.INIT) {
                //Remove all existing accounts
                CmoApplication.getAccountProvider().removeAllAccounts();
                applicationSettings.setInitSuccessSyncStatus(SyncStatus.FAILURE);
                HelperFactory.getHelper().dropDatabase(CmoApplication.getInstance());
            } else {
                CmoApplication.getSettings().setSyncStatus(syncType, (isSuccess) ? SyncStatus.SUCCESS : SyncStatus.FAILURE);
            }

            // On success the logged-in user is marked as no longer loaded from the database, the
            // name label is refreshed and the last sync time for the type is updated.
            if (isSuccess) {
                CmoApplication.getInstance().getLoggedInUser().fromDatabase = false;
                viewHolder.username.setText(formatter.formatLoggedInUserFullName());
                applicationSettings.updateLastSyncTime(syncType, true);
                // Refreshes the backup and restore buttons and downloads the documents
                if (syncType == SyncType.FULL && DocumentHelper.getInstance().getDocumentsCount() > 0) {
                    setBackupAndRestore();
                    // When the app is in the background the download is not started; the flag
                    // makes the next onResume start it.
                    isBackground = App.isAppIsInBackground(requireActivity());
                    if (!isBackground) {
                        downloadDocument();
                    }
                } else {
                    if (syncType == SyncType.DOCS) {
                        // After a document sync the background state is also recorded, and a true
                        // value makes the next onResume open the download dialog.
                        isBackground = App.isAppIsInBackground(requireActivity());
                        if (!isBackground) {
                        }
                    }
                }
            }

            // The database backup file is deleted after FULL and DOCS syncs, whether they
            // succeeded or not, but not after QUICK.
            File fileToDelete = new File(DBHelper.getDbBackupFilePath());
            FileUtils fileUtils = new FileUtils();

            switch (syncType) {
                case FULL:
                    fileUtils.deleteFile(fileToDelete);
                    // A full sync may bring new default periods, so the lists are rebuilt before
                    // updateFullSyncViews rebuilds the period spinners; the home screen items are
                    // told to refresh.
                    initDateValues();
                    viewHolder.updateFullSyncViews();
                    CmoApplication.getInstance().getEventBus().post(new RefreshHomeItemEvent());
                    break;
                case QUICK:
                    viewHolder.updateQuickSyncViews();
                    break;
                case DOCS:
                    fileUtils.deleteFile(fileToDelete);
                    viewHolder.updateDocsSyncViews();
                    break;
            }

            // The flag drops before the next queued sync starts, since startSync raises it again
            // through performSync when the queue has an id.
            isSyncInProcess = false;
            startSync();
            // Detaching and attaching rebuilds the view and reruns onResume, which builds fresh
            // adapters and a new ViewHolder. It is skipped while the app is in the background.
            if (!App.isAppIsInBackground(requireActivity())) {
                getParentFragmentManager()
                        .beginTransaction()
                        .detach(SyncFragment.this)
                        .attach(SyncFragment.this)
                        .commit();
            }
        }
    };

    private static boolean isNetworkAvailable(final Context context) {
        // A null context means no network.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = null;

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // From Android 10 the active network counts when it carries cellular, Wi-Fi or
            // Ethernet transport; other transports, or no active network, give false. Earlier
            // versions ask NetworkInfo whether the active network is connected, and any exception
            // there is logged and counted as no network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        Timber.i("update_statut Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Timber.i("update_statut %s", e.getMessage());
                }
            }
        }
        Timber.i("update_statut. Network is available : FALSE ");
        return false;
    }

    private void processSubmitData(final String email) {
        // Without a network the company change stops with a toast. When the server URL is not
        // confirmed, protocol detection starts and this call returns without syncing.
        if (!isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.toastNoInternet, Toast.LENGTH_LONG).show();
            return;
        }
        if (!CmoApplication.getInstance().isServerUrlOk()) {
            determineAddress();
            return;
        }

        // Set the sync status code of every audit to 4
        List<Audit> audits = AuditHelper.getInstance().queryForAll();
        // Marks each audit SYNC_TO_SERVER and writes back only those whose code differs, which
        // saves an update for audits already marked.
        for (int i = 0; i < audits.size(); i++) {
            if (audits.get(i).syncStatusCode != SyncStatusCode.SYNC_TO_SERVER) {
                audits.get(i).syncStatusCode = SyncStatusCode.SYNC_TO_SERVER;
                AuditHelper.getInstance().update(audits.get(i));
            }
        }

        syncPreviousSyncCurrent();
    }

    private void determineAddress() {
        // Runs the protocol check on the stored server URL and posts ServerProtocolQualifiedEvent
        // when it finishes.
        fireProtocolQualifier(ApplicationSettings.getInstance(null).getServerUrl(), () -> CmoApplication.getInstance().getEventBus().post(new ProtocolQualifier.ServerProtocolQualifiedEvent()));
    }

    private void fireProtocolQualifier(final String host, final Runnable callback) {
        ListeningExecutorService executor = CmoApplication.getInstance().getNetBackgroundExecutor();
        ProtocolQualifier protocolQualifier = new ProtocolQualifier(host);
        // The qualifier is registered with the application before it runs. The callback is
        // attached to the submitted future, so it runs on the executor when the check completes,
        // whether it succeeded or failed.
        CmoApplication.getInstance().setProtocolQualifier(protocolQualifier);
        executor.submit(protocolQualifier)
                .addListener(callback, executor);
    }

    private void syncPreviousSyncCurrent() {
        performQuickThenInitSync(newToken);
    }

    private void performQuickThenInitSync(ServerAccessToken token) {
        // Time consuming operation
        DBHelper dbhelper;
        // Drops the database and opens it writable with the account password to create it again,
        // then closes it, all on the calling thread. The token is stored before the remaining
        // reset in deletePreviousSyncCurrent.
        dbhelper = new DBHelper(getActivity());
        dbhelper.dropDatabase(getActivity());
        DBHelper dbHelper = new DBHelper(getActivity());
        dbHelper.getWritableDatabase(provider.getPassword());
        dbHelper.close();
        CmoApplication.getSettings().setServerAccessToken(token);
        deletePreviousSyncCurrent();
    }

    private SyncUpParameters prepareSyncUpParams() {
        ApplicationSettings settings = CmoApplication.getSettings();
        // Unlike prepareRequest, a master company of 0 becomes -2, the auditee is null, the dates
        // come from AutoSyncSettingsService, and neither credentials nor a last sync date are set.
        return new SyncUpParameters()
                .setCompanyId(settings.getMasterCompany() == 0 ? -2L : settings.getMasterCompany())
                .setGroupId(settings.getSyncGroupId()).setAuditeeId(null)
                .setSyncAllFindings(settings.isSyncAll())
                .setFromDate(AutoSyncSettingsService.getFromDate())
                .setThroughDate(AutoSyncSettingsService.getToDate());
    }

    private void deletePreviousSyncCurrent() {
        // The data is cleared before the company and user ids are written, so the INIT sync runs
        // with the new company, the new user and the group reset by clearPreviousUserData.
        CmoApplication.getSettings().setServerAccessToken(newToken);
        clearPreviousUserData();
        CmoApplication.getSettings().setMasterCompany((int) viewHolder.OrgID);
        CmoApplication.getSettings().setUserId(viewHolder.userID);
        performInitSync();
    }

    private void initOnGroupsSyncedListener() {
        // Built once per company change; the listener sets it to null at the start of each change.
        if (onGroupsSyncedListener != null) {
            return;
        }

        // Called when the user picks a group: it marks the choice, saves the group and runs
        // performInitSync again, which then passes isGroupSelected as true.
        final OnGroupSelectedListener onGroupSelectedListener = groupId -> {
            isGroupSelected = true;
            CmoApplication.getSettings().setSyncGroupId(groupId);
            performInitSync();
        };

        // receive list of groups
        onGroupsSyncedListener = groups -> SelectGroupFragment.replaceWithFragment(getParentFragmentManager(), getActivity(), R.id.container, groups, onGroupSelectedListener);
    }

    private void performInitSync() {
        initOnGroupsSyncedListener();

        // With the reminder turned off the INIT sync starts at once; otherwise the same steps run
        // behind the OK button of the reminder dialog.
        if (appSharedPreferences.getBooleanPrefs(Constants.DONT_SHOW_AGAIN)) {
            // SyncTimeService is started before the INIT sync and stopped by the listener if that
            // sync fails.
            getActivity().startService(new Intent(getActivity(), SyncTimeService.class));
            SyncUpParameters request = prepareSyncUpParams();
            OnSyncFinishedListener listener = new OnSyncFinishedListener() {

                @Override
                public void onSyncFinished(final SyncType syncType, final boolean isSuccess) {
                    // Records the init outcome. Success reloads the custom names, opens the
                    // document download and clears both DBUpgrade flags; failure stops
                    // SyncTimeService and shows a toast.
                    CmoApplication.getSettings().setInitSuccessSyncStatus((isSuccess == true) ? SyncStatus.SUCCESS : SyncStatus.FAILURE);
                    if (isSuccess) {
                        CmoApplication.getInstance().initializeCustomNames();
                        DownloadDocumentsDialog.show(getParentFragmentManager(), requireActivity());
                        appSharedPreferences.setBooleanPrefs("DBUpgrade", false);
                        Constants.DBUpgrade = false;
                    } else {
                        getActivity().stopService(new Intent(getActivity(), SyncTimeService.class));
                        Toasts.showToastShort(getActivity(), R.string.toastSyncPreparationFailed);
                    }
                    // Runs after success and failure alike: the master company is written from
                    // viewHolder.OrgID again, the period lists are rebuilt and the home items
                    // refresh before the fragment is reattached.
                    CmoApplication.getSettings().setMasterCompany((int) viewHolder.OrgID);
                    initDateValues();
                    CmoApplication.getInstance().getEventBus().post(new RefreshHomeItemEvent());
                    if (!App.isAppIsInBackground(requireActivity())) {
                        getParentFragmentManager()
                                .beginTransaction()
                                .detach(SyncFragment.this)
                                .attach(SyncFragment.this)
                                .commit();
                    }
                }
            };

            // Remove any previous status.
            SpecificAuditStatusHelper.statuses = null;
            // The SyncTask receives the group listener and isGroupSelected, so it can stop to ask
            // for a group and be run again after the choice.
            new SyncTask(getActivity(), SyncType.INIT, listener, onGroupsSyncedListener, isGroupSelected, getActivity())
                    .executeOnExecutor(CmoApplication.getInstance().getNetBackgroundExecutor(), request);
            ApplicationSettings.getInstance(null).setServerUrl(CmoApplication.getSettings().getServerUrl());
        } else {
            // Same reminder dialog as SyncClickedListener: the checkbox writes the preference at
            // once, and the dialog cannot be cancelled.
            final View checkBoxView = View.inflate(requireActivity(), R.layout.checkbox, null);
            final CheckBox checkboxView = checkBoxView.findViewById(R.id.checkbox);
            checkboxView.setOnCheckedChangeListener((buttonView, isChecked) -> appSharedPreferences.setBooleanPrefs(Constants.DONT_SHOW_AGAIN, isChecked));
            checkboxView.setText(getString(R.string.dont_remind_again));
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setTitle(getString(R.string.sync_title));
            builder.setMessage(getString(R.string.sync_message)).setView(checkBoxView)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.commonOk), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            getActivity().startService(new Intent(getActivity(), SyncTimeService.class));

                            SyncUpParameters request = prepareSyncUpParams();

                            OnSyncFinishedListener listener = new OnSyncFinishedListener() {

                                @Override
                                public void onSyncFinished(final SyncType syncType, final boolean isSuccess) {
                                    // Same outcome handling as the direct path, except that the
                                    // document download dialog opens before the custom names are
                                    // reloaded.
                                    CmoApplication.getSettings().setInitSuccessSyncStatus((isSuccess == true) ? SyncStatus.SUCCESS : SyncStatus.FAILURE);
                                    if (isSuccess) {
                                        DownloadDocumentsDialog.show(getParentFragmentManager(), requireActivity());
                                        CmoApplication.getInstance().initializeCustomNames();
                                        appSharedPreferences.setBooleanPrefs("DBUpgrade", false);
                                        Constants.DBUpgrade = false;
                                    } else {
                                        getActivity().stopService(new Intent(getActivity(), SyncTimeService.class));
                                        Toasts.showToastShort(getActivity(), R.string.toastSyncPreparationFailed);
                                    }
                                    CmoApplication.getSettings().setMasterCompany((int) viewHolder.OrgID);
                                    initDateValues();
                                    CmoApplication.getInstance().getEventBus().post(new RefreshHomeItemEvent());
                                    if (!App.isAppIsInBackground(requireActivity())) {
                                        getParentFragmentManager()
                                                .beginTransaction()
                                                .detach(SyncFragment.this)
                                                .attach(SyncFragment.this)
                                                .commit();
                                    }
                                }
                            };
                            // The static status cache is cleared before this INIT sync too, as on
                            // the direct path.
                            SpecificAuditStatusHelper.statuses = null;
                            new SyncTask(getActivity(), SyncType.INIT, listener, onGroupsSyncedListener, isGroupSelected, getActivity())
                                    .executeOnExecutor(CmoApplication.getInstance().getNetBackgroundExecutor(), request);
                            ApplicationSettings.getInstance(null).setServerUrl(CmoApplication.getSettings().getServerUrl());

                        }
                    }).show();
        }
    }

    /**
     * Drops the database and resets the init sync status and the sync group, whose rows go with it.
     */
    private void clearPreviousUserData() {
        // Drops the database through the shared helper, sets the init status to UNKNOWN and the
        // sync group to -2.
        HelperFactory.getHelper().dropDatabase(getActivity());
        CmoApplication.getSettings().setInitSuccessSyncStatus(SyncStatus.UNKNOWN);
        CmoApplication.getSettings().setSyncGroupId(-2L);
    }

    public void releaseWakeLock() {
        // Does nothing unless the lock is held; only then are the window flags added in the
        // ViewHolder constructor cleared.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            requireActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The wake lock is released here, so it is held for as long as the fragment exists, or
        // until the acquire timeout ends it first.
        releaseWakeLock();
    }
}
