/*
 * Fetches the last completed audit from the server and stores its answers locally under a given
 * audit id. getLastCompletedAudit serializes the request with Gson and posts it asynchronously
 * with OkHttp. On a successful, non-empty reply it saves each returned AuditAnswers row and then
 * notifies the listener. Results reach the listener on OkHttp's callback thread, except a
 * URL-building failure, which is reported synchronously on the caller's thread.
 */
package com.quaritra.compliance.androidv17.sync;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswers;
import com.quaritra.compliance.androidv17.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.androidv17.dto.BaseItemRequest;
import com.quaritra.compliance.androidv17.dto.auditModule.AuditLastCompletedDTO;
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

public class LastCompletedAuditRequest {
    private static LastCompletedAuditRequest instance;
    public static final String TAG = LastCompletedAuditRequest.class.getSimpleName();

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static LastCompletedAuditRequest getInstance() {
        if (instance == null) {
            instance = new LastCompletedAuditRequest();
        }
        return instance;
    }


    /**
     * Returns at once, and the outcome is delivered only through the listener. auditID replaces
     * the audit id on every saved answer, which ties the server's answers to the local audit.
     */
    public void getLastCompletedAudit(final OnLastCompletedAuditResponseListener listener,
                                      BaseItemRequest request, final String auditID) {

        try {
            Gson gson = new Gson();

            String json = gson.toJson(request, request.getClass());

            String url = CmoApplication.getInstance()
                    .prepareUrl("/api/sync/Audits/GetLastCompletedAuditWithSimpleStructure");
            // The stored server access token travels in a Token header, and the body is the
            // request object serialized as JSON.
            final Request okRequest = new Request.Builder()
                    .url(url)
                    .addHeader("Token", CmoApplication.getSettings().getServerAccessToken())
                    .post(RequestBody.create(Constants.MEDIATYPE_JSON, json))
                    .build();

            // A new client with default settings is built for every call.
            OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();

            final OkHttpClient client = okBuilder.build();
            client.newCall(okRequest).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    listener.onFailedResponse(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    String itemJson = "" + response.body().string();

                    // A non-success status or an empty body yields null, and the listener receives
                    // a failure.
                    AuditLastCompletedDTO lastCompletedDTO = response.isSuccessful() && !Strings.isNullOrEmpty(itemJson)
                            ? new Gson().fromJson(itemJson, AuditLastCompletedDTO.class) : null;
                    if (lastCompletedDTO != null) {
                        // Answers are saved one at a time with createOrUpdate before success is
                        // reported. A null answer list still counts as success.
                        if (lastCompletedDTO.auditAnswers != null) for (AuditAnswers auditAnswers : lastCompletedDTO.auditAnswers) {
                            auditAnswers.auditID = auditID;
                            AuditAnswersHelper.getInstance().createOrUpdate(auditAnswers);
                        }
                        listener.onSuccessResponse(true);
                    } else {
                        // Failures from the response path carry an IOException with no message.
                        listener.onFailedResponse(new IOException());
                    }

                }
            });
        } catch (ConnectException e) {
            // ConnectException comes from prepareUrl, before any request is sent.
            e.printStackTrace();
            listener.onFailedResponse(e);
        }
    }


    public interface OnLastCompletedAuditResponseListener {
        void onSuccessResponse(boolean isSuccess);

        void onFailedResponse(IOException e);
    }
}
