/*
 * Reads sync server replies. consume returns the body with its surrounding quotes removed.
 * getErrorText flattens an error object into one space-separated line of its names and values.
 */
package com.quaritra.compliance.androidv17.sync;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

import timber.log.Timber;

public class SyncResponse {
    public static final String TAG = SyncResponse.class.getSimpleName();
    /**
     * Drops the first and last characters, so "\"ok\"" becomes "ok"; a body shorter than two
     * characters makes substring throw.
     */
    public String consume(HttpResponse response) throws IOException {
        String responseStr = EntityUtils.toString(response.getEntity());
        // strip the surrounding quotes
        String message = responseStr.substring(1, responseStr.length() - 1);
        return message;
    }

    /**
     * Expects the reader to be inside an object already. For {"Code":5,"Message":"x"} it returns
     * "Code 5 Message x"; for a nested value it keeps only the name and skips the value.
     */
    private String getErrorText(JsonReader reader) throws IOException {

        String errorText = "";
        while (reader.hasNext()) {
            if (!errorText.isEmpty()) {
                errorText += " ";
            }
            errorText += reader.nextName();
            if (reader.peek() == JsonToken.STRING) {
                errorText += " " + reader.nextString();
            } else if (reader.peek() == JsonToken.NUMBER) {
                // nextInt throws for a number that does not fit an int.
                errorText += " " + String.valueOf(reader.nextInt());
            } else {
                Timber.e("not implemented parsing for json object " + reader.peek());
                reader.skipValue();
            }
        }
        return errorText;
    }
}
