/*
 * Runs the sign-in flow over a login form that lives in the activity's layout, as a chain of
 * asynchronous steps. A click stores the typed server address and qualifies its protocol on the
 * network executor; the resulting event comes back through the application event bus and asks
 * GetLoginConfig for the login type. Login and password go to AuthRequest, while OpenID goes to
 * OauthLoginActivity, whose token returns in onActivityResult; either token leads to a companies
 * request, and chooseCompany then either finishes the login or renews the token for the chosen
 * company. finishLogin stores the session and then either hands straight back to LoginActivity or
 * drops the database and runs initSync. The fields credentials, token, company and
 * previousServerUrl carry state between these steps.
 */
package com.quaritra.compliance.androidv17.gui.fragments;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.androidv17.ApplicationSettings;
import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.HelperFactory;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.accounts.AccountProvider;
import com.quaritra.compliance.androidv17.dto.SyncUpParameters;
import com.quaritra.compliance.androidv17.exceptions.UserAuthException;
import com.quaritra.compliance.androidv17.gui.activities.LoginActivity;
import com.quaritra.compliance.androidv17.gui.adapters.CompaniesAdapter;
import com.quaritra.compliance.androidv17.gui.dialogs.LoadingProgressDialog;
import com.quaritra.compliance.androidv17.gui.dialogs.NotConnectingDialog;
import com.quaritra.compliance.androidv17.gui.utils.Toasts;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.Oauth.MultipleResource;
import com.quaritra.compliance.androidv17.json.Oauth.OpenIdAuthCredentials;
import com.quaritra.compliance.androidv17.json.entities.AuthCredentials;
import com.quaritra.compliance.androidv17.json.entities.Companies;
import com.quaritra.compliance.androidv17.json.entities.Company;
import com.quaritra.compliance.androidv17.json.entities.ServerAccessToken;
import com.quaritra.compliance.androidv17.oAuthCore.AuthStateManager;
import com.quaritra.compliance.androidv17.oAuthCore.OauthLoginActivity;
import com.quaritra.compliance.androidv17.services.AutoSyncSettingsService;
import com.quaritra.compliance.androidv17.sync.AuthRequest;
import com.quaritra.compliance.androidv17.sync.CompaniesRequest;
import com.quaritra.compliance.androidv17.sync.Oauth.AuthRequestOpenIDChangeCompany;
import com.quaritra.compliance.androidv17.sync.Oauth.GetLoginConfig;
import com.quaritra.compliance.androidv17.sync.Oauth.OpenIdCompaniesRequest;
import com.quaritra.compliance.androidv17.sync.Oauth.UserCredentials;
import com.quaritra.compliance.androidv17.sync.SyncStatus;
import com.quaritra.compliance.androidv17.sync.SyncTask;
import com.quaritra.compliance.androidv17.sync.SyncType;
import com.quaritra.compliance.androidv17.utils.Encrypter;
import com.quaritra.compliance.androidv17.utils.ProtocolQualifier;
import com.google.common.eventbus.Subscribe;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import timber.log.Timber;

/**
 * Drives the login form of activity_login: qualifies the server address, asks the server for the
 * login type, signs in (login and password, or OpenID through OauthLoginActivity), lets the user
 * pick a company where the login has several, stores the session and runs the initial sync
 * unless the same user returns to the same server and company.
 */
public class LoginFragment extends Fragment {
    /**
     * The request code for OauthLoginActivity, checked in onActivityResult.
     */
    private static final int OAUTH_REQUEST_CODE = 4711;

    private final ApplicationSettings settings = CmoApplication.getSettings();
    private final AccountProvider provider = CmoApplication.getAccountProvider();
    private EditText serverUrl;
    private EditText login;
    private EditText password;
    private CheckBox rememberCredentials;
    /**
     * The server address that settings held before this attempt, kept so that finishLogin can tell
     * whether the server changed.
     */
    private String previousServerUrl;
    private AuthCredentials credentials;
    private ServerAccessToken token;
    /**
     * Null until a company is picked. TokenListener uses it to tell a first token from a token
     * renewed for a company.
     */
    private Company company;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The form belongs to the activity's layout; this fragment only drives it.
        return new View(inflater.getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The form's views are found in the activity, so this must run after the activity's
        // content is set. The cast assumes the host is a LoginActivity and hands it this fragment.
        Activity activity = requireActivity();
        ((LoginActivity) activity).setLoginFragment(this);
        serverUrl = activity.findViewById(R.id.serverUrl);
        login = activity.findViewById(R.id.login);
        password = activity.findViewById(R.id.password);
        rememberCredentials = activity.findViewById(R.id.rememberCredentials);
        serverUrl.setText(settings.getServerUrl());
        // The saved login and password fill the form only when the user chose to have them
        // remembered.
        if (provider.isRememberCredentials()) {
            login.setText(provider.getLogin());
            password.setText(provider.getPassword());
            rememberCredentials.setChecked(true);
        }
        activity.findViewById(R.id.loginButton).setOnClickListener(v -> onLoginClicked());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration follows the started lifecycle, so onServerProtocolQualified is delivered
        // only between onStart and onStop.
        CmoApplication.getInstance().getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CmoApplication.getInstance().getEventBus().unregister(this);
    }

    /**
     * The device lock was confirmed: the OpenID session of the last login goes on.
     */
    public void biometricAuthSuccess() {
        ((LoginActivity) requireActivity()).startHomeActivity();
    }

    private void onLoginClicked() {
        String url = serverUrl.getText().toString().trim();
        if (url.isEmpty()) {
            Toasts.showToastShort(getActivity(), R.string.toastFillAllMandatoryFields);
            return;
        }
        LoadingProgressDialog.getInstance().showLoading(getActivity(), getString(R.string.message_loading));
        // Read before the new address overwrites it in settings, for the same-session test in
        // finishLogin.
        previousServerUrl = settings.getServerUrl();
        // Clearing the company makes the next token in TokenListener start a companies request
        // instead of ending the login.
        company = null;
        settings.setServerUrl(url);
        // The qualifier is shared through the application so the event handler can read its
        // result. The listener posts the event once the task ends, whether or not it found a
        // protocol.
        ProtocolQualifier protocolQualifier = new ProtocolQualifier(url);
        CmoApplication.getInstance().setProtocolQualifier(protocolQualifier);
        ListeningExecutorService executor = CmoApplication.getInstance().getNetBackgroundExecutor();
        executor.submit(protocolQualifier).addListener(() -> CmoApplication.getInstance().getEventBus()
                .post(new ProtocolQualifier.ServerProtocolQualifiedEvent()), executor);
    }

    /**
     * Arrives on a background thread once the server's protocol is known (or not).
     */
    @Subscribe
    public void onServerProtocolQualified(ProtocolQualifier.ServerProtocolQualifiedEvent event) {
        // Everything after this touches views or starts activities, so it moves to the UI thread.
        requireActivity().runOnUiThread(() -> {
            String protocol = CmoApplication.getInstance().getProtocolQualifier().getProtocol();
            // A null protocol is wrapped in an IOException, so onFailed shows the not-connecting
            // dialog.
            if (protocol == null) {
                onFailed(new IOException("server not reachable"));
                return;
            }
            settings.setProtocol(protocol);
            new GetLoginConfig().requestAuthToken(new GetLoginConfig.OnAuthResponseReceivedListener() {
                @Override
                public void onAuthResponseReceived(MultipleResource resource) {
                    // The login type and OAuth settings are stored before the branch, because
                    // isLoginTypeOauth reads them back from settings.
                    settings.setLoginType(resource.getIdp());
                    settings.setOauthConfig(resource.getSettings());
                    if (settings.isLoginTypeOauth()) {
                        // The OpenID outcome, a token or an error, comes back through
                        // onActivityResult under this request code.
                        startActivityForResult(new Intent(getActivity(), OauthLoginActivity.class), OAUTH_REQUEST_CODE);
                    } else {
                        // The password goes into the request encrypted. The credentials stay in
                        // the field because the companies request and the company step reuse them.
                        credentials = new AuthCredentials(-2, login.getText().toString(),
                                Encrypter.encrypt(password.getText().toString(), "PASSWORD_ENCRYPTION_KEY_PLACEHOLDER"), true);
                        new AuthRequest(credentials).requestAuthToken(new TokenListener());
                    }
                }

                @Override
                public void onFailedToReceiveAuthResponse(Throwable throwable) {
                    onFailed(throwable);
                }
            });
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != OAUTH_REQUEST_CODE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            // A failed or cancelled OpenID login shows the message from the result intent, or an
            // error dialog with no message when no intent came back.
            showError(data == null ? null : data.getStringExtra(OauthLoginActivity.EXTRA_MESSAGE));
            return;
        }
        // The token arrives as JSON with ISO dates, and its token string then asks which companies
        // this login may use.
        token = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build()
                .fromJson(data.getStringExtra(OauthLoginActivity.EXTRA_TOKEN), ServerAccessToken.class);
        new OpenIdCompaniesRequest(token.token).fetchCompanies(new CompaniesListener());
    }

    /**
     * Several companies are offered for choice; the token is then renewed for the chosen one.
     */
    private void chooseCompany(List<Company> companies) {
        // A single company needs no choice and no renewed token, so the current token finishes the
        // login at once.
        if (companies.size() == 1) {
            company = companies.get(0);
            finishLogin();
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.company_title)
                .setCancelable(false)
                .setAdapter(new CompaniesAdapter(getActivity(), companies), (dialog, which) -> {
                    // The dialog cannot be cancelled, so the flow moves on only through a pick.
                    // Setting company first makes TokenListener finish the login when the renewed
                    // token arrives.
                    company = companies.get(which);
                    if (settings.isLoginTypeOauth()) {
                        // For OpenID, the company id goes into a change-company request authorised
                        // by the current access token from AuthStateManager.
                        OpenIdAuthCredentials openIdCredentials = new OpenIdAuthCredentials();
                        openIdCredentials.setCompanyID(String.valueOf(company.getCompanyID()));
                        new AuthRequestOpenIDChangeCompany(openIdCredentials,
                                AuthStateManager.getInstance(getActivity()).getCurrent().getAccessToken())
                                .requestAuthToken(new TokenListener());
                    } else {
                        // For login and password, the stored credentials are reused with the
                        // company id added.
                        credentials.companyId = company.getCompanyID();
                        new AuthRequest(credentials).requestAuthToken(new TokenListener());
                    }
                })
                .show();
    }

    /**
     * Stores the session, then runs the initial sync into an empty database, or goes straight on
     * when the same user comes back to the same server and company after a completed sync.
     */
    private void finishLogin() {
        final LoginActivity activity = (LoginActivity) requireActivity();
        final boolean oauth = settings.isLoginTypeOauth();
        final String username;
        final String previousUsername;
        if (oauth) {
            // The user name is the identity found in the token's claims once they are decrypted
            // and parsed from JSON.
            UserCredentials user = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build()
                    .fromJson(Encrypter.decrypt(token.claims, "ENCRYPTION_KEY_PLACEHOLDER"), UserCredentials.class);
            // The claims cannot be read when the key does not decrypt them.
            username = user == null ? null : user.getIdentity();
            // The previous OpenID email is read before this login's identity overwrites it.
            previousUsername = settings.getOauthemail();
            settings.setOauthEmail(username);
        } else {
            username = login.getText().toString();
            // In the same way, the previous login is read before addAccount stores the new
            // account.
            previousUsername = provider.getLogin();
            provider.addAccount(username, password.getText().toString());
            provider.setRememberCredentials(rememberCredentials.isChecked());
            Bundle result = new Bundle();
            // The account name and type go to LoginActivity as its account authenticator result.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, username);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.quaritra.compliance.androidv17.account_type");
            activity.setAccountAuthenticatorResult(result);
        }
        // All four must hold: a completed initial sync, the same server address as before the
        // click, the same user (compared null-safely) and the same master company. A different
        // user on the same server and company is therefore a new session, and it wipes the
        // database.
        final boolean sameSession = settings.isInitSyncCompleted() && settings.getServerUrl().equals(previousServerUrl)
                && Objects.equals(username, previousUsername) && company.getCompanyID() == settings.getMasterCompany();
        if (!sameSession) {
            // A group chosen in another session narrows no initial sync of this one
            settings.setSyncGroupId(-2L);
        }
        // The token, company and user id are stored for both outcomes, after the same-session test
        // has read the old values.
        settings.setServerAccessToken(token);
        settings.setMasterCompany((int) company.getCompanyID());
        settings.setUserId(company.getUserID());
        LoadingProgressDialog.getInstance().stopLoading();
        if (sameSession) {
            // A returning session keeps its data and skips the sync.
            activity.onLoadFinished(username);
            return;
        }
        // The database is dropped before the initial sync, and the status is reset to UNKNOWN
        // until the sync reports back.
        HelperFactory.getHelper().dropDatabase(activity);
        settings.setInitSuccessSyncStatus(SyncStatus.UNKNOWN);
        initSync(activity, username, false);
    }

    /**
     * Runs the initial sync. A company that restricts its users to one group stops it after the
     * groups: the user picks one, and the sync runs again for that group.
     */
    private void initSync(LoginActivity activity, String username, boolean isGroupSelected) {
        // The group id comes from settings, so a run after a group pick syncs the stored group.
        SyncUpParameters parameters = new SyncUpParameters()
                .setCompanyId(company.getCompanyID())
                .setGroupId(settings.getSyncGroupId()).setAuditeeId(null)
                .setSyncAllFindings(settings.isSyncAll())
                .setFromDate(AutoSyncSettingsService.getFromDate())
                .setThroughDate(AutoSyncSettingsService.getToDate());
        // The completion callback records SUCCESS or FAILURE. On success it loads the custom names
        // and goes on; otherwise it ends the load in LoginActivity.
        new SyncTask(activity, SyncType.INIT, (syncType, success) -> {
            settings.setInitSuccessSyncStatus(success ? SyncStatus.SUCCESS : SyncStatus.FAILURE);
            if (success) {
                CmoApplication.getInstance().initializeCustomNames();
                activity.onLoadFinished(username);
            } else {
                activity.onCancelLoad();
            }
        }, groups -> SelectGroupFragment.replaceWithFragment(getParentFragmentManager(), activity, android.R.id.content,
                groups, groupId -> {
                    // The chosen group is stored and the sync runs again, this time with
                    // isGroupSelected true.
                    settings.setSyncGroupId(groupId);
                    initSync(activity, username, true);
                }), isGroupSelected, activity).executeOnExecutor(CmoApplication.getInstance().getNetBackgroundExecutor(), parameters);
    }

    /**
     * A refused login shows the server's message; anything else means the server was not reached.
     */
    private void onFailed(Throwable reason) {
        Timber.e(reason);
        // Only a refused login carries a parsed server response. Its message is shown, or the
        // generic wrong-login text when no response was parsed.
        if (reason instanceof UserAuthException) {
            UserAuthException e = (UserAuthException) reason;
            showError(e.parsedResponse != null ? e.parsedResponse.message : getString(R.string.loginScreenWrongLoginPasswordCombination));
        } else {
            // Any other failure, including an unreachable server or a failed companies request,
            // closes the loading dialog and shows the not-connecting dialog.
            LoadingProgressDialog.getInstance().stopLoading();
            NotConnectingDialog.show(getParentFragmentManager());
        }
    }

    private void showError(String message) {
        LoadingProgressDialog.getInstance().stopLoading();
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.loginScreenError)
                .setMessage(message)
                .setPositiveButton(R.string.commonOk, null)
                .show();
    }

    /**
     * The first token asks for the login's companies; a token renewed for a chosen company ends
     * the login.
     */
    private class TokenListener implements AuthRequest.OnAuthResponseReceivedListener,
            AuthRequestOpenIDChangeCompany.OnAuthResponseReceivedListener {
        @Override
        public void onAuthResponseReceived(ServerAccessToken accessToken) {
            // Every token, first or renewed, replaces the stored one.
            token = accessToken;
            if (company != null) {
                finishLogin();
            } else {
                // With no company chosen yet, the companies request uses the login-and-password
                // credentials. The OpenID token comes in through onActivityResult, not here.
                new CompaniesRequest(credentials).fetchCompanies(new CompaniesListener());
            }
        }

        @Override
        public void onFailedToReceiveAuthResponse(Throwable throwable) {
            onFailed(throwable);
        }
    }

    /**
     * Called on an OkHttp thread.
     */
    private class CompaniesListener implements CompaniesRequest.OnCompaniesResponseListener,
            OpenIdCompaniesRequest.OnCompaniesResponseListener {
        @Override
        public void onSuccessResponse(Companies companies) {
            // The company dialog and the failure dialogs both need the UI thread.
            requireActivity().runOnUiThread(() -> chooseCompany(companies.getCompanyList()));
        }

        @Override
        public void onFailedResponse(IOException e) {
            requireActivity().runOnUiThread(() -> onFailed(e));
        }
    }
}
