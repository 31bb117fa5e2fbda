/*
 * Shows the field's saved date text and, on a tap, opens a date dialog. When the field's
 * isShowTime is set, a 24-hour time dialog follows it. Both dialogs write into one Calendar, and
 * setDate formats the result with DateTimeFormatter's day-month-year 24-hour template. The
 * formatted string goes to both the bundle and the text view.
 */
package com.quaritra.compliance.androidv17.gui.views.customfields;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaritra.compliance.androidv17.R;
import com.quaritra.compliance.androidv17.database.entities.CustomFieldItem;
import com.quaritra.compliance.androidv17.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.androidv17.utils.DataBundle;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Field type 2: a date picked from a calendar, followed by a time when the field shows time. A
 * picked value is written as "dd MMM yyyy HH:mm" in the device zone; the screens convert it to
 * UTC when they save it.
 */
public class DatePickerFieldView extends CustomFieldView {

    private TextView textView;

    public DatePickerFieldView(CustomFieldItem customFieldItem, DataBundle dataBundle, View parentDivision) {
        super(customFieldItem, dataBundle, parentDivision);
    }

    @Override
    protected View getView(Context context) {
        // The text view is created once, and its click listener captures this context for the
        // dialogs.
        if (textView == null) {
            textView = new TextView(context);
            // The stored string is shown as is; the hint appears while it is empty.
            textView.setText(getSavedValue());
            textView.setHint(R.string.pickDate);
            // A disabled view fires no click, so a read-only field never opens the picker.
            textView.setEnabled(enabled);
            textView.setOnClickListener(v -> pickDate(context));
        }
        setLayoutParams(textView, context.getResources().getInteger(R.integer.form_row_value_weight), context);
        return textView;
    }

    private void pickDate(Context context) {
        // The Calendar starts at the current moment each time, so the dialogs open on now rather
        // than on the saved value.
        final Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(context, (view, year, month, dayOfMonth) -> {
            // month is zero-based, as Calendar.MONTH is; the other fields keep the current
            // moment's values.
            calendar.set(year, month, dayOfMonth);
            if (customField.isShowTime) {
                // Cancelling this time dialog leaves the stored value unchanged, because setDate
                // runs only from its listener.
                new TimePickerDialog(context, (timePicker, hourOfDay, minute) -> {
                    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calendar.set(Calendar.MINUTE, minute);
                    setDate(calendar);
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            } else {
                // Without a time, the picked day is stored at 00:00.
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                setDate(calendar);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void setDate(Calendar calendar) {
        DateFormat format = DateTimeFormatter.getUserDefaultDateFormat(DateTimeFormatter.CUSTOM_24H_DATETIME_TEMPLATE_DD_MMM_YYYY);
        String value = format.format(calendar.getTime());
        // The same string is saved and shown, so the text always matches the bundle value.
        setCustomFieldValue(value);
        textView.setText(value);
    }
}
