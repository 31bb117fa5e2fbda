/*
 * Fetches the server's API version with a GET on /api/sync/ and hands the parsed ApiVersionDetail,
 * or an IOException, to a listener. The call is enqueued, so fetchApiVersion returns immediately
 * and the listener runs on an OkHttp worker thread.
 */
package com.quaritra.compliance.androidv17.sync;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.json.entities.ApiVersionDetail;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class ApiVersionRequest {
    public void fetchApiVersion(final OnApiVersionResponseListener listener) {
        try {
            String fileURL = CmoApplication.getInstance().prepareUrl("/api/sync/");
            Timber.i("fileURL: %s", fileURL);
            Request request = new Request.Builder().header("Content-Type", "application/json")
                    .url(fileURL)
                    .get()
                    .build();
            OkHttpClient.Builder clientbuilder = new OkHttpClient.Builder();
            // 5 * 60 * 1000 ms is 300000 ms, five minutes, for both connecting and reading.
            clientbuilder.connectTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);
            clientbuilder.readTimeout(5 * 60 * 1000, TimeUnit.MILLISECONDS);
            OkHttpClient client = clientbuilder.build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onFailedResponse(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The status code is ignored; whatever body arrives is parsed as
                    // ApiVersionDetail.
                    String responseStr = response.body().string();
                    if (responseStr != null) {
                        ApiVersionDetail details;
                        try {
                            details = new Gson().fromJson(responseStr, ApiVersionDetail.class);
                        } catch (JsonParseException e) {
                            listener.onFailedResponse(new IOException(e));
                            return;
                        }
                        // Gson returns null for an empty body, which is reported as a failure
                        // rather than as a null success.
                        if (details != null) listener.onSuccessResponse(details);
                        else listener.onFailedResponse(new IOException());
                    }
                }
            });
        } catch (ConnectException ex) {
            ex.printStackTrace();
            listener.onFailedResponse(ex);
        }
    }

    public interface OnApiVersionResponseListener {
        void onSuccessResponse(ApiVersionDetail details);

        void onFailedResponse(IOException exception);
    }
}
