package com.quaritra.compliance.androidv17;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.quaritra.compliance.androidv17.accounts.AccountProvider;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.database.helpers.CustomNameHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.events.ServerUrlChangedEvent;
import com.quaritra.compliance.androidv17.utils.FileLoggingTree;
import com.quaritra.compliance.androidv17.utils.ProtocolQualifier;
import com.google.common.base.Strings;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.net.ConnectException;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * The application: starts logging, the crash handler, the settings and the database, and keeps
 * the app-wide event bus, executors, server protocol and logged-in user.
 */
public class CmoApplication extends Application {
    public static final String TAG = CmoApplication.class.getSimpleName();

    private static CmoApplication instance;

    /** Subscribers touch views, so an event posted off the main thread is delivered on it. */
    private final EventBus eventBus = new EventBus() {
        @Override
        public void post(Object event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainThreadExecutor.execute(() -> super.post(event));
            }
        }
    };
    private final ListeningExecutorService backgroundExecutor = newExecutor("cmo-background-%d");
    private final ListeningExecutorService netBackgroundExecutor = newExecutor("cmo-net-%d");
    private final Executor mainThreadExecutor = new Handler(Looper.getMainLooper())::post;
    private volatile ProtocolQualifier protocolQualifier;
    private User user;

    public static CmoApplication getInstance() {
        return instance;
    }

    public static ApplicationSettings getSettings() {
        return ApplicationSettings.getInstance(instance);
    }

    public static AccountProvider getAccountProvider() {
        return AccountProvider.getInstance(instance);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Timber.uprootAll();
        Timber.plant(new FileLoggingTree(this));
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler(), this));
        getSettings();
        HelperFactory.setHelper(this);
        eventBus.register(this);
        initializeCustomNames();
        qualifyProtocol();
    }

    private static ListeningExecutorService newExecutor(String nameFormat) {
        return MoreExecutors.listeningDecorator(Executors.newCachedThreadPool(
                new ThreadFactoryBuilder().setNameFormat(nameFormat).setDaemon(true).build()));
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public ListeningExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }

    public ListeningExecutorService getNetBackgroundExecutor() {
        return netBackgroundExecutor;
    }

    public Executor getMainThreadExecutor() {
        return mainThreadExecutor;
    }

    @Subscribe
    public void onServerUrlChanged(ServerUrlChangedEvent event) {
        qualifyProtocol();
    }

    /**
     * A URL that names its scheme is qualified at once; otherwise a request on the network
     * executor finds the protocol, and until then isServerUrlOk is false.
     */
    private void qualifyProtocol() {
        String serverUrl = getSettings().getServerUrl();
        if (Strings.isNullOrEmpty(serverUrl)) {
            return;
        }
        ProtocolQualifier qualifier = new ProtocolQualifier(serverUrl);
        protocolQualifier = qualifier;
        if (serverUrl.toLowerCase(Locale.US).matches("https?://.*")) {
            qualifier.run();
        } else {
            netBackgroundExecutor.submit(qualifier);
        }
    }

    public ProtocolQualifier getProtocolQualifier() {
        return protocolQualifier;
    }

    public void setProtocolQualifier(ProtocolQualifier protocolQualifier) {
        this.protocolQualifier = protocolQualifier;
    }

    public boolean isServerUrlOk() {
        ProtocolQualifier qualifier = protocolQualifier;
        return qualifier != null && qualifier.getProtocol() != null;
    }

    /**
     * The qualified protocol, the server URL setting without its scheme and trailing slashes,
     * then the path: "/api/sync/" on "host:81/cmo/" gives "http://host:81/cmo/api/sync/".
     */
    public String prepareUrl(String path) throws ConnectException {
        String serverUrl = getSettings().getServerUrl();
        ProtocolQualifier qualifier = protocolQualifier;
        String protocol = qualifier == null ? null : qualifier.getProtocol();
        if (protocol == null || Strings.isNullOrEmpty(serverUrl)) {
            throw new ConnectException("the server address or its protocol is unknown");
        }
        String host = serverUrl.replaceFirst("(?i)^https?://", "").replaceFirst("/+$", "");
        return protocol + host + (path.startsWith("/") ? "" : "/") + path;
    }

    /**
     * The logged-in user: the one whose id the settings keep, read again once its fromDatabase
     * flag is cleared; null while no such user is stored. (Context.getUser(), a framework method
     * of another type, rules out the name getUser here.)
     */
    public synchronized User getLoggedInUser() {
        if (user == null || !user.fromDatabase) {
            User stored = UserHelper.getInstance().getUserById(getSettings().getUserId());
            if (stored != null) {
                stored.calcTimeZone(this);
                if (user != null) {
                    eventBus.unregister(user);
                }
                eventBus.register(stored);
                user = stored;
            }
        }
        return user;
    }

    /**
     * The company the synced data belongs to, or null before a sync.
     */
    public Company getCompany() {
        return CompanyHelper.getInstance().getCurrentCompany();
    }

    /**
     * The user is read again on next use, as the dictionaries that hold it are about to change.
     */
    public synchronized void forgetBusinessRules() {
        if (user != null) {
            user.fromDatabase = false;
        }
    }

    public void initializeCustomNames() {
        CustomNameHelper.getInstance().loadCustomNames();
    }

    /**
     * Diagonal of the activity's display in inches.
     */
    public double getScreenDimension(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
    }

    public String getVersion() throws PackageManager.NameNotFoundException {
        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }

    /**
     * Switches the app's resources to a language code such as "en".
     */
    public void setLanguage(String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(getResources().getConfiguration());
        configuration.setLocale(locale);
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    /**
     * Starts a session in the log with the app version and the device.
     */
    public void addLogHeader() {
        String version;
        try {
            version = getVersion();
        } catch (PackageManager.NameNotFoundException e) {
            version = "?";
        }
        Timber.i("==== %s %s on %s ====", getPackageName(), version, Constants.DEVICE_INFO);
    }
}
