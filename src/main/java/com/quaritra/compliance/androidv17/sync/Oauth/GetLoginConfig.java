/*
 * Loads the server's auth settings and hands them to a listener as a MultipleResource.
 * requestAuthToken subscribes straight away: on an IO thread, sendAuth writes credentials to the
 * auth file as JSON, then sends a GET to GetAuthSettings without a request body and buffers the
 * reply in memory. A non-2xx status is converted into a UserAuthException by
 * prepareUserAuthException. A 2xx body is parsed on the main thread into a MultipleResource, and
 * the parsed result or the error is passed to the listener.
 */
package com.quaritra.compliance.androidv17.sync.Oauth;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.exceptions.UserAuthException;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.Oauth.MultipleResource;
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
import okhttp3.Response;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Fetches the login (auth) settings from the server
 */
public class GetLoginConfig
{
    public static final String TAG = GetLoginConfig.class.getSimpleName();
    /**
     * Serialized into the auth file by writeAuthJsonToFile; no constructor or setter in this class
     * assigns it.
     */
    MultipleResource credentials;

    /**
     * Both callbacks run on the Android main thread because the subscription observes on
     * AndroidSchedulers.mainThread().
     */
    public interface OnAuthResponseReceivedListener
    {
        void onAuthResponseReceived(MultipleResource resource);

        void onFailedToReceiveAuthResponse(Throwable throwable);
    }


    /**
     * Performs file I/O and a blocking call on the current thread; a failed write throws
     * IllegalStateException before the request.
     */
    public Response sendAuth() throws Exception
    {
        File file = new File(Synchronizer.createAuthFile().getPath());
        // writeAuthJsonToFile closes this stream on every path; opening it truncates the file.
        if (!writeAuthJsonToFile(new FileOutputStream(file)))
        {
            throw new IllegalStateException("a problem occurred while saving json auth data to file");
        }

        return sendAuth(file);
    }

    /**
     * Builds a GET with no body; HTTP error statuses are returned normally, and only network
     * failures throw IOException.
     */
    private Response sendAuth(File authFile) throws IOException
    {
        String url = CmoApplication.getInstance().prepareUrl("/api/sync/Settings/GetAuthSettings?key=YOUR_API_KEY");

        Request request = new Request.Builder()
                .header("Content-Type", "application/json")
                .url(url)
                .get()
                .build();

        // the query holds the key, so only the path is logged
        Timber.i(request.url().encodedPath() + " Check Url");

        // creates an okhttp client
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                .readTimeout(60000L, TimeUnit.MILLISECONDS)
                .build();

        // Blocks until the reply arrives; the connect or read phase fails with IOException after
        // 60000 ms (60 s).
        Response response = client.newCall(request).execute();
        // copies response body string
        String responseBodyString = response.body().string();
        // string() consumed and closed the network body, so the response is rebuilt around the
        // copied text to let onNext or prepareUserAuthException read it again.
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), responseBodyString))
                .build();
    }

    /**
     * Any Exception is logged, the stream is closed quietly, and false is returned instead of the
     * exception.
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
            // Flushes the buffered JSON to disk and closes the file stream; without it the file
            // could stay empty.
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
                                      // Anything outside 200..299, such as 404, goes to onError as
                                      // a UserAuthException.
                                      if (!response.isSuccessful())
                                      {
                                          subscriber.onError(GetLoginConfig.prepareUserAuthException(response));
                                      } else
                                      {
                                          subscriber.onNext(response);
                                          subscriber.onCompleted();
                                      }
                                  } catch (Exception ex)
                                  {
                                      // Includes the IllegalStateException from a failed write and
                                      // IOException from the request.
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
                        // Runs on the success path and before the early return, so the body is
                        // always closed.
                        response.body().close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                try
                {
                    // An empty body makes Gson return null, which is passed to the listener as the
                    // resource.
                    MultipleResource resource = new CMOGsonBuilder()
                            .setDateType(CMOGsonBuilder.DateSerializerTypes.ISO)
                            .build().fromJson(responseJson, MultipleResource.class);
                    listener.onAuthResponseReceived(resource);
                } catch (RuntimeException ex)
                {
                    // RuntimeException covers parse errors and exceptions thrown by
                    // onAuthResponseReceived, so both reach onFailedToReceiveAuthResponse with the
                    // raw text attached.
                    UserAuthException cmoEx = new UserAuthException("cannot parse json:\n" + responseJson, ex);
                    listener.onFailedToReceiveAuthResponse(cmoEx);
                }
            }
        });
    }

    /**
     * Reads and closes the error body once and returns the exception to the caller, which raises
     * it through onError.
     */
    public static UserAuthException prepareUserAuthException(Response response) throws IOException
    {
        String responseJson = response.body().string();
        response.body().close();

        //parse json
        ServerErrorResponse serverErrorResponse = null;
        // A null or empty body skips parsing, leaving serverErrorResponse null, which leads to the
        // unrecognized-structure message.
        if (!Strings.isNullOrEmpty(responseJson))
        {
            try
            {
                // Malformed JSON is swallowed below; a body holding the literal null also yields
                // null here.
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
