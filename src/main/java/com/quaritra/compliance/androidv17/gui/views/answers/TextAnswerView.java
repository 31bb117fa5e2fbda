/*
 * Shows an answer as read-only text produced by formatAnswerText. When the answer carries guidance
 * text, createView instead returns a horizontal row with an info icon before the text. Tapping the
 * icon opens a confirmation dialog that shows the guidance. applyReadOnly and resetValue do
 * nothing because nothing here is editable.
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
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.google.common.base.Strings;

public class TextAnswerView extends AnswerView implements View.OnClickListener
{
    protected static final float TEXT_SIZE = 16f;
    public TextAnswerView(Context context, AuditAnswerWrapper wrapper, AuditQuestion question, AuditBundle bundle)
    {
        super(context, wrapper, question, bundle);
    }

    @Override
    public void applyReadOnly()
    {
    }

    @Override
    public void resetValue()
    {
    }

    @Override
    protected View createView()
    {
        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        TextView valueText = new TextView(context);
        valueText.setText(formatAnswerText());

        LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        horizontalParams.gravity = Gravity.CENTER_VERTICAL;
        // Only a right margin of 10 pixels, which spaces the icon from the text; the other margins
        // are zero.
        horizontalParams.setMargins(0, 0, 10, 0);

        //bare bones
        if (answer.guidanceInfo == null || answer.guidanceInfo.equals(" ") || Strings.isNullOrEmpty(answer.guidanceInfo))
        {
            // The plain text view is returned without a wrapping row when guidance is null, empty
            // or exactly one space; for example, a guidance of a single space gives just the text.
            return valueText;
        }

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.info_button_black));

        horizontalLayout.addView(imageView, horizontalParams);
        horizontalLayout.addView(valueText, horizontalParams);

        imageView.setOnClickListener(this);

        return horizontalLayout;
    }

    @Override
    public void onClick(View view)
    {
        // This view registers itself only on the info icon, so this runs only when the guidance
        // passed the check in createView; the title comes from the syncScreenInfo string resource
        // and the body is the raw guidanceInfo.
        AlertDialogs alertDialogs = new AlertDialogs();
        String title = context.getResources().getString(R.string.syncScreenInfo);
        alertDialogs.confirmationDialog(title, answer.guidanceInfo, context);
    }
}
