/*
 * Posts the stored credentials as JSON to the companies sync endpoint and reports the parsed
 * result through a listener. fetchCompanies builds a fresh OkHttp client for each call and
 * enqueues the request, so the listener runs later on OkHttp's callback thread rather than on the
 * caller's thread. A transport failure, a body Gson cannot parse, or a null parse result each
 * reach onFailedResponse as an IOException. A parsed Companies object reaches onSuccessResponse.
 */
package com.quaritra.compliance.androidv17.sync;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.json.entities.AuthCredentials;
import com.quaritra.compliance.androidv17.json.entities.Companies;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.ConnectException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import timber.log.Timber;

public class CompaniesRequest
{
    public static final String TAG = CompaniesRequest.class.getSimpleName();

    /**
     * Set once at construction and serialized as the entire request body of every fetch.
     */
    private AuthCredentials authCredentials;

    public CompaniesRequest(AuthCredentials authCredentials)
    {
        this.authCredentials = authCredentials;
    }

    public void fetchCompanies(OnCompaniesResponseListener onCompaniesResponseListener)
    {
        try
        {
            String url = CmoApplication.getInstance().prepareUrl("/api/sync/Companies/Get");
            Timber.i("fileURL: %s", url);

            final Gson gson = new Gson();
            // Gson maps the credentials object's fields to JSON, and the result is sent with the
            // JSON media type.
            RequestBody body = RequestBody
                    .create(Constants.MEDIATYPE_JSON, gson.toJson(authCredentials));
            Request request = new Request.Builder()
                    .header("Content-Type", "application/json")
                    .url(url)
                    .post(body)
                    .build();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Both timeouts are 300000 ms, which is five minutes, so a slow server can keep the
            // call pending that long before onFailure fires.
            builder.connectTimeout(300000, TimeUnit.MILLISECONDS);
            builder.readTimeout(300000, TimeUnit.MILLISECONDS);
            OkHttpClient httpClient = builder.build();

            httpClient.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    onCompaniesResponseListener
                            .onFailedResponse(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    // string() reads the whole body into memory and can be called only once per
                    // response.
                    String responseBody = response.body().string();
                    // The server returns a bare array; wrap it so it maps onto Companies
                    responseBody = "{\"companies\":" + responseBody + "}";
                    if (responseBody != null)
                    {
                        Companies companies;
                        try
                        {
                            companies = gson
                                    .fromJson(responseBody, Companies.class);
                        }
                        catch (JsonParseException e)
                        {
                            // Malformed JSON is wrapped in an IOException so callers handle a
                            // single failure type.
                            onCompaniesResponseListener.onFailedResponse(new IOException(e));
                            return;
                        }
                        if (companies != null)
                        {
                            onCompaniesResponseListener
                                    .onSuccessResponse(companies);
                        }
                        else
                        {
                            onCompaniesResponseListener.onFailedResponse(new IOException());
                        }
                    }
                }
            });
        } catch (ConnectException e)
        {
            // This catch covers only the synchronous setup; network errors from the enqueued call
            // arrive through onFailure instead.
            e.printStackTrace();
            onCompaniesResponseListener
                    .onFailedResponse(e);
        }
    }

    /**
     * Callers implement this to receive either the parsed companies or an IOException explaining
     * why none were obtained.
     */
    public interface OnCompaniesResponseListener
    {
        void onSuccessResponse(Companies companies);

        void onFailedResponse(IOException e);
    }
}
