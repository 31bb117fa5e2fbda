package com.quaritra.compliance.androidv17.gui.views.answers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;

public class UnsupportedAnswerView extends AnswerView
{
    private LinearLayout view;
    private Context context;

    /**
     * Initializes a new instance of the {@link UnsupportedAnswerView} class.
     *
     * @param context     the context of the application.
     * @param answer      the answer this view is associated with.
     * @param question    the question this view is associated with.
     * @param auditBundle {@link AuditBundle} with which this view is associated.
     */
    public UnsupportedAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle)
    {
        super(context, answer, question, auditBundle);
        this.context = context;
    }

    @Override
    protected View createView()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.view = (LinearLayout) layoutInflater.inflate(R.layout.unsupported_answer, null);

        return view;
    }

    @Override
    public void applyReadOnly()
    {
    }

    @Override
    public void resetValue()
    {

    }
}
