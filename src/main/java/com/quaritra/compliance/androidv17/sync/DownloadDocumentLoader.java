/*
 * Runs a document or company-logo download in a background loader while a non-cancelable progress
 * dialog is shown. execute stores the mode in the static flag and the dialog builder in a static
 * field. The most recent execute call therefore decides what loadInBackground does and what
 * getDocumentDialog returns.
 */
package com.quaritra.compliance.androidv17.sync;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.gui.dialogs.DownloadingDialogFragment;
import com.quaritra.compliance.androidv17.gui.listeners.ITaskLoaderListener;

/**
 * Loader that downloads documents or the company logo, depending on {@link #flag}.
 */
public class DownloadDocumentLoader extends AbstractTaskLoader
{
    private static final String TAG = DownloadDocumentLoader.class.getSimpleName();

    static DownloadingDialogFragment.Builder builder;
    /**
     * A value of -1 selects documents and -2 the company logo; any other value makes
     * loadInBackground do nothing and return null.
     */
    public static int flag=0;

    public static synchronized void execute(FragmentActivity activity, ITaskLoaderListener listener,
            int maxQueueSize,int mode) {
        DownloadDocumentLoader loader = new DownloadDocumentLoader(activity);
        DownloadDocumentLoader.flag = mode;
        builder = new DownloadingDialogFragment.Builder(activity, loader, activity.getString(
                R.string.commonDownloadDocument));
        builder.setCancelable(false);
        // The dialog's maximum is the caller-supplied maxQueueSize.
        builder.setMax(maxQueueSize);
        builder.setTaskLoaderListener(listener);
        builder.show();
    }

    protected DownloadDocumentLoader(Context context)
    {
        super(context);
    }

    /**
     * The download runs synchronously inside this call, and no result object is ever produced.
     */
    @Override public Object loadInBackground()
    {
        if (flag == -1)
        {
            DownloadManager.downloadDocuments(this);
        }
        else if(flag == -2){
            DownloadManager.downloadCompanyLogo(this);
        }
        return null;
    }

    /**
     * Arguments are ignored because the mode comes only from the static flag.
     */
    @Override
    public void setArguments(Bundle args) {
    }

    @Override
    public Bundle getArguments() {
        return null;
    }

    public static DownloadingDialogFragment.Builder getDocumentDialog() {
        return builder;
    }
}
