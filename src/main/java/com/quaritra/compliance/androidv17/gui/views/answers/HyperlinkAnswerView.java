/*
 * Shows the text answer of its parent class with a clickable link below it, built from a JSON url
 * and title found in the answer's advanced settings. If that JSON cannot be parsed, the link view
 * is hidden and a warning is logged, so the rest of the question still shows.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.json.entities.Hyperlink;
import com.quaritra.compliance.androidv17.parsers.HyperlinkParser;

import org.json.JSONException;

import timber.log.Timber;

public class HyperlinkAnswerView extends TextAnswerView {

    /**
     * Argument 1 is the URL and argument 2 is the visible title.
     */
    private static final String LINK_FORMAT = "<a href=\"%1$s\">%2$s</a>";

    public HyperlinkAnswerView(Context context,
                               AuditAnswerWrapper answer,
                               AuditQuestion question,
                               AuditBundle auditBundle) {
        super(context, answer, question, auditBundle);
    }

    @Override
    protected View createView() {
        LinearLayout layout = getLinearLayout(super.createView());

        TextView textView = new TextView(context);
        // Without this movement method the anchor would show as styled text but would not open on
        // tap.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        try {
            Hyperlink hyperlink = HyperlinkParser.parse(answer.advancedSettings);
            textView.setText(Html.fromHtml(String.format(LINK_FORMAT, hyperlink.url, hyperlink.title)));
        } catch (JSONException e) {
            // bad json to build URL
            textView.setVisibility(View.GONE);
            Timber.tag(CmoApplication.TAG).w("malformed hyperlink json: %s", answer.advancedSettings);
            e.printStackTrace();
        }
        layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }
}
