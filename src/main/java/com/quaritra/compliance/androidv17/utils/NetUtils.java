package com.quaritra.compliance.androidv17.utils;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.database.entities.Company;
import com.quaritra.compliance.androidv17.database.entities.Document;
import com.quaritra.compliance.androidv17.database.utils.Attachable;
import com.google.common.base.Strings;
import com.google.common.io.ByteStreams;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import timber.log.Timber;

/**
 * Static helpers for URL downloads; each call opens its own connection and none is shared between
 * calls.
 */
public class NetUtils {

    private static final String TAG = "NetUtils";

    /**
     * Loads page from given URL.
     *
     * @param link URL
     * @return if success - String with page content; null otherwise
     */
    public static String loadPage(String link) throws IOException {
        // Every IOException, including a malformed link, is caught below, so callers get null
        // instead of an exception despite the throws clause.
        try {
            URLConnection urlConnection = new URL(link).openConnection();

            int responseCode = 0;
            // Non-HTTP connections keep the code at 0 and skip the status check.
            if (urlConnection instanceof HttpsURLConnection) {
                responseCode = ((HttpsURLConnection) urlConnection).getResponseCode();
            } else if(urlConnection instanceof HttpURLConnection) {
                responseCode = ((HttpURLConnection) urlConnection).getResponseCode();
            }

            // Only 4xx is screened here; a 5xx makes getInputStream throw, which lands in the
            // catch and also returns null.
            if (responseCode >= 400 && responseCode <= 499) {
                Timber.e("Cant load URL " + "ERROR code = " + responseCode);
                return null;
            }
            // Decodes with the platform default charset and holds the whole body in memory.
            InputStreamReader inputStreamReader = new InputStreamReader(urlConnection.getInputStream());

            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder sb = new StringBuilder();
            try {
                int next;
                while ((next = bufferedReader.read()) != -1) {
                    sb.append((char)next);
                }
            } finally {
                inputStreamReader.close();
            }
            return sb.toString();
        } catch (IOException ex) {
            Timber.e(ex, "Cant load URL " + link);
        }
        return null;
    }

    /**
     * Downloads file from given URL and saves to the directory given in parameter. If file with
     * same name exists in given directory it is overridden.
     *
     * @param downloadURL HTTP link to the file that will be downloaded
     * @param savePath Path to the directory where the file will be saved
     * @return File pointer to the downloaded file
     * @throws IOException
     */
    public static File downloadFile(String downloadURL, String savePath) throws IOException {
        // The name is the last URL segment, e.g. ".../files/report.pdf" saved under "/data"
        // becomes "/data/report.pdf"; a query string stays in the name.
        File saveFile = new File(savePath + "/" + getFileName(downloadURL));
        downloadFile(downloadURL, saveFile);
        return saveFile;
    }

    /**
     * Downloads file from given URL.
     *
     * @param downloadURL URL of file that will be downloaded
     * @param saveFile Path to the file when it will be saved
     * @throws IOException
     */
    public static void downloadFile(String downloadURL, File saveFile) throws IOException {
        // The target is created or truncated before connecting, so a failed download still leaves
        // an empty or partial file.
        FileOutputStream out = new FileOutputStream(saveFile);
        try {
            InputStream in = new URL(downloadURL).openStream();
            try {
                ByteStreams.copy(in, out);
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }
    }

    /**
     * Downloads file from given URL.
     *
     * @param downloadURL URL of file that will be downloaded
     * @param saveFile Path to the file when it will be saved
     * @param token value sent in the "token" request header
     * @throws IOException
     */
    public static void downloadFile(String downloadURL, File saveFile, String token) throws IOException {
        URLConnection connection = new URL(downloadURL).openConnection();
        if(connection instanceof HttpURLConnection) {
            ((HttpURLConnection)connection).setRequestMethod("GET");
        } else if(connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection)connection).setRequestMethod("GET");
        }

        connection.setRequestProperty("token", token);
        downloadFile(connection, saveFile);
    }

    /**
     * Writes only on a 200 response; any other status returns without writing or changing the
     * document.
     */
    public static void downloadDocumentFile(String downloadURL, File saveFile, String token, Attachable document) throws IOException {
        URLConnection connection = new URL(downloadURL).openConnection();
        if(connection instanceof HttpURLConnection) {
            ((HttpURLConnection)connection).setRequestMethod("GET");
        } else if(connection instanceof HttpsURLConnection) {
            ((HttpsURLConnection)connection).setRequestMethod("GET");
        }

        connection.setRequestProperty("token", token);
        HttpURLConnection httpConnection = (HttpURLConnection) connection;
        if (httpConnection.getResponseCode() == 200) {
            // file extension is taken from the Content-Disposition header
            String contentDisposition = connection.getHeaderField("Content-Disposition");
            // The header must exist and contain a ';', e.g. attachment; filename="scan.pdf", or an
            // IOException is thrown. The text after the last '.' (char code 46), with quotes
            // removed, is the extension: "pdf".
            String[] dispositionParts = Strings.nullToEmpty(contentDisposition).split(";");
            if (dispositionParts.length < 2)
                throw new IOException("Content-Disposition header without file name");
            String extension = getFileName(dispositionParts[1].substring(dispositionParts[1].lastIndexOf(46) + 1).replace("\"", ""));
            // saveFile's path plus that extension, e.g. /data/doc42 becomes /data/doc42.pdf.
            String localPath = saveFile.getAbsolutePath() + '.' + extension;
            File file = new File(localPath);
            // Paths are stored before any bytes are copied, so a failed copy leaves them pointing
            // at a missing or partial file.
            document.setLocalPath(file.getAbsolutePath());
            if (document instanceof Document)
                ((Document) document).hyperlinkUrl = file.getAbsolutePath();
            if (document instanceof Company) {
                // A logo path is stored only when the download URL contains that logo's file id;
                // both checks can match the same file.
                if (!Strings.isNullOrEmpty(((Company) document).appLogoUploadedFileID) && downloadURL.contains(((Company) document).appLogoUploadedFileID))
                    new AppSharedPreferences(CmoApplication.getInstance()).setStringPrefs("applicationLogo", file.getAbsolutePath());
                if (!Strings.isNullOrEmpty(((Company) document).smallLogoUploadedFileID) && downloadURL.contains(((Company) document).smallLogoUploadedFileID))
                    new AppSharedPreferences(CmoApplication.getInstance()).setStringPrefs("companyLogo", file.getAbsolutePath());
            }
            downloadFile(connection, file);
        }
    }

    public static void downloadFile(URLConnection connection, File saveFile) throws IOException {
        FileOutputStream outputStream = null;
        try {
            // A file that cannot be opened becomes an unchecked IllegalStateException, not an
            // IOException.
            outputStream = new FileOutputStream(saveFile);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException("problem opening file for output", e);
        }

        InputStream inputStream = null;
        try {
            // For HTTP, a status of 400 or more makes getInputStream throw; the exception
            // propagates after the output is closed, leaving an empty file.
            inputStream = connection.getInputStream();
            ByteStreams.copy(inputStream, outputStream);
        } finally {
            // Close failures are swallowed so they never replace an exception from the copy.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
            try {
                outputStream.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Keeps the text after the last '/' and then after the last '\', e.g. "a/b\c.txt" gives
     * "c.txt"; with no separator the whole string is returned, and a trailing separator gives "".
     */
    public static String getFileName(String urlPath) {
        String fileName = urlPath.substring(urlPath.lastIndexOf('/') + 1);
        fileName = fileName.substring(fileName.lastIndexOf('\\') + 1);
        return fileName;
    }
}
