/*
 * Wraps an Activity and a set of permissions for Android runtime permission checks.
 * checkAndRequestPermission either tells an AttachmentsActivity that every permission is already
 * granted or asks the system for the missing ones. The answer then comes back through the
 * activity's permission callback under the given requestCode. showGoToAppSettingsDialog lets the
 * user retry the request or open this app's system settings page.
 */
package com.quaritra.compliance.androidv17.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.RequestCodes;
import com.quaritra.compliance.androidv17.gui.activities.AttachmentsActivity;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    private String[] permissions;
    private Activity activity;

    public PermissionUtils(Activity activity, String[] permissions){
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Does nothing below API 23. When all permissions are granted, only an AttachmentsActivity is
     * told; other activities get no callback from this path.
     */
    public void checkAndRequestPermission(int requestCode) {
        if (!isRequireRuntimePermissions()) {
            return;
        }
        if (arePermissionsEnabled()) {
            if (activity instanceof AttachmentsActivity)
                ((AttachmentsActivity) activity).handlePermissionGranted(requestCode);
        } else {
            requestMultiplePermissions(requestCode);
        }
    }

    /**
     * Replaces the set used by later checks; the activity stays the same.
     */
    public void updatePermissionsArrays(String[] permissions) {
        this.permissions = permissions;
    }

    /**
     * Returns false on the first missing permission; an empty array counts as all granted.
     */
    private boolean arePermissionsEnabled() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks only for the missing permissions, so ones already granted are not requested again.
     */
    private void requestMultiplePermissions(int requestCode) {
        List<String> remainingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                remainingPermissions.add(permission);
            }
        }
        ActivityCompat.requestPermissions(activity, remainingPermissions.toArray(new String[remainingPermissions.size()]), requestCode);
    }

    /**
     * False when the activity has no package manager.
     */
    public boolean hasFeature(final String name) {
        final PackageManager pm = activity.getPackageManager();
        return pm != null && pm.hasSystemFeature(name);
    }

    /**
     * The listener reacts only to the positive button. With isSetNeverAskAgain it opens the
     * settings page; otherwise it runs the check again with the same requestCode.
     */
    public void showGoToAppSettingsDialog(String msg, int requestCode, boolean isSetNeverAskAgain){
        AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.openAlertDialog(activity.getString(R.string.permissions_required), msg, activity,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            if (isSetNeverAskAgain){
                                goToAppSettings();
                            } else {
                                checkAndRequestPermission(requestCode);
                            }
                        }
                    }
                });
    }

    /**
     * API 23 is the first level with runtime permission requests.
     */
    public boolean isRequireRuntimePermissions() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * The result of the settings screen returns to the activity under REQUEST_CODE_OPEN_SETTINGS.
     */
    public void goToAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        activity.startActivityForResult(intent, RequestCodes.REQUEST_CODE_OPEN_SETTINGS);
    }
}
