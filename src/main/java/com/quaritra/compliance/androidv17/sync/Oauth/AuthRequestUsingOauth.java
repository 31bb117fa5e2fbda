/*
 * Asks the server to switch environments by posting a ChangeEnvironment payload to the
 * changeenvironment endpoint, authorized by an existing token in a Token header, and reads a
 * ServerAccessToken from the reply. requestAuthToken subscribes immediately; on an IO thread,
 * sendAuth writes the payload as JSON into the auth file, posts it, and buffers the body. A
 * non-2xx reply is converted into a UserAuthException by prepareUserAuthException. A 2xx reply is
 * parsed on the main thread, and either the token or the error goes to the listener.
 */
package com.quaritra.compliance.androidv17.sync.Oauth;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.exceptions.UserAuthException;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.Oauth.ChangeEnvironment;
import com.quaritra.compliance.androidv17.json.entities.ServerAccessToken;
import com.quaritra.compliance.androidv17.json.entities.ServerErrorResponse;
import com.quaritra.compliance.androidv17.sync.AuthRequest;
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
 * Requests a change of environment, authorized by an existing token
 */

public class AuthRequestUsingOauth
{
    /**
     * Holds the simple name of AuthRequest, not of this class.
     */
    public static final String TAG = AuthRequest.class.getSimpleName();
    ChangeEnvironment credentials;
    /**
     * Sent unchanged as the value of the Token header; it is concatenated into nothing else.
     */
    String token;


    /**
     * Both methods are invoked on the Android main thread, because of
     * observeOn(AndroidSchedulers.mainThread()).
     */
    public interface OnAuthResponseReceivedListener
    {
        void onAuthResponseReceived(ServerAccessToken accessToken);

        void onFailedToReceiveAuthResponse(Throwable throwable);
    }

    public AuthRequestUsingOauth(ChangeEnvironment credentials, String token)
    {
        this.credentials = credentials;
        this.token = token;
    }

    /**
     * Blocking: it writes the file and performs the request on the calling thread; if the JSON
     * cannot be written it throws IllegalStateException and no request is made.
     */
    public Response sendAuth() throws Exception
    {
        File file = new File(Synchronizer.createAuthFile().getPath());
        // writeAuthJsonToFile owns and closes this stream on every path; FileOutputStream
        // truncates whatever the file held before.
        if (!writeAuthJsonToFile(new FileOutputStream(file)))
        {
            throw new IllegalStateException("a problem occurred while saving json auth data to file");
        }

        return sendAuth(file);
    }

    /**
     * Returns the response for any HTTP status; only network or file problems throw IOException.
     */
    private Response sendAuth(File authFile) throws IOException
    {
        String url = CmoApplication.getInstance().prepareUrl("/api/sync/authorization/changeenvironment");
        // OkHttp reads the file when the request is written, so the file must already be fully
        // written and closed by this point.
        RequestBody body = RequestBody.create(Constants.MEDIATYPE_JSON, authFile);

        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .header("Token", token)
                .url(url)
                .post(body)
                .build();

        // creates an okhttp client
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();

        // Blocks until the reply; the 60000 ms (60 s) connect and read timeouts raise IOException
        // when exceeded.
        Response response = client.newCall(request).execute();
        // copies response body string
        String responseBodyString = response.body().string();
        // Because string() consumed and closed the original body, the response is rebuilt with a
        // string body so that prepareUserAuthException or onNext can read it again.
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), responseBodyString))
                .build();
    }

    /**
     * Converts every Exception into a false result after logging and quietly closing the stream,
     * so sendAuth can stop before sending.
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
            // Flushes the buffered JSON and closes the file stream; without it the upload could
            // contain nothing or only part of the payload.
            out.close();
        } catch (Exception e)
        {
            Timber.e(e, "error while saving to file auth data");
            success = false;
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
                                      // Only 200..299 counts as success; any other status, for
                                      // example 403, is reported through onError.
                                      if (!response.isSuccessful())
                                      {
                                          subscriber.onError(AuthRequestUsingOauth.prepareUserAuthException(response));
                                      } else
                                      {
                                          subscriber.onNext(response);
                                          subscriber.onCompleted();
                                      }
                                  } catch (Exception ex)
                                  {
                                      // Also carries the IllegalStateException thrown for a failed
                                      // file write.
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
                        // The finally block closes the body on the success path and on the
                        // early-return failure path alike.
                        response.body().close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                try
                {
                    // Gson returns null for an empty body, which is then delivered to the listener
                    // as the token.
                    ServerAccessToken serverAccessToken = new CMOGsonBuilder()
                            .setDateType(CMOGsonBuilder.DateSerializerTypes.ISO)
                            .build().fromJson(responseJson, ServerAccessToken.class);
                    listener.onAuthResponseReceived(serverAccessToken);
                } catch (RuntimeException ex)
                {
                    // The RuntimeException catch covers parse errors and also exceptions thrown by
                    // onAuthResponseReceived, which are then passed to
                    // onFailedToReceiveAuthResponse along with the raw response text.
                    UserAuthException cmoEx = new UserAuthException("cannot parse json:\n" + responseJson, ex);
                    listener.onFailedToReceiveAuthResponse(cmoEx);
                }
            }
        });
    }

    /**
     * Reads and closes the error body, then returns a UserAuthException rather than throwing it;
     * the body must not have been consumed before this call.
     */
    public static UserAuthException prepareUserAuthException(Response response) throws IOException
    {
        String responseJson = response.body().string();
        response.body().close();

        //parse json
        ServerErrorResponse serverErrorResponse = null;
        // A null or empty body skips parsing and produces the unrecognized-structure message.
        if (!Strings.isNullOrEmpty(responseJson))
        {
            try
            {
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
