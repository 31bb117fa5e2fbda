/*
 * Lets the user pick a time of day and stores it as the answer text. The constructor parses any
 * stored value into the time field. The button opens a TimePickerDialog seeded with the current
 * time. The dialog's listener rebuilds time, saves it in "h:mm a" form and publishes the button
 * label. getButtonText renders time in 24-hour or 12-hour form depending on the answer's
 * advancedSettings, and onClick shows the guidance dialog for the info icon.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.utils.Calendars;
import com.google.common.base.Strings;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimePickerAnswerView extends TextAndButtonAnswerView
{
    /**
     * Null when the answer is unanswered, after resetValue, or when Calendars.tryParseTime returns
     * null for the stored value.
     */
    private Calendar time;

    /**
     * Creates a new TimePickerAnswerView for the answer and question.
     *
     * @param context    the context of the application.
     * @param answer     the answer this view is associated with.
     * @param question   the question this view is associated with.
     * @param auditBundle {@link AuditBundle} with which this view is associated.
     */
    public TimePickerAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle auditBundle)
    {
        super(context, answer, question, auditBundle);
        this.time = getAnswerValueCalendar();
    }

    @Override
    protected String getButtonText()
    {
        String buttonText = "";
        // An empty stored value shows the pick-time prompt; a trimmed advancedSettings of "1"
        // selects 24-hour format, and anything else selects 12-hour. For example, 14:05 shows as
        // "14:05" or as "2:05" followed by the AM/PM marker, and if time is null despite a stored
        // value the label stays empty.
        if (Strings.isNullOrEmpty(answer.getAnswerValue()))
        {
            buttonText = this.context.getResources().getString(R.string.pickTime);
        }
        else if (answer.advancedSettings != null && answer.advancedSettings.trim().equals("1"))
        {
            buttonText = this.time != null ? DateTimeFormatter.getUTZDateFormat("H:mm").format(this.time.getTime()) : buttonText;
        }
        else
        {
            buttonText = this.time != null ? DateTimeFormatter.getUTZDateFormat("h:mm a").format(this.time.getTime()) : buttonText;
        }

        return buttonText;
    }

    @Override
    protected String getAnswerText()
    {
        return formatAnswerText();
    }

    @Override
    protected void onButtonClicked()
    {
        // Seeds the dialog with the current instant as seen in the logged-in user's time zone; the
        // dialog's own 12/24-hour mode follows the device setting, not advancedSettings.
        this.time = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
        this.time.setTimeInMillis(Calendar.getInstance().getTimeInMillis());

        TimePickerDialog dialog = new TimePickerDialog(this.context, this.listener, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), DateFormat.is24HourFormat(this.context));
        dialog.show();
    }

    @Override
    public void resetValue()
    {
        this.time = null;
        this.answer.setAnswerValue("");
        // Restores the same prompt label that getButtonText gives for an empty value.
        this.button.setText(R.string.pickTime);
    }

    private final TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
        {
            time = new GregorianCalendar();
            // Year, month and day are set to 0; only hour and minute matter because only those are
            // formatted.
            time.set(0, 0, 0, hourOfDay, minute);

            // Stored always in 12-hour "h:mm a" form, whatever advancedSettings says;
            // getButtonText reformats time for display.
            String value = DateTimeFormatter.getUTZDateFormat("h:mm a").format(time.getTime());
            saveValue(value);
            // Publishes the label from getButtonText, which formats the time field set above.
            publishValue();
        }
    };

    private Calendar getAnswerValueCalendar()
    {
        // An unanswered answer yields null without any parse attempt.
        return answer.isAnswered() ? Calendars.tryParseTime(answer.getAnswerValue()) : null;
    }

    private void publishValue()
    {
        publishValue(getButtonText());
    }

    @Override
    public void onClick(View view)
    {
        AlertDialogs alertDialogs = new AlertDialogs();
        String title = context.getResources().getString(R.string.syncScreenInfo);
        alertDialogs.confirmationDialog(title, answer.guidanceInfo, context);
    }
}
