/*
 * Reads a JSON object string into a Hyperlink; both "Title" and "Url" are required, and a missing
 * one throws JSONException.
 */
package com.quaritra.compliance.androidv17.parsers;

import com.quaritra.compliance.androidv17.json.entities.Hyperlink;

import org.json.JSONException;
import org.json.JSONObject;

public class HyperlinkParser {
    public static Hyperlink parse(final String json) throws JSONException {
        Hyperlink hyperlink = new Hyperlink();
        JSONObject jsonObject = new JSONObject(json);
        hyperlink.title = jsonObject.getString("Title");
        hyperlink.url = jsonObject.getString("Url");
        return hyperlink;
    }
}
