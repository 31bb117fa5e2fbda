/*
 * Lets the user pick a date in a dialog and stores it as a "M/d/yy h:mm:ss a" string at midnight
 * in the logged-in user's time zone, while the button shows it as "dd MMM yyyy". The date field is
 * shared state: the constructor parses it from the stored value and onButtonClicked starts the
 * dialog from it. The dialog callback and setDefaultValue each replace it, save it and refresh the
 * button.
 */
package com.quaritra.compliance.androidv17.gui.views.answers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.quaritra.compliance.androidv17.CmoApplication;
import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.bundles.AuditBundle;
import com.quaritra.compliance.androidv17.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.androidv17.database.entities.AuditQuestion;
import com.quaritra.compliance.androidv17.database.entities.User;
import com.quaritra.compliance.androidv17.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.utils.Calendars;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerAnswerView extends TextAndButtonAnswerView {

    private Calendar date;

    public DatePickerAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        // Null when unanswered, so the first click opens the dialog at today's date.
        date = getAnswerValueCalendar();
        button.setText(R.string.pickDate);
    }

    @Override
    public void resetValue() {
        // Writes the empty value straight onto the answer, not through saveValue, and restores the
        // placeholder label.
        date = null;
        answer.setAnswerValue("");
        button.setText(R.string.pickDate);
    }

    @Override
    protected void onButtonClicked() {
        if (date == null) {
            date = new GregorianCalendar(CmoApplication
                    .getInstance()
                    .getLoggedInUser()
                    .getTimeZone());
            // The calendar is given the user's time zone, so the dialog's year, month and day are
            // read in that zone. Calendar months start at 0, as DatePickerDialog expects.
            date.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
        }

        new DatePickerDialog(
                context,
                callBack,
                date.get(Calendar.YEAR),
                date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH)
        ).show();
    }

    private Calendar getAnswerValueCalendar() {
        return answer.isAnswered() ? Calendars.tryParseDate(answer.getAnswerValue()) : null;
    }

    private final DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Each pick builds a fresh calendar set to 00:00:00 in the user's zone; the stored
            // text has second precision.
            date = new GregorianCalendar();

            User user = CmoApplication
                    .getInstance()
                    .getLoggedInUser();

            date.setTimeZone(user.getTimeZone());
            date.set(year, monthOfYear, dayOfMonth, 0, 0, 0);


            DateFormat sdf = DateTimeFormatter
                    .getUserTZDateFormat("M/d/yy h:mm:ss a");

            // The stored format differs from the button's "dd MMM yyyy" display format;
            // getAnswerValueCalendar parses the stored form back when the view is rebuilt.
            saveValue(sdf.format(date.getTime()));

            publishValue();
        }
    };

    private void publishValue() {
        publishValue(getButtonText());
    }

    @Override
    protected String getButtonText() {
        // Without a date the button keeps the placeholder label.
        if (date == null) return context.getResources().getString(R.string.pickDate);
        DateFormat sdf = DateTimeFormatter
                .getUserTZDateFormat("dd MMM yyyy");

        return sdf.format(date.getTime());
    }

    @Override
    protected String getAnswerText() {
        return formatAnswerText();
    }

    @Override
    public void setDefaultValue() {

        // The default is today with hour, minute and second set to zero in the user's zone, saved
        // and shown like a picked date.
        date = new GregorianCalendar();

        User user = CmoApplication
                .getInstance()
                .getLoggedInUser();

        date.setTimeZone(user.getTimeZone());
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);

        DateFormat sdf = DateTimeFormatter
                .getUserTZDateFormat("M/d/yy h:mm:ss a");

        saveValue(sdf.format(date.getTime()));

        publishValue();
    }

    @Override
    public void onClick(View view) {
        AlertDialogs alertDialogs = new AlertDialogs();
        alertDialogs.confirmationDialog(this.context.getResources().getString(R.string.syncScreenInfo), this.answer.guidanceInfo, this.context);
    }
}
