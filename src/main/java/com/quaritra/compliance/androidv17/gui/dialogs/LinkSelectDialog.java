/*
 * Edits a hyperlink's title and URL for one of four owner kinds: audit, action, finding or
 * control. The arguments either name an existing hyperlink id, which is loaded through the
 * matching helper, or give an owner entity id, for which a new hyperlink marked as new is built.
 * Open in browser and Save both send the typed URL through ProtocolQualifier on the network
 * background executor. On success the field is replaced with the protocol plus the server URL, and
 * a pending UrlAction runs on the main thread. That action either opens a VIEW intent, or posts a
 * LinkSelectedEvent to the app event bus and dismisses. If no protocol is found, the field reverts
 * to the stored link and a toast asks the user to check it.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.ActionHyperlink;
import com.quaritra.compliance.androidv17.database.entities.AuditHyperlink;
import com.quaritra.compliance.androidv17.database.entities.FindingHyperlink;
import com.quaritra.compliance.androidv17.database.entities.ReduceRiskControlHyperlink;
import com.quaritra.compliance.androidv17.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.FindingHyperlinkHelper;
import com.quaritra.compliance.androidv17.database.helpers.ReduceRiskControlHyperlinkHelper;
import com.quaritra.compliance.androidv17.events.LinkSelectedEvent;
import com.quaritra.compliance.androidv17.interfaces.Hyperlink;
import com.quaritra.compliance.androidv17.utils.ProtocolQualifier;
import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.ListeningExecutorService;

import timber.log.Timber;

public class LinkSelectDialog extends DialogFragment {

	public static final String KEY_HYPERLINK_TYPE = "HyperlinkType";
	public static final String KEY_ENTITY_ID = "EntityId";
	public static final String KEY_HYPERLINK_ID = "HyperlinkId";

	private static final String TAG = "LinkSelectDialog";

	/**
	 * These are set when the fragment is constructed, including when the fragment manager
	 * recreates it, so CmoApplication must already hold its instance by then.
	 */
	private final CmoApplication app = CmoApplication.getInstance();
	private final ListeningExecutorService backgroundExecutor = app.getNetBackgroundExecutor();
	private final EventBus eventBus = app.getEventBus();

	private AlertDialog dialog;
	private ViewHolder viewHolder;
	private Hyperlink.HyperlinkType hyperlinkType;
	private String entityId;
	/**
	 * Filled by readArgs on every onCreateDialog. The dialog only reads its title and link here,
	 * for the initial text and for the revert after a failed check; it does not write it anywhere.
	 */
	private Hyperlink hyperlink;

	/**
	 * Only the id and the type go into the arguments, so a recreated dialog reloads the hyperlink
	 * from the database.
	 */
	public static void showForExistingHyperlink(FragmentManager fm, Hyperlink hyperlink) {
		LinkSelectDialog dialog = new LinkSelectDialog();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_HYPERLINK_ID, hyperlink.getHyperlinkId());
		bundle.putSerializable(KEY_HYPERLINK_TYPE, hyperlink.getHyperlinkType());
		dialog.setArguments(bundle);
		dialog.show(fm, TAG);
	}

	public static void showForNewHyperlink(FragmentManager fm, String entityId,
																				 Hyperlink.HyperlinkType hyperlinkType) {
		LinkSelectDialog dialog = new LinkSelectDialog();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_HYPERLINK_TYPE, hyperlinkType);
		bundle.putString(KEY_ENTITY_ID, entityId);
		dialog.setArguments(bundle);
		dialog.show(fm, TAG);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must run before the fields are filled, because hyperlink is null until readArgs sets it.
		readArgs();

		final Activity activity = getActivity();
		viewHolder = new ViewHolder(activity);

		viewHolder.title.setText(hyperlink.getTitle());

		String link = hyperlink.getHyperlink();
		viewHolder.link.setText((link == null) ? "http://" : link);

		viewHolder.openInBrowser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String link = getLink();
				if (link == null || link.equals("http://") || link.equals("https://")) {
					showToast(R.string.linkSelectDialogNoUrl);
					return;
				}

				new ProtocolQualifierTask(new UrlAction() {
					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(intent);
					}
				}).executeOnExecutor(backgroundExecutor, link);
			}
		});

		// Save gets a null listener here and a real one in onResume. Because of that, tapping Save
		// does not auto-dismiss, and the dialog closes only after the URL passes the check.
		dialog = new AlertDialog.Builder(activity).
						setTitle(R.string.linkSelectDialogTitle).
						setView(viewHolder.root).
						setNegativeButton(android.R.string.cancel, null).
						setPositiveButton(R.string.commonSave, null)
						.create();

		return dialog;
	}

	private void readArgs() {
		Bundle bundle = getArguments();
		if (bundle == null) {
			throw new NullPointerException("args!!!");
		}

		// The type is required, plus either a hyperlink id or an entity id. For example, ACTION
		// with only an entity id builds a new ActionHyperlink.
		if ((!bundle.containsKey(KEY_ENTITY_ID) && !bundle.containsKey(KEY_HYPERLINK_ID)) ||
						!bundle.containsKey(KEY_HYPERLINK_TYPE)) {
			throw new NullPointerException("specify entityId and hyperlink type");
		}

		Hyperlink.HyperlinkType hyperlinkType = (Hyperlink.HyperlinkType)bundle.getSerializable(KEY_HYPERLINK_TYPE);
		String entityId = bundle.getString(KEY_ENTITY_ID);
		// When both ids are present, the hyperlink id wins and the entity id is ignored.
		if (bundle.containsKey(KEY_HYPERLINK_ID)) {
			String hyperlinkId = bundle.getString(KEY_HYPERLINK_ID);
			readHyperlinkFromDb(hyperlinkId, hyperlinkType);
		}
		else {
			createHyperlink(hyperlinkType, entityId);
		}
	}

	private void readHyperlinkFromDb(String hyperlinkId, Hyperlink.HyperlinkType hyperlinkType) {
		if (hyperlinkType == Hyperlink.HyperlinkType.AUDIT) {
			hyperlink = AuditHyperlinkHelper.getInstance().queryForId(hyperlinkId);
		}
		else if (hyperlinkType == Hyperlink.HyperlinkType.ACTION) {
			hyperlink = ActionHyperlinkHelper.getInstance().queryForId(hyperlinkId);
		}
		else if (hyperlinkType == Hyperlink.HyperlinkType.FINDING) {
			hyperlink = FindingHyperlinkHelper.getInstance().queryForId(hyperlinkId);
		}
		else if (hyperlinkType == Hyperlink.HyperlinkType.CONTROL) {
			hyperlink = ReduceRiskControlHyperlinkHelper.getInstance().queryForId(hyperlinkId);
		}
		else {
			throw new IllegalStateException("unsupported hyperlink type");
		}
	}

	private void createHyperlink(Hyperlink.HyperlinkType hyperlinkType, String entityId) {
		if (hyperlinkType == Hyperlink.HyperlinkType.AUDIT) {
			hyperlink = new AuditHyperlink();
		}
		else if (hyperlinkType == Hyperlink.HyperlinkType.ACTION) {
			hyperlink = new ActionHyperlink();
		}
		else if (hyperlinkType == Hyperlink.HyperlinkType.FINDING) {
			hyperlink = new FindingHyperlink();
		}
		else if (hyperlinkType == Hyperlink.HyperlinkType.CONTROL) {
			hyperlink = new ReduceRiskControlHyperlink();
		}
		else {
			throw new IllegalStateException("unsupported hyperlink type");
		}

		// Only new hyperlinks get the owner id and the new flag; loaded ones keep what the helper
		// returned.
		hyperlink.setOwnerEntityId(entityId);
		hyperlink.setIsNew(true);
	}

	@Override
	public void onResume() {
		super.onResume();

		// getButton only returns the button once the dialog is shown, which it is by onResume.
		// Replacing the listener on the button view bypasses AlertDialog's dismiss-on-click.
		dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(onSaveClickListener);
	}

	private final OnClickListener onSaveClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			//hide keyboard...
			try {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Any failure here, such as no focused view, is logged and the save carries on.
				imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
			}
			catch (Exception e) {
				Timber.e("Can't hide keyboard", e);
			}

			final String link = getLink();
			if (link == null || link.equals("http://") || link.equals("https://")) {
				showToast(R.string.linkSelectDialogNoUrl);
				return;
			}

			new ProtocolQualifierTask(new UrlAction() {
				@Override
				public void run() {
					String title = getTitle();
					if (title == null) {
						// With an empty title field, the qualified URL's raw input is used as the
						// title.
						title = link;
					}

					// url is the qualified value set through consumeUrl, not the text typed by the
					// user.
					eventBus.post(new LinkSelectedEvent(url, title));
					dismiss();
				}
			}).executeOnExecutor(backgroundExecutor, link);
		}
	};

	private String getLink() {
		return getEditTextValue(viewHolder.link);
	}

	private String getTitle() {
		return getEditTextValue(viewHolder.title);
	}

	/**
	 * Empty text maps to null, so the callers' null checks also cover a blank field.
	 */
	private String getEditTextValue(EditText editText) {
		Editable text = editText.getText();
		if (text == null || text.length() == 0) {
			return null;
		}

		return text.toString();
	}

	private void showToast(int stringId) {
		Toast.makeText(getActivity(), stringId, Toast.LENGTH_LONG).show();
	}

	private class ProtocolQualifierTask extends AsyncTask<String, Void, String> {

		private final UrlAction action;

		public ProtocolQualifierTask(UrlAction action) {
			this.action = action;
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			ProtocolQualifier pq = new ProtocolQualifier(url);
			pq.run();

			String protocol = pq.getProtocol();
			// No protocol means the URL could not be qualified; the null result sends
			// onPostExecute down the revert path.
			if (protocol == null) {
				return null;
			}

			// The result is the detected protocol followed by the qualifier's server URL.
			return protocol + pq.getServerUrl();
		}

		@Override
		protected void onPostExecute(String url) {
			if (url == null) {
				String hyperlink = LinkSelectDialog.this.hyperlink.getHyperlink();
				viewHolder.link.setText((hyperlink == null) ? "http://" : hyperlink);
				showToast(R.string.linkSelectDialogCheckUrl);
			}
			else {
				viewHolder.link.setText(url);

				if (action != null) {
					// consumeUrl must come before run(), because both actions read the url field.
					action.consumeUrl(url);
					action.run();
				}
			}
		}
	}

	/**
	 * Carries the qualified URL into the runnable that ProtocolQualifierTask starts on the main
	 * thread.
	 */
	private abstract class UrlAction implements Runnable {
		protected String url;

		public void consumeUrl(String url) {
			this.url = url;
		}
	}

	private class ViewHolder {
		private final View root;
		private final EditText title;
		private final EditText link;
		private final Button openInBrowser;

		public ViewHolder(Context context) {
			root = LayoutInflater.from(context).inflate(R.layout.dialog_link_select, null);

			title = root.findViewById(R.id.title);
			link = root.findViewById(R.id.link);
			openInBrowser = root.findViewById(R.id.openInBrowser);
		}
	}
}
