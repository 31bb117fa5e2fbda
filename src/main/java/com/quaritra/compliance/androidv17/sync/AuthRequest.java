/*
 * Authorizes against the server by writing the stored credentials as JSON to the auth file and
 * posting that file to /api/sync/Authorize. requestAuthToken runs the blocking sendAuth on the
 * RxJava io scheduler and delivers the outcome on the Android main thread: a successful reply is
 * parsed into a ServerAccessToken, while a non-success status becomes a UserAuthException built by
 * prepareUserAuthException. Write errors, network errors and unparseable bodies all reach the
 * listener's failure callback.
 */
package com.quaritra.compliance.androidv17.sync;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.exceptions.UserAuthException;
import com.quaritra.compliance.androidv17.json.CMOGsonBuilder;
import com.quaritra.compliance.androidv17.json.entities.AuthCredentials;
import com.quaritra.compliance.androidv17.json.entities.ServerAccessToken;
import com.quaritra.compliance.androidv17.json.entities.ServerErrorResponse;
import com.google.common.base.Strings;
import com.google.common.io.Closeables;
import com.google.gson.Gson;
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

public class AuthRequest {

    public static final String TAG = AuthRequest.class.getSimpleName();
    /**
     * Serialized whole into the request body by writeAuthJsonToFile.
     */
    AuthCredentials credentials;

    public AuthRequest(AuthCredentials authCredentials){
        this.credentials = authCredentials;
    }

    /**
     * The file must be written before it is posted; a failed write stops here with
     * IllegalStateException instead of sending an empty or partial file.
     */
    public Response sendAuth() throws Exception{
        File file =new File(Synchronizer.createAuthFile().getPath());
        if(!writeAuthJsonToFile(new FileOutputStream(file))){
            throw new IllegalStateException("a problem occurred while saving json auth data to file");
        }
        return sendAuth(file);
    }

    /**
     * Blocking, so it must run off the main thread, as requestAuthToken arranges; connect and read
     * timeouts are 60 * 1000 ms, one minute each.
     */
    private Response sendAuth(File file) throws IOException {

        String fileURL = CmoApplication.getInstance().prepareUrl("/api/sync/Authorize");
        Timber.i("fileURL: %s", fileURL);

        RequestBody requestBody = RequestBody.create(Constants.MEDIATYPE_JSON, file);
        Request request = new Request.Builder().header("Content-Type", "application/json")
                .url(fileURL)
                .post(requestBody)
                .build();
        OkHttpClient.Builder clientbuilder = new OkHttpClient.Builder();
        clientbuilder.connectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        clientbuilder.readTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        OkHttpClient client = clientbuilder.build();
        // string() consumes the one-shot network body, so it is re-wrapped in an in-memory body
        // that onNext or prepareUserAuthException can still read.
        Response response = client.newCall(request).execute();

        // Read the body from the network into a string
        String bodyStr = response.body().string();

        // Rebuild, set new body, and return the new response
        return response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), bodyStr))
                .build();
    }

    /**
     * Saves auth json data from auth credentials object to file
     */
    private boolean writeAuthJsonToFile(OutputStream fos) throws Exception {
        try {
            // UTF-8 is set explicitly rather than left to the platform default charset.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fos, "UTF-8");
            Gson gson = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();
            outputStreamWriter.append(gson.toJson(credentials));
            // Closing the writer flushes the JSON and also closes fos; without it the file could
            // be incomplete when sendAuth posts it.
            outputStreamWriter.close();
            return true;
        } catch (Exception e) {
            Timber.e(e, "error while saving to file auth data");
            // On failure the stream is closed with exceptions swallowed, and false lets sendAuth
            // raise its own error.
            Closeables.close(fos, true);
            return false;
        }
    }

    public interface OnAuthResponseReceivedListener {
        void onAuthResponseReceived(ServerAccessToken responseTokenObj);
        void onFailedToReceiveAuthResponse(Throwable e);
    }

    public void requestAuthToken (final OnAuthResponseReceivedListener callback) {
        // subscribeOn runs the work inside call on the io scheduler, and observeOn moves the
        // subscriber callbacks to the main thread.
        Observable.create(new Observable.OnSubscribe<Response>() {
            @Override
            public void call(Subscriber<? super Response> subscriber) {
                try {
                    // send auth request to server
                    Response response = sendAuth();

                    // A non-success status is turned into a UserAuthException that carries the
                    // server's error details when they parse.
                    if (!response.isSuccessful()){
                        subscriber.onError(prepareUserAuthException(response));
                    } else {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }

                } catch ( Exception e) {
                    // Any exception from writing, posting or reading lands in onError and so in
                    // the failure callback.
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {

                    // Nothing to do on completion, because onNext has already delivered the token.
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onFailedToReceiveAuthResponse(e);
                    }

                    @Override
                    public void onNext(Response response) {
                        String json = null;
                        try {
                            // Reads the buffered body from sendAuth and closes it in finally,
                            // whether or not the read succeeds.
                            json = response.body().string();
                        } catch (IOException e) {
                            callback.onFailedToReceiveAuthResponse(e);
                            return;
                        } finally {
                            try {
                                response.body().close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        try {
                            Gson gson = new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();
                            ServerAccessToken responceTokenObj =gson.fromJson(json, ServerAccessToken.class);

                            callback.onAuthResponseReceived(responceTokenObj);
                        } catch (RuntimeException ex) {
                            UserAuthException userAuthException = new UserAuthException("cannot parse json:\n" + json,ex);
                            callback.onFailedToReceiveAuthResponse(userAuthException);
                        }
                    }
                });
    }

    /**
     * Consumes and closes the response body, so the response cannot be read again afterwards. A
     * body that is empty or not valid JSON leaves errorResponse null and gives an exception whose
     * message includes the raw body; otherwise the parsed ServerErrorResponse is attached.
     */
    public static UserAuthException prepareUserAuthException(Response response) throws IOException {

        UserAuthException userAuthException;
        String responseBodyString = response.body().string();
        response.body().close();
        ServerErrorResponse errorResponse=null;
        if(!Strings.isNullOrEmpty(responseBodyString)) {
            try {
                errorResponse = new CMOGsonBuilder().build().fromJson(responseBodyString, ServerErrorResponse.class);
                Timber.d(String.valueOf(errorResponse));
            }catch(JsonSyntaxException ex){}
        }
        if (errorResponse == null) {
            userAuthException = new UserAuthException("cannot get auth, unrecognized response structure. Response: " + responseBodyString);
            Timber.e("cannot get auth, unrecognized response structure. Response: " + userAuthException.getMessage());
        } else {
            userAuthException = new UserAuthException("cannot get auth", errorResponse);
            Timber.e("cannot get auth : %s", userAuthException.getMessage());
        }
        return userAuthException;
    }
}
