/*
 * Runs the sign-in as a chain of asynchronous steps. onCreate fetches the discovery document and
 * launches the browser request. onActivityResult takes the authorization response and requests
 * tokens, and the token callback asks AuthRequestOpenID for the server token. Each AppAuth result
 * is folded into the AuthState from AuthStateManager and stored again, so the saved state follows
 * the latest step. Failures at these steps end in fail, which finishes with RESULT_CANCELED.
 */
package com.quaritra.compliance.androidv17.oAuthCore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.exceptions.UserAuthException;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.Oauth.OpenIdAuthCredentials;
import com.quaritra.compliance.androidv17.json.entities.ServerAccessToken;
import com.quaritra.compliance.androidv17.sync.Oauth.AuthRequestOpenID;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;

import timber.log.Timber;

/**
 * The OpenID sign-in: AppAuth fetches the provider's discovery document, runs the authorization
 * request in the browser and exchanges the code for tokens; the access token then buys the
 * server token (AuthRequestOpenID). Finishes with RESULT_OK and the server token as JSON under
 * EXTRA_TOKEN, or RESULT_CANCELED with a message under EXTRA_MESSAGE.
 */
public class OauthLoginActivity extends Activity {
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_MESSAGE = "message";
    private static final int AUTHORIZATION_REQUEST_CODE = 100;

    private AuthStateManager stateManager;
    private AuthorizationService authService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        stateManager = AuthStateManager.getInstance(this);
        Configuration configuration = Configuration.getInstance(this);
        // Made before the saved-state check because a recreated activity still needs it in
        // onActivityResult and onDestroy.
        authService = new AuthorizationService(this, new AppAuthConfiguration.Builder()
                .setConnectionBuilder(configuration.getConnectionBuilder()).build());
        // After recreation the browser request is already under way; starting it again would open
        // a second one, so only its result is awaited.
        if (savedInstanceState != null) {
            return;
        }
        if (!configuration.hasSettings()) {
            fail(getString(R.string.oauthSettingsUnreadable));
            return;
        }
        // fetchFromUrl is static and does not use authService, so the connection builder is passed
        // to it separately.
        AuthorizationServiceConfiguration.fetchFromUrl(configuration.getDiscoveryUri(), (serviceConfiguration, e) -> {
            if (serviceConfiguration == null) {
                fail(e);
                return;
            }
            // A fresh AuthState replaces any stored one, so tokens of an earlier sign-in do not
            // mix with this one.
            stateManager.replace(new AuthState(serviceConfiguration));
            AuthorizationRequest request = new AuthorizationRequest.Builder(serviceConfiguration,
                    configuration.getClientId(), ResponseTypeValues.CODE, configuration.getRedirectUri())
                    .setScope(configuration.getScope()).build();
            try {
                startActivityForResult(authService.getAuthorizationRequestIntent(request), AUTHORIZATION_REQUEST_CODE);
            } catch (ActivityNotFoundException notFound) {
                // Thrown when no app on the device can open the authorization request.
                fail(notFound);
            }
        }, configuration.getConnectionBuilder());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != AUTHORIZATION_REQUEST_CODE) {
            return;
        }
        AuthorizationResponse response = data == null ? null : AuthorizationResponse.fromIntent(data);
        AuthorizationException exception = data == null ? null : AuthorizationException.fromIntent(data);
        // Data that is null or carries neither a response nor an error counts as a user cancel, so
        // exception is never null when response is null below.
        if (response == null && exception == null) {
            exception = AuthorizationException.GeneralErrors.USER_CANCELED_AUTH_FLOW;
        }
        // The result is recorded and stored before branching, so a failed authorization is saved
        // too.
        final AuthState state = stateManager.getCurrent();
        state.update(response, exception);
        stateManager.replace(state);
        if (response == null) {
            fail(exception);
            return;
        }
        // Swaps the authorization code for tokens; state is the same object, updated and stored
        // again with the token result.
        authService.performTokenRequest(response.createTokenExchangeRequest(), (tokenResponse, tokenException) -> {
            state.update(tokenResponse, tokenException);
            stateManager.replace(state);
            if (tokenResponse == null) {
                fail(tokenException);
                return;
            }
            // Only the provider's access token is sent on; the server answers with its own
            // ServerAccessToken.
            new AuthRequestOpenID(new OpenIdAuthCredentials(), tokenResponse.accessToken)
                    .requestAuthToken(new AuthRequestOpenID.OnAuthResponseReceivedListener() {
                        @Override
                        public void onAuthResponseReceived(ServerAccessToken accessToken) {
                            // The token is written as JSON with ISO dates, so reading it back
                            // needs a Gson set up the same way.
                            setResult(RESULT_OK, new Intent().putExtra(EXTRA_TOKEN, new CMOGsonBuilder()
                                    .setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build().toJson(accessToken)));
                            finish();
                        }

                        @Override
                        public void onFailedToReceiveAuthResponse(Throwable throwable) {
                            fail(throwable);
                        }
                    });
        });
    }

    /**
     * A server refusal passes on the server's message; other failures their own text.
     */
    private void fail(Throwable e) {
        Timber.e(e, "OpenID sign-in failed");
        // String.valueOf gives "null" for a null exception instead of throwing.
        String message = String.valueOf(e);
        if (e instanceof UserAuthException && ((UserAuthException) e).parsedResponse != null) {
            message = ((UserAuthException) e).parsedResponse.message;
        }
        fail(message);
    }

    private void fail(String message) {
        // The result is set before finish so the calling activity receives it.
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_MESSAGE, message));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the resources the AuthorizationService holds; it cannot be used after this.
        authService.dispose();
    }
}
