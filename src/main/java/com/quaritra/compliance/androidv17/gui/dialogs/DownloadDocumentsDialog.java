package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.AlertDialog;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.androidv17.sync.DownloadDocumentLoader;

import org.jactiveresource.Inflector;

/**
 * Asks whether the document files still missing should be downloaded and, on yes, downloads them
 * behind a progress dialog. The outcome goes to the screen shown in the container when it is a
 * task listener, otherwise to the activity.
 */
public class DownloadDocumentsDialog {

    public static void show(FragmentManager fragmentManager, FragmentActivity activity) {
        final int count = DocumentHelper.getInstance().getDocumentsFilesToDownload().size();
        if (count == 0) {
            return;
        }
        Fragment shown = fragmentManager.findFragmentById(R.id.container);
        ITaskLoaderListener listener = (ITaskLoaderListener) (shown instanceof ITaskLoaderListener ? shown : activity);
        new AlertDialog.Builder(activity)
                .setTitle(String.format(activity.getString(R.string.warningDownloadDocuments),
                        count, Inflector.pluralize(CustomNames.DOCUMENT.toString())))
                .setPositiveButton(R.string.commonYes, (dialog, which) -> DownloadDocumentLoader.execute(activity, listener, count, -1))
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
