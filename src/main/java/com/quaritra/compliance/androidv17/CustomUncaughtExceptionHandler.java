/*
 * Records a crash to a file and then relaunches the app into an error screen. The handler logs the
 * throwable through Timber, reads the current logcat buffer, and appends a report to a timestamped
 * file under the crash_log folder of the log directory; the report holds the thread id, message,
 * stack trace, device fields and the captured log. It is built with the previously installed
 * handler, which it calls only when the report path throws, because a successful run ends the
 * process with System.exit first.
 */
package com.quaritra.compliance.androidv17;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.quaritra.compliance.androidv17.gui.activities.ExceptionHandleActivity;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class CustomUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    CustomUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultHandler, Context context) {
        this.defaultHandler = defaultHandler;
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Timber.e(String.format(Locale.getDefault(), "CustomUncaughtExceptionHandler.uncaughtException: Thread %d Message %s",
                t.getId(), e.getMessage()));
        Timber.e(e);

        StringBuilder builder = new StringBuilder();
        BufferedWriter out = null;
        try {
            // logcat -d dumps the existing buffer and exits, so the read loop below ends at end of
            // stream instead of blocking.
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line is appended followed by a line separator.
                builder.append(line).append('\n');
            }
            String logLines = builder.toString();
            File logDirectory = new File(StorageService.getInstance().getLogDir().getAbsolutePath() +
                    File.separator + "crash_log");
            if (!logDirectory.exists()) {
                // mkdirs also creates missing parent folders; its result is not checked, so a
                // failure shows up as an IOException when the file is opened.
                logDirectory.mkdirs();
            }
            File reportFile = new File(logDirectory,
                    "log_" + DateTimeFormatter.getDateFormatForLog().format(new Date()) + ".txt");
            if (!reportFile.exists()) {
                reportFile.createNewFile();

            }
            // Opened in append mode, so a second crash that gets the same timestamped name adds to
            // the existing report rather than replacing it.
            out = new BufferedWriter(new FileWriter(reportFile, true));
            String stackTrace = Log.getStackTraceString(e);
            out.write(String.format(Locale.getDefault(), "%s\r\n\r\nThread: %d\nMessage:\n%s\nStack Trace:\n%s",
                    new Date(), t.getId(), e.getMessage(), stackTrace));
            out.write("\n\n---------------------------------------------------------------------------\n\n");
            out.write("\n************ DEVICE INFORMATION ***********\nBrand: " + Build.BRAND +
                    "Device: " + Build.DEVICE +
                    "Model: " + Build.MODEL);
            out.write("\n\n---------------------------------------------------------------------------\n\n");
            out.write("\nLog:\n");
            out.write(logLines);
            out.close();

            Intent startActivity = new Intent(context, ExceptionHandleActivity.class);
            // NEW_TASK is required to start an activity from a non-activity context, and
            // CLEAR_TASK removes the crashed task's activities.
            startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(startActivity);

            // Halts the process, so on this path the finally block never reaches the previous
            // handler.
            System.exit(1);

        } catch (IOException ex) {
            // The finally block still runs first and passes the original throwable to the previous
            // handler; this exception then leaves the method without a cause attached.
            throw new IllegalStateException("Can't write Log file");
        } finally {
            if (out != null){
                try {
                    out.close();
                } catch (IOException ignored) { }
            }
            defaultHandler.uncaughtException(t, e);
        }
    }
}
