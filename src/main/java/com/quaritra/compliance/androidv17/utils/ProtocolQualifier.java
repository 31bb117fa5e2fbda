package com.quaritra.compliance.androidv17.utils;

import com.google.common.base.Strings;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import timber.log.Timber;

/**
 * Automatic qualification of protocol of server URL by sending a request.
 * At qualification process server is supposed to be on. Test is run from worker thread (by calling
 * run()).
 *
 */
public class ProtocolQualifier implements Runnable {

    public static final String TAG = ProtocolQualifier.class.getSimpleName();

    public static final String HTTP = "http://";
    public static final String HTTPS = "https://";
    public static final String URL_SUFFIX = "/api/sync";

    private String serverUrl;
    /**
     * volatile so a thread calling getProtocol() sees the value written by run() on the worker
     * thread.
     */
    private volatile String protocol;
    private Exception exception;

    public static class ServerProtocolQualifiedEvent {}

    public ProtocolQualifier(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Qualifies protocol. Result can be get by getProtocol() method. If result is null it means that
     * protocol was not qualified successfully.
     */
    @Override
    public void run() {
        if (Strings.isNullOrEmpty(serverUrl)) {
            setUnknownProtocol();
            return;
        }

        // Only a leading protocol prefix is lower-cased; the rest of the address keeps its case.
        if (serverUrl.regionMatches(true, 0, HTTPS, 0, HTTPS.length())) {
            serverUrl = HTTPS + serverUrl.substring(HTTPS.length());
        } else if (serverUrl.regionMatches(true, 0, HTTP, 0, HTTP.length())) {
            serverUrl = HTTP + serverUrl.substring(HTTP.length());
        }

        if (startsWithProtocol(HTTPS, HTTP)) {
            // if protocol is defined by user than not test
            Timber.i("using user defined protocol");
            protocol = serverUrl.startsWith(HTTPS) ? HTTPS : HTTP;
            serverUrl = serverUrl.substring(protocol.length());
        } else {
            // test by request: try HTTPS first, then HTTP
            protocol = qualifyProtocol(HTTPS, HTTP);

            if (Strings.isNullOrEmpty(protocol)) {
                setUnknownProtocol();
            } else {
                Timber.i("determined protocol: " + protocol);
            }
        }
    }

    /**
     * Can return null if protocol was not determined
     */
    public String getProtocol() {
        return protocol;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * True if the address begins with any given prefix; compared after its prefix is lower-cased.
     */
    private boolean startsWithProtocol(String... protocols) {
        for (String protocol : protocols) {
            if (serverUrl.startsWith(protocol)) {
                return true;
            }
        }
        return false;
    }

    private String qualifyProtocol(String... protocols) {
        for (String protocol : protocols) {
            if (checkProtocol(protocol)) {
                return protocol;
            } else if (exception != null) {
                return null;
            }
        }
        return null;
    }

    private boolean checkProtocol(String protocol) {
        URL url;

        try {
            url = new URL(protocol + serverUrl + URL_SUFFIX);
        } catch (MalformedURLException e) {
            Timber.e("Malformed server URL: " + serverUrl, e);
            return false;
        }

        final HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            Timber.e("cannot create connection with URL " + serverUrl, e);
            return false;
        }

        try {
            // Each probe may wait 13 s to connect plus 13 s to read, so trying both protocols can
            // block about 52 s.
            connection.setConnectTimeout(13000);
            connection.setReadTimeout(13000);
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            // Only 200 counts as success; any other status rejects this protocol.
            if (responseCode == 200) {
                return true;
            } else {
                Timber.e("server with adress " + serverUrl + " is up, but response code is not ok: " + responseCode);
            }
        } catch (UnknownHostException e) {
            Timber.e("cannot create connection with URL " + serverUrl, e);
            return false;
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    private void setUnknownProtocol() {
        Timber.i("unable to determine protocol");

        protocol = null;
    }

    public Exception getException() {
        return exception;
    }

}
