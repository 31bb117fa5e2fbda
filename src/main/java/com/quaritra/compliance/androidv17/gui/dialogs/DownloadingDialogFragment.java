/*
 * Shows a progress dialog that runs a loader and, when the load completes or is cancelled, posts
 * the matching listener callback through a handler and then stops SyncTimeService. The nested
 * Builder gathers the activity, loader, message, listener, cancelable flag and max, and its show()
 * configures a new fragment. The dialog is only shown when DocumentHelper reports files still to
 * download and DownloadDocumentLoader.flag is -1. close() hides the fragment created by the latest
 * show().
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.androidv17.services.SyncTimeService;
import com.quaritra.compliance.androidv17.sync.AbstractTaskLoader;
import com.quaritra.compliance.androidv17.sync.DownloadDocumentLoader;

import java.util.UUID;

public class DownloadingDialogFragment extends AbstractTaskProgressDialogFragment {
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the fragment, so both
	 * callbacks below run on that thread.
	 */
	private final Handler handler = new Handler();

	private ITaskLoaderListener taskLoaderListener;

	protected void setTaskLoaderListener(ITaskLoaderListener taskLoaderListener) {
		this.taskLoaderListener = taskLoaderListener;
	}

	@Override
	protected void onLoadComplete(Object data) {
		// With no listener nothing is posted, so SyncTimeService is not stopped on this path
		// either.
		if (taskLoaderListener != null) {
			handler.post(
							new Runnable() {
								@Override
								public void run() {
									taskLoaderListener.onLoadFinished(data);
									Intent intent = new Intent(getActivity(), SyncTimeService.class);
									// requireActivity() throws IllegalStateException if the
									// fragment is detached by the time the posted runnable runs.
									requireActivity().stopService(intent);
								}
							}
			);
		}
	}


	@Override
	protected void onCancelLoad() {
		if (taskLoaderListener != null) {
			handler.post(
							new Runnable() {
								@Override
								public void run() {
									taskLoaderListener.onCancelLoad();
									Intent intent = new Intent(getActivity(), SyncTimeService.class);
									requireActivity().stopService(intent);
								}
							}
			);
		}
	}

	public static class Builder {
		FragmentActivity activity;
		String progressMsg;
		AbstractTaskLoader loader;
		ITaskLoaderListener taskLoaderListener;
		/**
		 * Left null unless setCancelable is called, in which case the fragment keeps its default
		 * cancelable setting.
		 */
		Boolean cancelable;
		/**
		 * Defaults to 0 when setMax is never called, and is passed to the fragment as is.
		 */
		int max;
		DownloadingDialogFragment fragment;

		public Builder(FragmentActivity activity, AbstractTaskLoader loader, String progressMsg) {
			this.activity = activity;
			this.loader = loader;
			this.progressMsg = progressMsg;
		}

		public Builder setTaskLoaderListener(ITaskLoaderListener taskLoaderListener) {
			this.taskLoaderListener = taskLoaderListener;

			return this;
		}

		public Builder setCancelable(Boolean cancelable) {
			this.cancelable = cancelable;

			return this;
		}

		public Builder setMax(int max) {
			this.max = max;

			return this;
		}

		/**
		 * Each call builds a new fragment and replaces the one that close() acts on.
		 */
		public void show() {
			String tag = UUID.randomUUID().toString();
			FragmentManager fm = activity.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment prev = fm.findFragmentByTag(tag);
			if (prev != null) {
				ft.remove(prev);
			}
			fragment = new DownloadingDialogFragment();
			fragment.setLoader(loader);
			fragment.setMessage(progressMsg);
			fragment.setTaskLoaderListener(taskLoaderListener);
			if (cancelable != null) {
				fragment.setCancelable(cancelable);
			}
			fragment.setMax(max);
			Bundle bundle = new Bundle();
			// The message is also put in the arguments under "message", besides being set directly
			// on the fragment.
			bundle.putString("message", progressMsg);
			fragment.setArguments(bundle);

			// Otherwise no dialog is shown, and the listener, if set, is told at once that loading
			// finished, with the loader itself as the data.
			if (DocumentHelper.getInstance().getDocumentsFilesToDownload().size() > 0 && DownloadDocumentLoader.flag == -1) {
				fragment.show(ft, tag);
			} else if (fragment.taskLoaderListener != null) {
				fragment.taskLoaderListener.onLoadFinished(loader);
			}

		}


		/**
		 * Must follow show(), because the fragment is only assigned there.
		 */
		public void close() {
			fragment.hideDialog();
		}
	}
}
