/*
 * Exchanges OpenID credentials for a ServerAccessToken by posting them to the same GetMobileToken
 * endpoint, with the same bearer header, as AuthRequestOpenID. Calling requestAuthToken subscribes
 * at once: sendAuth runs on an IO thread, writes the credentials as JSON to the auth file, uploads
 * that file, and buffers the reply body in memory. A non-2xx status turns into a UserAuthException
 * built by prepareUserAuthException. A 2xx body is parsed on the main thread, and the result or
 * the error is handed to the listener.
 */
package com.quaritra.compliance.androidv17.sync.Oauth;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.exceptions.UserAuthException;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.Oauth.OpenIdAuthCredentials;
import com.quaritra.compliance.androidv17.json.entities.ServerAccessToken;
import com.quaritra.compliance.androidv17.json.entities.ServerErrorResponse;
import com.quaritra.compliance.androidv17.sync.Synchronizer;
import com.google.common.base.Strings;
import com.google.common.io.Closeables;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Handles auth with customOpenId as auth provider
 */
public class AuthRequestOpenIDChangeCompany
{
    public static final String TAG = AuthRequestOpenIDChangeCompany.class.getSimpleName();
    String finalKey;
    OpenIdAuthCredentials credentials;

    /**
     * Both methods are called on the Android main thread, because the subscription observes on
     * AndroidSchedulers.mainThread().
     */
    public interface OnAuthResponseReceivedListener
    {
        void onAuthResponseReceived(ServerAccessToken accessToken);

        void onFailedToReceiveAuthResponse(Throwable throwable);
    }

    public AuthRequestOpenIDChangeCompany(OpenIdAuthCredentials credentials, String finalKey)
    {
        this.finalKey = finalKey;
        this.credentials = credentials;
    }

    /**
     * Must run off the main thread, since it does file I/O and a blocking network call; an
     * unsuccessful write aborts with IllegalStateException and sends nothing.
     */
    public Response sendAuth() throws Exception
    {
        File file = new File(Synchronizer.createAuthFile().getPath());
        // The stream is handed to writeAuthJsonToFile, which closes it whether writing succeeds or
        // fails; opening the file truncates any earlier content.
        if (!writeAuthJsonToFile(new FileOutputStream(file)))
        {
            throw new IllegalStateException("a problem occurred while saving json auth data to file");
        }

        return sendAuth(file);
    }

    /**
     * Sends the auth file as the JSON body and returns the reply; HTTP error statuses are
     * returned, while network or file errors surface as IOException.
     */
    private Response sendAuth(File authFile) throws IOException
    {
        String url = CmoApplication.getInstance().prepareUrl("/api/openidconnect/GetMobileToken");
        RequestBody body = RequestBody.create(Constants.MEDIATYPE_JSON, authFile);

        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Authorization", "Bearer " + finalKey)
                .url(url)
                .post(body)
                .build();

        // creates an okhttp client
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();

        // Blocks until the reply arrives; a connect or read taking longer than 60000 ms (60 s)
        // ends in IOException.
        Response response = client.newCall(request).execute();
        // copies response body string
        String responseBodyString = response.body().string();
        // The network body can be read only once and string() has already consumed and closed it,
        // so a new body is built from the copied text so that later readers still get the content.
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), responseBodyString))
                .build();
    }

    /**
     * On any Exception it logs, closes the stream quietly and returns false, leaving sendAuth to
     * decide how to fail.
     */
    private boolean writeAuthJsonToFile(OutputStream outputStream) throws Exception
    {
        boolean success = true;
        try
        {
            OutputStreamWriter out = new OutputStreamWriter(outputStream, "UTF-8");
            String jsonAuth = new CMOGsonBuilder()
                    .setDateType(CMOGsonBuilder.DateSerializerTypes.ISO)
                    .build().toJson(credentials);


            out.append(jsonAuth);
            // close() flushes the buffered JSON into the file and closes the file stream; skipping
            // it could upload an empty or partial file.
            out.close();
        } catch (Exception e)
        {
            Timber.e(e, "error while saving to file auth data");
            success = false;
            // The true flag makes Guava log and swallow an IOException from close, so the false
            // result still reaches the caller.
            Closeables.close(outputStream, true);
        }
        return success;
    }

    /**
     * As okhttp runs on the current thread,
     * this method handles the listener call and wraps the okhttp response into proper data or error message
     */
    public void requestAuthToken(final OnAuthResponseReceivedListener listener)
    {
        // asynchronous call with rxandroid
        Observable.create(new Observable.OnSubscribe<Response>()
                          {
                              @Override
                              public void call(Subscriber<? super Response> subscriber)
                              {
                                  try
                                  {
                                      Response response = sendAuth();
                                      // A status outside 200..299, such as 500, is routed to
                                      // onError with an exception built from the error body.
                                      if (!response.isSuccessful())
                                      {
                                          subscriber.onError(AuthRequestOpenIDChangeCompany.prepareUserAuthException(response));
                                      } else
                                      {
                                          subscriber.onNext(response);
                                          subscriber.onCompleted();
                                      }
                                  } catch (Exception ex)
                                  {
                                      // Covers the IllegalStateException from a failed file write
                                      // as well as IOException from the request.
                                      subscriber.onError(ex);
                                  }
                              }
                          }

        ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response>()
        {

            @Override
            public void onCompleted()
            {
                //no end logic intended
            }

            @Override
            public void onError(Throwable e)
            {
                listener.onFailedToReceiveAuthResponse(e);
            }

            @Override
            public void onNext(Response response)
            {
                String responseJson;
                try
                {
                    responseJson = response.body().string();
                } catch (IOException e)
                {
                    listener.onFailedToReceiveAuthResponse(e);
                    return;
                } finally
                {
                    try
                    {
                        // Executed on every path, including the early return after a read failure,
                        // so the body is always closed here.
                        response.body().close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                try
                {
                    // For an empty body Gson returns null, and that null is passed to the listener
                    // as the token.
                    ServerAccessToken serverAccessToken = new CMOGsonBuilder()
                            .setDateType(CMOGsonBuilder.DateSerializerTypes.ISO)
                            .build().fromJson(responseJson, ServerAccessToken.class);
                    listener.onAuthResponseReceived(serverAccessToken);
                } catch (RuntimeException ex)
                {
                    // RuntimeException includes JsonSyntaxException and any exception thrown by
                    // the listener's success callback, so a listener failure is also reported
                    // through onFailedToReceiveAuthResponse, with the response text attached.
                    UserAuthException cmoEx = new UserAuthException("cannot parse json:\n" + responseJson, ex);
                    listener.onFailedToReceiveAuthResponse(cmoEx);
                }
            }
        });
    }

    /**
     * Consumes and closes the response body and returns a UserAuthException for the caller to
     * raise; the body must still be unread when this is called.
     */
    public static UserAuthException prepareUserAuthException(Response response) throws IOException
    {
        String responseJson = response.body().string();
        response.body().close();

        //parse json
        ServerErrorResponse serverErrorResponse = null;
        if (!Strings.isNullOrEmpty(responseJson))
        {
            try
            {
                // Malformed JSON is swallowed below; a body holding the literal null also leaves
                // serverErrorResponse null and ends in the unrecognized branch.
                serverErrorResponse = new CMOGsonBuilder().build().fromJson(responseJson, ServerErrorResponse.class);
                Timber.d(String.valueOf(serverErrorResponse));
            } catch (JsonSyntaxException ex)
            {
                //json is not compatible
            }
        }

        UserAuthException serverException;
        if (serverErrorResponse == null)
        {
            serverException = new UserAuthException("cannot get auth, unrecognized response structure. Response: " + responseJson);
            Timber.e("cannot get auth, unrecognized response structure. Response: " + serverException.getMessage());
        } else
        {
            serverException = new UserAuthException("cannot get auth", serverErrorResponse);
            Timber.e("cannot get auth : %s", serverException.getMessage());
        }

        return serverException;
    }
}
