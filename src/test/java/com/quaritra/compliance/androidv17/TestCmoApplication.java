package com.quaritra.compliance.androidv17;

import android.os.AsyncTask;
import android.os.Looper;

import androidx.core.content.FileProvider;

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
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own Application. Robolectric starts a new one for every test in the same JVM, so what an
 * earlier test's app left is ended first: its threads (whose late posts to the main looper are
 * dropped) and the singletons that keep its context.
 */
public class TestCmoApplication extends CmoApplication {
    @Override
    public void onCreate() {
        CmoApplication previous = CmoApplication.getInstance();
        if (previous != null) {
            try {
                // its screens' background work first, which may wait on these executors' tasks
                ThreadPoolExecutor asyncTasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
                for (int i = 0; i < 3000 && (asyncTasks.getActiveCount() > 0 || !asyncTasks.getQueue().isEmpty()); i++) {
                    Thread.sleep(10);
                }
                for (ExecutorService executor : new ExecutorService[]{previous.getBackgroundExecutor(),
                        previous.getNetBackgroundExecutor()}) {
                    executor.shutdownNow();
                    executor.awaitTermination(30, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper().getQueue()).reset();
        }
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
            // The file provider's folders, which are those of the earlier test's app.
            Field fileProviderPaths = FileProvider.class.getDeclaredField("sCache");
            fileProviderPaths.setAccessible(true);
            ((Map<?, ?>) fileProviderPaths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The dashboard page an earlier test's home screen kept.
        DashboardTabsPagerAdapter.dashboardFragment = null;
        super.onCreate();
    }
}
