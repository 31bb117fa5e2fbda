package com.quaritra.compliance.androidv17;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.quaritra.compliance.androidv17.accounts.AccountProvider;
import com.quaritra.compliance.androidv17.gui.adapters.DashboardTabsPagerAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.oAuthCore.AuthStateManager;
import com.quaritra.compliance.androidv17.services.AuditAnswerService;
import com.quaritra.compliance.androidv17.services.AuditService;
import com.quaritra.compliance.androidv17.services.AuditStructureService;
import com.quaritra.compliance.androidv17.services.AuditWorkflowService;
import com.quaritra.compliance.androidv17.structures.RiskMatrix;
import com.quaritra.compliance.androidv17.sync.ApiCallTriggerRequest;
import com.quaritra.compliance.androidv17.sync.CurrenciesRequest;
import com.quaritra.compliance.androidv17.sync.LastCompletedAuditRequest;
import com.quaritra.compliance.androidv17.sync.SyncErrorsStat;
import com.quaritra.compliance.androidv17.utils.GpsFusedLocationProvider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own Application. Robolectric starts a new one for every test in the same JVM, so the
 * singletons that an earlier test's app created (and that keep its context) are dropped first.
 */
public class TestCmoApplication extends CmoApplication {
    private static final List<Activity> OPENED = new ArrayList<>();

    @Override
    public void onCreate() {
        HelperFactory.releaseHelper();
        Class<?>[] singletons = {ApplicationSettings.class, StorageService.class, AccountProvider.class,
                AuthStateManager.class, AuditWorkflowService.class, AuditService.class, AuditAnswerService.class,
                AuditStructureService.class, RiskMatrix.class, SyncErrorsStat.class, LastCompletedAuditRequest.class,
                CurrenciesRequest.class, ApiCallTriggerRequest.class, GpsFusedLocationProvider.class,
                LoadingProgressDialog.class};
        try {
            for (Class<?> type : singletons) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        // Screens an earlier test left open keep their windows: its background work would still lay
        // them out in this test, against this test's empty database.
        for (Activity activity : OPENED) {
            View decor = activity.getWindow().peekDecorView();
            if (decor instanceof ViewGroup) {
                ((ViewGroup) decor).removeAllViews();
            }
        }
        OPENED.clear();
        // The home screen keeps its dashboard page in a static field that only onDetach clears.
        DashboardTabsPagerAdapter.dashboardFragment = null;
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
                OPENED.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
