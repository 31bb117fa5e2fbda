/*
 * Loads the currency dictionary and serves it to any number of callers from a lazily created
 * singleton. fetchCurrencies answers at once from the cached list when it is non-empty. Otherwise
 * it queues the listener and, unless a request is already running, starts networkCall. networkCall
 * wraps getCurrencies, which POSTs an export request that returns a file id, then downloads that
 * zip and parses the "Currency" array from its first entry into the cache. On completion every
 * queued listener is drained and the in-progress flag is cleared, so a later fetch can retry.
 */
package com.quaritra.compliance.androidv17.sync;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.Constants;
import com.quaritra.compliance.androidv17.structures.Currencies;
import com.quaritra.compliance.androidv17.utils.FileType;
import com.quaritra.compliance.androidv17.utils.NetUtils;
import com.quaritra.compliance.androidv17.utils.NetUtilsHttps;
import com.google.common.base.Strings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class CurrenciesRequest
{

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static CurrenciesRequest instance;
    /**
     * Cache of the last parsed currencies. Each successful download replaces it rather than
     * appending, and getCurrencyList hands out this same list object.
     */
    private List<Currencies> currencies = new ArrayList<>();
    /**
     * Listeners waiting on the running request; fetchCurrencies fills it and networkCall empties
     * it after every completion.
     */
    private List<OnCurrenciesResponseListener> responseListenerList = new ArrayList<>();
    /**
     * Prevents a second download from starting while one is pending; set before networkCall and
     * reset in both outcomes.
     */
    private boolean isApiCallInProgress = false;

    private CurrenciesRequest()
    {
    }

    public static CurrenciesRequest getInstance()
    {
        if (instance == null)
        {
            instance = new CurrenciesRequest();
        }
        return instance;
    }

    public List<Currencies> getCurrencyList()
    {
        return currencies;
    }

    public void fetchCurrencies(OnCurrenciesResponseListener responseListener)
    {
        // With ten cached currencies and a listener, the listener is answered synchronously and no
        // request is made. With a null listener the cache is bypassed and a refresh starts if none
        // is running.
        if (!currencies.isEmpty() && responseListener != null)
        {
            responseListener.onSuccessResponse(currencies);
        }
        else
        {
            if (!isApiCallInProgress)
            {
                isApiCallInProgress = true;
                networkCall();
            }
            if (responseListener != null)
            {
                responseListenerList.add(responseListener);
            }
        }
    }

    private void networkCall()
    {
        getCurrencies(new OnCurrenciesResponseListener()
        {
            @Override
            public void onSuccessResponse(List<Currencies> currencies)
            {
                // Each waiter receives the cached field, which getCurrencies has already replaced
                // with the new data before invoking this callback.
                for (OnCurrenciesResponseListener listener : responseListenerList)
                {
                    listener.onSuccessResponse(CurrenciesRequest.this.currencies);
                }
                responseListenerList.clear();
                isApiCallInProgress = false;
            }

            @Override
            public void onFailedResponse(IOException e)
            {
                if (!responseListenerList.isEmpty())
                {
                    // Fall back to previously loaded currencies if there are any
                    if (!currencies.isEmpty())
                    {
                        for (OnCurrenciesResponseListener listener : responseListenerList)
                        {
                            listener.onSuccessResponse(CurrenciesRequest.this.currencies);
                        }
                    }
                    else
                    {
                        // With no cached data, only the most recently queued listener is told of
                        // the failure; the rest are dropped when the list is cleared below.
                        responseListenerList.get(responseListenerList.size() - 1).onFailedResponse(e);
                    }
                    responseListenerList.clear();
                }

                // Reset even when no listener was waiting, so the next fetchCurrencies call can
                // start a new attempt.
                isApiCallInProgress = false;
            }
        });
    }

    private void getCurrencies(final OnCurrenciesResponseListener responseListener)
    {
        try
        {
            // The access token authenticates both the export request, as a "Token" header, and the
            // later file download.
            final String token = CmoApplication.getSettings().getServerAccessToken();

            String url = CmoApplication.getInstance().prepareUrl("/api/sync/" +
                    SyncModule.DICTIONARY.getRequestString());


            // The body asks the dictionary sync endpoint to export only the Currency model, with
            // empty sync parameters.
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Token", token)
                    .post(RequestBody.create(Constants.MEDIATYPE_JSON,
                            "{SyncParameters : { },ExportModels:[\"Currency\"]}"))
                    .build();
            // Default OkHttp timeouts apply here, unlike the five-minute ones in the companies
            // request.
            OkHttpClient httpClient = new OkHttpClient().newBuilder().build();

            httpClient.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    responseListener.onFailedResponse(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    String result = "" + response.body().string();
                    // Quotes are stripped so a JSON-quoted id becomes the bare value placed in the
                    // download URL.
                    result = result.replace("\"", "");
                    if (!response.isSuccessful())
                    {
                        // The HTTP reason phrase becomes the failure message; the body read above
                        // is discarded.
                        responseListener.onFailedResponse(new IOException(response.message()));
                        return;
                    }

                    // The response body is the id of a zipped file holding the data
                    String tempToken = result.replace("\"", "");
                    File file;
                    try
                    {
                        // The download blocks OkHttp's callback thread until the zip is written;
                        // an IOException there ends this response as a failure.
                        file = downloadFile(tempToken, token);
                    } catch (IOException e)
                    {
                        responseListener.onFailedResponse(e);
                        return;
                    }

                    ZipInputStream zis = null;
                    Scanner scanner = null;
                    try
                    {
                        zis = new ZipInputStream(new FileInputStream(file));
                        // Only the first zip entry is read. Its lines are joined without
                        // separators, which leaves JSON valid because line breaks there are only
                        // whitespace.
                        zis.getNextEntry();
                        StringBuilder stringBuilder = new StringBuilder();
                        scanner = new Scanner(zis);
                        while (scanner.hasNextLine())
                        {
                            String line = scanner.nextLine();
                            stringBuilder.append(line);
                        }
                        // getString throws if the "Currency" key is missing; that error and any
                        // Gson error fall to the catch below, which reports an IOException with no
                        // message.
                        String data = new JSONObject(stringBuilder.toString()).getString("Currency");

                        if (!Strings.isNullOrEmpty(data))
                        {
                            Type type = new TypeToken<List<Currencies>>()
                            {
                            }.getType();
                            // The field is reassigned before the listener runs, so networkCall's
                            // callback reads the new list from the field.
                            currencies = new Gson().fromJson(data, type);
                            responseListener.onSuccessResponse(currencies);
                        }
                        else
                        {
                            responseListener.onFailedResponse(new IOException());
                        }
                    } catch (Exception e)
                    {
                        responseListener.onFailedResponse(new IOException());
                    }
                    finally
                    {
                        // Closing the Scanner also closes the zip stream beneath it, so the second
                        // close has no further effect.
                        if (scanner != null)
                        {
                            scanner.close();
                        }
                        if (zis != null)
                        {
                            zis.close();
                        }
                    }
                }
            });
        } catch (ConnectException e)
        {
            e.printStackTrace();
            // Only the original message is kept; the listener is called synchronously, before any
            // response.
            responseListener.onFailedResponse(new IOException(e.getMessage()));
        }
    }


    private File downloadFile(String fileId, String token) throws IOException
    {
        // The zip is written to the file that Synchronizer.createModuleFile returns for the
        // dictionary module.
        File file = Synchronizer.createModuleFile(SyncModule.DICTIONARY, FileType.ZIP);
        String url = CmoApplication.getInstance().prepareUrl(
                "/api/sync/files/download?fileid=" + fileId);

        if (CmoApplication.getInstance().getProtocolQualifier().getProtocol()
                .equals("http://"))
        {
            NetUtils.downloadFile(url, file, token);
        }
        else
        {
            NetUtilsHttps.downloadFile(url, file, token);
        }
        return file;
    }

    /**
     * Implemented by outside callers and also internally by networkCall, which receives
     * getCurrencies' outcome through it.
     */
    public interface OnCurrenciesResponseListener
    {
        void onSuccessResponse(List<Currencies> currencies);

        void onFailedResponse(IOException e);
    }
}
