/*
 * Keeps one app-wide ProgressDialog behind a lazily created singleton. showLoading builds and
 * shows a non-cancelable dialog only when none is currently showing, and stopLoading dismisses the
 * most recent one.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

public class LoadingProgressDialog {
    private static LoadingProgressDialog instance;
    private ProgressDialog progressDialog;

    public static LoadingProgressDialog getInstance() {
        if (instance == null) {
            instance = new LoadingProgressDialog();
        }
        return instance;
    }

    public void showLoading(Context context, String msg) {
        // While a dialog is showing, a second call is ignored and the old message stays.
        if (!isLoaderShowing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public void stopLoading() {
        // The reference is kept after dismiss, and isLoaderShowing then reports false through
        // isShowing().
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public boolean isLoaderShowing() {
        if (progressDialog != null) return progressDialog.isShowing();
        return false;
    }
}
