package com.quaritra.compliance.androidv17.sync;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

import com.quaritra.compliance.androidv17.listeners.OnProgressChangedListener;

/**
 * A loader that runs its work as soon as it is started and reports progress from the worker
 * thread to the listener its dialog sets.
 */
public abstract class AbstractTaskLoader extends AsyncTaskLoader<Object> {
    private OnProgressChangedListener progressListener;

    protected AbstractTaskLoader(Context context) {
        super(context);
    }

    public abstract void setArguments(Bundle args);

    public abstract Bundle getArguments();

    public void setOnProgressChangedListener(OnProgressChangedListener progressListener) {
        this.progressListener = progressListener;
    }

    public void publishProgress(int progress) {
        if (progressListener != null) {
            progressListener.onProgressChanged(progress, null);
        }
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
