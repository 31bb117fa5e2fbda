/*
 * Sends a BaseItemRequest to the server's ApiCall endpoint and passes the raw reply to a listener.
 * getApiCallData serializes the item to JSON, posts it with the stored server access token in a
 * Token header, and enqueues the call, so it returns at once and the listener runs later on an
 * OkHttp worker thread rather than the caller's. One shared instance is kept through getInstance.
 */
package com.quaritra.compliance.androidv17.sync;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.google.common.base.Strings;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiCallTriggerRequest {
    public static final String TAG = ApiCallTriggerRequest.class.getSimpleName();
    private static ApiCallTriggerRequest instance;
    public static final String KEY_MESSAGE = "Message";
    public static final String KEY_EXCEPTION_MESSAGE = "ExceptionMessage";
    public static final String KEY_ERROR_MESSAGES = "ErrorMessages";
    public static final String KEY_ANSWER_VALUES = "NewAnswerValues";

    public static ApiCallTriggerRequest getInstance(){
        if (instance == null){
            instance = new ApiCallTriggerRequest();
        }

        return instance;
    }

    public void getApiCallData(final OnApiCallResponseListener listener, BaseItemRequest item){
        try {
            Gson gson = new Gson();

            // Serializing with the runtime class includes fields declared in BaseItemRequest
            // subclasses, which the declared type alone would leave out.
            String jsonBody = gson.toJson(item,item.getClass());

            String fileURL = CmoApplication.getInstance().prepareUrl("/api/sync/ApiCall/CallApi");

            Request request = new Request.Builder().url(fileURL)
                    .addHeader("Token", CmoApplication.getSettings().getServerAccessToken())
                    .post(RequestBody.create(Constants.MEDIATYPE_JSON, jsonBody))
                    .build();
            OkHttpClient client = new OkHttpClient.Builder().build();

            // The HTTP status is not checked: any reply with a non-empty body goes to
            // onSuccessResponse, and an empty body is reported as an IOException with no message.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Connection errors, timeouts and cancellations arrive here rather than in the
                    // catch block below.
                    listener.onFailedResponse(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = "" + response.body().string();
                    if(!Strings.isNullOrEmpty(responseStr)) {
                        listener.onSuccessResponse(responseStr);
                    } else listener.onFailedResponse(new IOException());
                }
            });
        } catch (ConnectException ex){
            ex.printStackTrace();
            listener.onFailedResponse(ex);
        }
    }

    public interface OnApiCallResponseListener {
        void onSuccessResponse(String details);
        void onFailedResponse(IOException exception);
    }
}
