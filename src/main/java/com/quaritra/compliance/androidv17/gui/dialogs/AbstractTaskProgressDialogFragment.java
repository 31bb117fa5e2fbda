/*
 * Pairs a horizontal progress dialog with a loader that runs through the fragment's LoaderManager
 * under id 0. The caller sets loader, message and max before showing. onCreateDialog links the
 * loader's progress callback to the dialog's bar, and onActivityCreated starts the loader or
 * reattaches to it. onLoadFinished passes the result to the subclass and then dismisses. A
 * recreated dialog with no loader set uses the one the LoaderManager still holds under id 0.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.quaritra.compliance.androidv17.sync.AbstractTaskLoader;

/**
 * Runs its loader while a horizontal progress dialog shows the progress the loader publishes.
 * The result, or a cancel by the user, goes to the subclass.
 */
public abstract class AbstractTaskProgressDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Object> {
    private AbstractTaskLoader loader;
    private String message;
    private int max;

    public void setLoader(AbstractTaskLoader loader) {
        this.loader = loader;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMax(int max) {
        this.max = max;
    }

    /**
     * Closes the dialog; does nothing when it was never shown.
     */
    public void hideDialog() {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    protected abstract void onLoadComplete(Object data);

    protected abstract void onCancelLoad();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = requireActivity();
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The message from the setter wins. A recreated fragment starts with null fields, so it
        // falls back to the "message" argument, and requireArguments throws if there are no
        // arguments.
        dialog.setMessage(message != null ? message : requireArguments().getString("message"));
        dialog.setMax(max);
        if (loader == null) {
            loader = (AbstractTaskLoader) LoaderManager.getInstance(this).getLoader(0);
        }
        // The loader reports progress from its working thread, so each update is posted to the UI
        // thread. The callback's text is ignored.
        loader.setOnProgressChangedListener((progress, text) -> activity.runOnUiThread(() -> dialog.setProgress(progress)));
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Id 0 must match the lookup in onCreateDialog. initLoader reuses a loader already under
        // that id and calls onCreateLoader only when there is none.
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @NonNull
    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return loader;
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Object> finished, Object data) {
        // The subclass sees the result before the dialog closes.
        onLoadComplete(data);
        hideDialog();
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Object> reset) {
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // The loader is cancelled first, then the subclass reacts. A back press or an outside tap
        // reaches this method; a programmatic dismiss does not.
        loader.cancelLoad();
        onCancelLoad();
    }
}
