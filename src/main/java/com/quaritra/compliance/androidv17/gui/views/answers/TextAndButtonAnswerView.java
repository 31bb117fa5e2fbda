/*
 * Lays out an answer row that pairs a text label with a button, leaving the label text and button
 * text to subclasses through getAnswerText and getButtonText. createView places an optional info
 * icon and the label side by side and passes that row to getLinearLayout. It then has the parent
 * build the button from getButtonText and appends the button at full width. The info icon routes
 * its clicks to onClick, which each concrete subclass must supply because this abstract class
 * declares the listener interface without implementing it.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.google.common.base.Strings;

public abstract class TextAndButtonAnswerView extends ButtonAnswerView implements View.OnClickListener
{
    protected abstract String getAnswerText();

    protected abstract String getButtonText();

    public TextAndButtonAnswerView(Context context, AuditAnswerWrapper wrapper, AuditQuestion question, AuditBundle auditBundle)
    {
        super(context, wrapper, question, auditBundle);
    }

    @Override
    protected View createView()
    {
        // Full width with wrapped height; used only for the button at the end.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        horizontalParams.gravity = Gravity.CENTER_VERTICAL;
        // Margins are in pixels: 10 on the left and right, none above or below, shared by the icon
        // and the label.
        horizontalParams.setMargins(10, 0, 10, 0);

        TextView text = new TextView(context);
        text.setText(getAnswerText());

        // the info icon is only shown when there is guidance info; the text is always shown
        if (!Strings.isNullOrEmpty(answer.guidanceInfo) && !answer.guidanceInfo.equals(" "))
        {
            // Reached only when guidanceInfo is non-null, non-empty and not exactly one space; a
            // value of two spaces still passes and shows the icon.
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));

            horizontalLayout.addView(imageView, horizontalParams);

            imageView.setOnClickListener(this);
        }
        horizontalLayout.addView(text, horizontalParams);

        LinearLayout layout = getLinearLayout(horizontalLayout);

        // The button field is added to the layout only after this call, which receives the
        // subclass's button label.
        super.createView(getButtonText());

        layout.addView(button, params);

        return layout;
    }
}
