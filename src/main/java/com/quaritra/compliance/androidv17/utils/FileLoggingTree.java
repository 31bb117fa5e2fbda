/*
 * Timber tree that writes each log call to logcat and also appends a timestamped line, prefixed
 * with the level name, to a text file in a general_log folder under the StorageService files
 * directory. The file is opened in append mode and closed for every message, so it keeps growing
 * across app runs. getLogFilePath gives the same location to code that reads the log. Failures
 * while writing the file are reported to logcat only and never reach the caller.
 */
package com.quaritra.compliance.androidv17.utils;

import android.content.Context;
import android.util.Log;

import com.quaritra.compliance.androidv17.StorageService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class FileLoggingTree extends Timber.DebugTree {
    private static final String TAG = FileLoggingTree.class.getSimpleName();
    private Context context;

    private final String VERBOSE = "VERBOSE "; //length 8
    private final String DEBUG = "DEBUG ";
    private final String INFO = "INFO "; //length 5
    private final String WARNING = "WARNING "; //length 8
    private final String ERROR = "ERROR "; //length 6

    private static final String folderName = "general_log";
    private static final String fileName = "android_mobile_console.txt";

    public FileLoggingTree(Context context) {
        this.context = context;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

        String logMessage = getLogMessage(priority,message);
        // Logcat gets the original message; only the file line carries the level prefix and
        // timestamp.
        Log.println(priority, tag, message);

        try {
            File folder = new File(StorageService.getInstance().getFilesDir().getAbsolutePath() + "/" + folderName);
            // mkdir creates only the last directory, so this step needs the files directory to
            // exist already.
            if (!folder.exists())
                folder.mkdir();

            // Uses the device's default locale, so day names, month names and the AM/PM marker
            // follow the user's language.
            SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd yyyy 'at' hh:mm:ss:SSS aaa", Locale.getDefault());
            String timeStamp = dateFormat.format(new Date());

            File file = new File(StorageService.getInstance().getFilesDir().getAbsolutePath() + "/" + folderName + File.separator + fileName);
            // createNewFile returns false and leaves the file untouched when it already exists, so
            // earlier lines are kept.
            file.createNewFile();
            if (file.exists()) {
                OutputStream outputStream = new FileOutputStream(file, true);
                try {
                    // Bytes use the platform default charset; the finally block closes the stream
                    // even when write throws.
                    outputStream.write((timeStamp + " : " + logMessage + "\n").getBytes());
                } finally {
                    outputStream.close();
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while logging into file : " + e);
        }
    }

    /**
     * Only INFO, ERROR, DEBUG, VERBOSE and WARN get a prefix; other priorities, such as ASSERT,
     * return the message unchanged.
     */
    private String getLogMessage(int priority, String message) {
        switch (priority) {
            case Log.INFO:
                message = INFO + message;
                break;
            case Log.ERROR:
                message = ERROR + message;
                break;
            case Log.DEBUG:
                message = DEBUG + message;
                break;
            case Log.VERBOSE:
                message = VERBOSE + message;
                break;
            case Log.WARN:
                message = WARNING + message;
                break;
            default:
                break;
        }
        return message;
    }

    /**
     * Same file that log appends to, built here with File.separator for both joins.
     */
    public static String getLogFilePath(){
        return StorageService.getInstance().getFilesDir().getAbsolutePath() + File.separator + folderName + File.separator + fileName;
    }

}
