/*
 * Fetches the companies of the signed-in user from the server's sync endpoint. The request is a
 * GET with the token header, sent on a new OkHttpClient per call. A successful body is mapped into
 * Companies. HTTP error codes, network failures and JSON that does not parse all reach
 * onFailedResponse as IOExceptions, so callers handle one failure path.
 */
package com.quaritra.compliance.androidv17.sync.Oauth;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.json.entities.Companies;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * CompaniesRequest for OpenID logins: the server token, sent in the "Token" header, stands for
 * the credentials. The listener runs on an OkHttp thread, or at once when the URL cannot be made.
 */
public class OpenIdCompaniesRequest {
    private final String token;

    public OpenIdCompaniesRequest(String token) {
        this.token = token;
    }

    public void fetchCompanies(final OnCompaniesResponseListener listener) {
        try {
            String url = CmoApplication.getInstance().prepareUrl("/api/sync/Companies/Get");
            Timber.i("fileURL: %s", url);
            Request request = new Request.Builder().header("Token", token).url(url).get().build();
            // 300000 ms is five minutes, used for both connecting and reading.
            new OkHttpClient.Builder().connectTimeout(300000, TimeUnit.MILLISECONDS)
                    .readTimeout(300000, TimeUnit.MILLISECONDS).build()
                    .newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onFailedResponse(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Read before the status check so an error reply's text goes into the failure
                    // message; string() also closes the body.
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        listener.onFailedResponse(new IOException("companies: " + response.code() + " " + body));
                        return;
                    }
                    // The server returns a bare array; wrap it so it maps onto Companies
                    Companies companies;
                    try {
                        // For example a body of [{...},{...}] becomes {"companies":[{...},{...}]}
                        // before Gson reads it.
                        companies = new Gson().fromJson("{\"companies\":" + body + "}", Companies.class);
                    } catch (JsonParseException e) {
                        // The parse error is wrapped so the listener sees the same IOException
                        // type as for network failures.
                        listener.onFailedResponse(new IOException("companies: " + e.getMessage(), e));
                        return;
                    }
                    listener.onSuccessResponse(companies);
                }
            });
        } catch (IOException e) {
            listener.onFailedResponse(e);
        }
    }

    public interface OnCompaniesResponseListener {
        void onSuccessResponse(Companies companies);

        void onFailedResponse(IOException e);
    }
}
