/*
 * Activity that shows an online document in a WebView by joining the stored draft text of its
 * sections into one HTML string. Callers start it through startActivity with the document id.
 * onCreate reads that id back from the intent, queries the sections for it, and loads the result
 * relative to the local online documents directory.
 */
package com.quaritra.compliance.androidv17.gui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.StorageService;
import com.quaritra.compliance.androidv17.database.entities.OnlineDocumentSection;
import com.quaritra.compliance.androidv17.database.helpers.OnlineDocumentSectionHelper;

import java.util.List;

public class OnlineDocumentActivity extends Activity {

    private static final String EXTRA_DOCUMENT_ID = "com.quaritra.compliance.androidv17.intent.extra.DOCUMENT_ID";
    public static final String TAG = OnlineDocumentActivity.class.getSimpleName();
    private WebView webView;

    /**
     * Static launcher, so callers need not know the extra key that onCreate reads.
     */
    public static void startActivity(Context context, Long onlineDocumentId) {
        Intent i = new Intent(context, OnlineDocumentActivity.class);
        i.putExtra(EXTRA_DOCUMENT_ID, onlineDocumentId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_document);

        webView = findViewById(R.id.webView);

        Intent intent = getIntent();

        // Stays null when the intent carries no id; the 0 default applies only when no long can be
        // read from the stored extra.
        Long docId = null;
        if (intent != null && intent.hasExtra(EXTRA_DOCUMENT_ID)) {
            docId = intent.getLongExtra(EXTRA_DOCUMENT_ID, 0L);
        }
        List<OnlineDocumentSection> sections = OnlineDocumentSectionHelper.getInstance().queryByDocumentId(docId);

        StringBuilder s = new StringBuilder();
        // Sections are appended in the order the query returns them, with no separator, so each
        // draftText is joined directly to the next.
        for (OnlineDocumentSection section : sections) {
            s.append(section.draftText);
        }

        final String mime = "text/html";
        final String encoding = "UTF-8";

        // The base URL points at the online documents directory, so relative paths in the HTML
        // resolve to files there; the last argument is an empty history URL.
        webView.loadDataWithBaseURL("file://" + StorageService.getInstance().getOnlineDocumentsDir().toString(), s.toString(), mime, encoding, "");
    }
}
