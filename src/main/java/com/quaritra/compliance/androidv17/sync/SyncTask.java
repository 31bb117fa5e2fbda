/*
 * Runs a sync of the modules listed by a SyncType on a background thread, showing a horizontal
 * progress dialog while it runs and handling the outcome on the UI thread. onPreExecute sizes the
 * dialog to the module count and posts a SyncLaunchedEvent. doInBackground backs up the database
 * file and then drives a Synchronizer, which reports progress back through onProgressChanged;
 * failures are caught and recorded in flag fields instead of being thrown. onPostExecute reads
 * those flags to choose one error dialog, passes synced groups to a group listener, prompts for
 * pending document downloads and records DOCS status, and for FULL and INIT syncs applies the
 * user's language and a shared company flag.
 */
package com.quaritra.compliance.androidv17.sync;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.DBHelper;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Group;
import com.quaritra.compliance.androidv17.database.entities.SystemLanguage;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.database.helpers.CompanyHelper;
import com.quaritra.compliance.androidv17.database.helpers.DocumentHelper;
import com.quaritra.compliance.androidv17.database.helpers.SystemLanguageHelper;
import com.quaritra.compliance.androidv17.database.helpers.UserHelper;
import com.quaritra.compliance.androidv17.database.utils.CustomNames;
import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.quaritra.compliance.androidv17.events.SyncLaunchedEvent;
import com.quaritra.compliance.androidv17.exceptions.UserAuthException;
import com.quaritra.compliance.androidv17.gui.activities.LoginActivity;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.gui.listeners.ITaskLoaderListener;
import com.quaritra.compliance.androidv17.listeners.OnGroupsSyncedListener;
import com.quaritra.compliance.androidv17.listeners.OnProgressChangedListener;
import com.quaritra.compliance.androidv17.listeners.OnSyncFinishedListener;
import com.quaritra.compliance.androidv17.oAuthCore.AuthStateManager;
import com.quaritra.compliance.androidv17.oAuthCore.Configuration;
import com.quaritra.compliance.androidv17.oAuthCore.OauthLoginActivity;
import com.quaritra.compliance.androidv17.services.SyncTimeService;
import com.quaritra.compliance.androidv17.utils.AppSharedPreferences;
import com.quaritra.compliance.androidv17.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.EndSessionRequest;

import org.jactiveresource.Inflector;

import timber.log.Timber;

public class SyncTask extends AsyncTask<SyncUpParameters, Void, Void> implements OnProgressChangedListener 
{
	/**
	 * Static value set elsewhere and read after a FULL or INIT sync: "true" or "false" sets the
	 * stored company's flag, and any other non-null string leaves the flag unchanged but is still
	 * cleared once a company exists.
	 */
	public static String isHideEmailFeedbackLinkOnMobile;
	
	private final Context context;
	private final SyncType type;
	/**
	 * Request code for the end-session activity, so the result reaches the activity under this
	 * code.
	 */
	private final static int END_SESSION_REQUEST_CODE = 911;
	private OnSyncFinishedListener listener;
	private OnGroupsSyncedListener onGroupsSyncedListener;
    /**
     * Filled from the Synchronizer in doInBackground. When it is non-empty and a group listener
     * exists, onPostExecute hands it over and returns early.
     */
    private List<Group> groupList = new ArrayList<Group>();
	private ProgressDialog progressDialog;
	/**
	 * Set in doInBackground's catch block or when a response comes back, and read in onPostExecute
	 * and its dialog callbacks; listeners receive its negation as the success value.
	 */
	private boolean errorDuringSync = false;
	private String progressMessage = "";
	/**
	 * Result of Synchronizer.sync. When no exception occurred and this is non-null, its data is
	 * shown as an error.
	 */
	private ServerResponse response;
	private boolean responseIsForbidden = false;
	/**
	 * Set by a Settings 403 or an invalid-token exception; selects the logout dialog.
	 */
	private boolean responseIsForbiddenUser = false;
	/**
	 * Set together with responseIsForbiddenUser; it makes onPostExecute skip DOCS status handling
	 * and the DOCS listener call.
	 */
	private boolean responseIsForbiddenUserDocs = false;
	private String errorDuringSyncText = "";
	/**
	 * Passed to the Synchronizer before it syncs.
	 */
	private boolean isGroupSelected = false;

	private AuthStateManager mStateManager;
	private AuthorizationService mAuthService;
	private Activity activity;
	private Configuration mConfiguration;
	
	/**
	 * With this constructor there is no group listener and isGroupSelected stays false, so synced
	 * groups are never handed off.
	 */
	public SyncTask(Context context, SyncType type, OnSyncFinishedListener listener, Activity activity)
	{
		this.context = context;
		this.type = type;
		this.listener = listener;
		this.activity = activity;
	}

	public SyncTask(Context context, SyncType type, OnSyncFinishedListener listener, OnGroupsSyncedListener groupSyncedListener,boolean isGroupSelected, Activity activity)
	{
		this.context = context;
		this.type = type;
		this.listener = listener;
		this.onGroupsSyncedListener = groupSyncedListener;
		this.isGroupSelected = isGroupSelected;
		this.activity = activity;
	}

	/**
	 * Writes the stack trace to a timestamped log file when one can be created and opened, and
	 * always logs through Timber as well. Failures to create or open the file are logged and
	 * ignored, so this never throws an IOException.
	 */
	private void printError(Exception e)
	{
		PrintWriter pw = null;
		File logFile = null;
		try {
			logFile = StorageService.getInstance().createLogFile("sync_err_log_" + DateTimeFormatter.getDateFormatForLog().format(new  Date()) + ".txt");
		} catch (IOException e1) {
		    Timber.i(e1);
			// nothing to do
		}
		if (logFile != null) {
			try {
				pw = new PrintWriter(new FileOutputStream(logFile));
			} catch (FileNotFoundException e1) {
			    Timber.i(e1);
				// nothing to do
			}
		}
		if (pw != null) {
			e.printStackTrace(pw);
			pw.close();
		}
	    Timber.i(e);
	}
	
	@Override
	protected void onPreExecute()
	{
		// Runs on the UI thread before doInBackground. The maximum is the module count, so an INIT
		// sync (15 modules) gets a maximum of 15. The dialog is not cancelable, so the user cannot
		// dismiss it mid-sync.
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(R.string.loginScreenPerformingSync);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMessage(context.getString(R.string.syncDialogInitialMessage));
		progressDialog.setMax(type.modules().size());
		progressDialog.setCancelable(false);
		progressDialog.show();
		CmoApplication.getInstance().getEventBus().post(new SyncLaunchedEvent(type));
		// The SyncTimeService is started only for INIT syncs.
		if (type == SyncType.INIT) {
			CmoApplication.getInstance().startService(new Intent(CmoApplication.getInstance(), SyncTimeService.class));
		}
	}
	
	@Override
	protected Void doInBackground(SyncUpParameters... params)
	{
		// Only params[0] is used; extra parameters are ignored.
		if (params.length < 1) {
			throw new IllegalArgumentException("SyncRequest object is missing");
		}
		File dbFile = new File(DBHelper.getDbFilePath());
		File dbBackupFile = new File(DBHelper.getDbBackupFilePath());
		FileUtils utils = new FileUtils();

		try {
			// The copy happens inside the try block, so a failed backup is handled like a failed
			// sync and the Synchronizer never runs.
			utils.copy(dbFile, dbBackupFile);
			Synchronizer sync = new Synchronizer(context);
			sync.setOnProgressChangedListener(this);
			sync.setIsGroupSelected(isGroupSelected);
			response = sync.sync(params[0], type);
			if (sync.isGroupSynced())
			{
				this.groupList.addAll(sync.getGroupList());
			}
		} catch (Exception e) {
			printError(e);
			errorDuringSync = true;
			errorDuringSyncText = e.getMessage();

			// Exact message match: a 403 from the Settings module is treated like an invalid
			// token, which leads to the logout dialog and skips DOCS handling.
			if("module: Settings; server response code: 403".equals(errorDuringSyncText))
			{
				responseIsForbiddenUser = true;
				responseIsForbiddenUserDocs = true;
			}
			// This flag shows the auth-error dialog only for non-INIT syncs. For INIT it falls
			// through to the logout dialog or the generic error dialog.
			if (e instanceof UserAuthException) {
				responseIsForbidden = true;
			}
			if (e instanceof NetworkErrorException) {
				// Replaces the raw exception message with the localized connection-problem text
				// shown by the generic error dialog.
				errorDuringSyncText = context.getString(R.string.toastSyncServerConnectionProblem);
			}
			if (e instanceof Synchronizer.InvalidUserTokeException) {
				responseIsForbiddenUser = true;
				responseIsForbiddenUserDocs = true;
			}
		}

		// Always null; outcomes reach onPostExecute through the fields.
		return null;
	}

	/**
	 * Reads progressMessage when it runs, so it shows the latest message even if several updates
	 * were queued.
	 */
	private Runnable changeMessage = new Runnable()
	{
		public void run()
		{
			progressDialog.setMessage(progressMessage);
		}
	};

	private void endSession()
		{

		// Used only for OAuth logins. If the auth state has no service configuration or no
		// end-session endpoint, it signs out locally at once. Otherwise it launches the
		// end-session intent with the ID token hint and the redirect URI. The service is disposed
		// on both paths.
		mStateManager = AuthStateManager.getInstance(context);
		Configuration configuration = Configuration.getInstance(activity);

		mAuthService = new AuthorizationService(
				activity,
				new AppAuthConfiguration.Builder()
						.setConnectionBuilder(configuration.getConnectionBuilder())
						.build());

		mConfiguration = Configuration.getInstance(activity);
		AuthState currentState = mStateManager.getCurrent();
		AuthorizationServiceConfiguration config = currentState.getAuthorizationServiceConfiguration();
		if (config == null || config.endSessionEndpoint == null) {
			mAuthService.dispose();
			signOut();
			return;
		}
		Intent endSessionIntent = mAuthService.getEndSessionRequestIntent(
				new EndSessionRequest.Builder(config).setIdTokenHint(currentState.getIdToken())
						.setPostLogoutRedirectUri(mConfiguration.getEndSessionRedirectUri()).build());

		activity.startActivityForResult(endSessionIntent, END_SESSION_REQUEST_CODE);
		mAuthService.dispose();
	}

	/**
	 * Drops the database and resets the stored init sync status to UNKNOWN.
	 */
	private void clearPreviousUserData(){
		HelperFactory.getHelper().dropDatabase(context);
		CmoApplication.getSettings().setInitSuccessSyncStatus(SyncStatus.UNKNOWN);
	}

	private void signOut() {
		// Relies on mStateManager, which endSession assigns before calling this. It keeps only the
		// service configuration and the last registration response, drops the tokens, then opens
		// the login screen and finishes the activity.
		AuthState currentState = mStateManager.getCurrent();
		AuthState clearedState = new AuthState(currentState.getAuthorizationServiceConfiguration());
		if (currentState.getLastRegistrationResponse() != null) {
			clearedState.update(currentState.getLastRegistrationResponse());
		}
		mStateManager.replace(clearedState);

		Intent mainIntent = new Intent(activity, OauthLoginActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		LoginActivity.startActivity(activity);
		activity.finish();
	}

	@Override
	protected synchronized void onPostExecute(Void result)
	{
		// Fills the bar to its maximum before dismissing it. The branches below are checked in
		// order: auth error (non-INIT), then logout, then the generic error.
		progressDialog.setProgress(type.modules().size());
		progressDialog.dismiss();
		
		if (errorDuringSync) {
			if (responseIsForbidden && type != SyncType.INIT) {
				new AlertDialog.Builder(context)
					.setTitle(R.string.syncAuthErrorTitle)
					.setMessage(R.string.syncAuthErrorMessage)
					.setPositiveButton(android.R.string.ok, null)
					.create()
					.show();
				responseIsForbidden = false;
			}
			else if(responseIsForbiddenUser)
			{
				// Logout dialog: OAuth logins end the server session; otherwise stored credentials
				// are no longer remembered and the login screen replaces this activity.
				new AlertDialog.Builder(context)
						.setTitle(R.string.syncAuthErrorTitle)
						.setMessage(R.string.syncAuthErrorMessageLgout)
						.setPositiveButton(R.string.homeScreenLogout, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if(CmoApplication.getSettings().isLoginTypeOauth()){
									endSession();
								}else {
									responseIsForbiddenUser = false;
									CmoApplication.getAccountProvider().setRememberCredentials(false);
									LoginActivity.startActivity(context);
									activity.finish();}

							}

						})
					.show();
			}
			else {
				// Shows the exception text, or the generic failure text when that is null or
				// empty, and deletes the database backup. Only this error branch deletes it.
				String syncFailedMessage =  context.getResources().getString(R.string.toastSyncFailed);

				new AlertDialog.Builder(context)
						.setTitle(R.string.syncError)
						.setMessage((errorDuringSyncText == null || errorDuringSyncText.isEmpty())?(syncFailedMessage):(errorDuringSyncText))
						.setPositiveButton(R.string.dismiss, null)
						.create()
						.show();
				File dbBackupFile = new File(DBHelper.getDbBackupFilePath());
				FileUtils utils = new FileUtils();
				utils.deleteFile(dbBackupFile);
				}

		} else if (response != null) {
			// A response without an exception still counts as an error, so listeners below get
			// false.
			errorDuringSync = true;
			new AlertDialog.Builder(context)
			.setTitle(R.string.loginScreenError)
			.setMessage(response.data)
			.setPositiveButton(android.R.string.ok, null)
			.create()
			.show();
		}

		// Returning here skips DOCS status handling, every onSyncFinished call and the language
		// update.
		if(onGroupsSyncedListener != null && !this.groupList.isEmpty())
		{
			onGroupsSyncedListener.onGroupsSyncFinished(this.groupList);
			return;
		}
		// The DOCS status is first recorded as FAILURE, even after an error. It becomes SUCCESS
		// only when a listener exists and either the sync had no error and no document is
		// pending, or the user finishes or declines the document download.
		if (type == SyncType.DOCS && !responseIsForbiddenUserDocs) {
			final ApplicationSettings applicationSettings = ApplicationSettings.getInstance(context);
			applicationSettings.setSyncStatus(type, SyncStatus.FAILURE);
			applicationSettings.updateLastSyncTime(type, true);
			// Only the list's size is read here; the loader receives the count, not the list.
			final List documents = DocumentHelper.getInstance().getDocumentsFilesToDownload();
			if (!documents.isEmpty()) {
				// For example, with 3 pending files the title uses 3 and the pluralized custom
				// name for documents.
				String message = String.format(context.getString(R.string.warningDownloadDocuments),
						documents.size(), Inflector.pluralize(CustomNames.DOCUMENT.toString()));
				new AlertDialog.Builder(context)
					.setTitle(message)
					.setPositiveButton(R.string.commonYes, new DialogInterface.OnClickListener()
					{
	    				public void onClick(DialogInterface dialog, int which)
	    				{
	    					ITaskLoaderListener loaderListnener = new ITaskLoaderListener()
							{
	    						public void onLoadFinished(Object data)
								{
	    	    					if (listener != null) 
								 	{
	    	    						listener.onSyncFinished(type, !errorDuringSync); 
	    	    						applicationSettings.setSyncStatus(type, SyncStatus.SUCCESS);
	    	    						applicationSettings.updateLastSyncTime(type, true);
	    	    					}
								}

								@Override
								public void onCancelLoad()
								{
									// this does nothing
								}
	    					};

	    					// Requires the context to be a FragmentActivity. The listener is
	    					// notified only when loading finishes, not on cancel.
	    					DownloadDocumentLoader.execute((FragmentActivity) context, loaderListnener, documents.size(), -1);
	    				}
	    			})
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					{
	    				public void onClick(DialogInterface dialog, int which)
	    				{
	    					if (listener != null) 
						 	{
	    						listener.onSyncFinished(type, !errorDuringSync);
	    						applicationSettings.setSyncStatus(type, SyncStatus.SUCCESS);
	    						applicationSettings.updateLastSyncTime(type, true);
	    					}
	    					dialog.dismiss();
	    				}
	    			})
					.show();
			}
			else
			{
				// With no files to download, SUCCESS is recorded only if the sync had no error.
				if (listener != null)
			 	{
					listener.onSyncFinished(type, !errorDuringSync);
					if (!errorDuringSync) {
						applicationSettings.setSyncStatus(type, SyncStatus.SUCCESS);
						applicationSettings.updateLastSyncTime(type, true);
					}
				}
			}

		}
		else
		{
			if(responseIsForbiddenUserDocs)
				responseIsForbiddenUserDocs = false;
		}

		// DOCS is excluded because its paths above call the listener themselves. A DOCS sync that
		// hits a forbidden-user error never calls it.
		if (listener != null && type != SyncType.DOCS)
	 	{
			listener.onSyncFinished(type, !errorDuringSync);
		}

		// The user is looked up by ID for OAuth logins and by login name otherwise. If the user,
		// its language code or the matching language is missing, the default app language is
		// applied and saved under "userLanguage". Custom names are then rebuilt.
		if (type == SyncType.FULL || type == SyncType.INIT) {
			CmoApplication application = CmoApplication.getInstance();
			User user = new User();
			if(CmoApplication.getSettings().isLoginTypeOauth()) {
				user = UserHelper.getInstance().getUserBaseOnID(application.getLoggedInUser().userId);
			} else {
				user = UserHelper.getInstance().getUser(application.getLoggedInUser().loginName);
			}
			AppSharedPreferences appSharedPreferences = new AppSharedPreferences(application.getApplicationContext());
			SystemLanguage systemLanguage = null;
			if(user != null && user.langCode != null){
				systemLanguage = SystemLanguageHelper.getInstance().getSystemLanguage(user.langCode);
			}
			if(systemLanguage != null){
				application.setLanguage(systemLanguage.getLanguageAbbreviation());
				appSharedPreferences.setStringPrefs("userLanguage", systemLanguage.getLanguageAbbreviation());
			}
			else{
				application.setLanguage(context.getString(R.string.defaultAppLanguage));
				appSharedPreferences.setStringPrefs("userLanguage", context.getString(R.string.defaultAppLanguage));
			}
			CmoApplication.getInstance().initializeCustomNames();

			if(isHideEmailFeedbackLinkOnMobile != null) {
				Company company = application.getCompany();
				if(company != null) {
					if (isHideEmailFeedbackLinkOnMobile.equals("true"))
						company.hideEmailFeedbackLinkOnMobile = true;
					else if (isHideEmailFeedbackLinkOnMobile.equals("false"))
						company.hideEmailFeedbackLinkOnMobile = false;
					// Cleared only when a company exists; with no company, the value stays for the
					// next FULL or INIT sync.
					isHideEmailFeedbackLinkOnMobile = null;

					CompanyHelper.getInstance().createOrUpdate(company);
				}
			}
		}
	}

	@Override
	public void onProgressChanged(int progress, String message)
	{
		// Called by the Synchronizer while doInBackground runs. The progress value is set
		// directly, and the message is posted to the UI thread through changeMessage, which
		// requires the context to be an Activity.
		progressDialog.setProgress(progress);
		progressMessage = message;
		
		((Activity) context).runOnUiThread(changeMessage);
	}
}
