package com.quaritra.compliance.androidv17.gui.listeners;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Opens a DatePickerDialog seeded from initialDate, optionally bounded by restrictDate, and writes
 * the chosen date back into that same Calendar.
 */
public class DatePickerClickListener implements View.OnClickListener {

    private final Context context;
    private final OnDateSetListener listener;
    private final Calendar initialDate;
    private final Button picker;
    private final Calendar restrictDate;
    private final boolean restrictAbove;

    public interface OnDateSetListener {
        /**
         * Will be called when a date is set in the dialog
         *
         * @param button The button that was set up as the picker
         * @param date   The date set
         */
        void onDateSet(Button button, Calendar date);
    }

    /**
     * Constructor to pass the chosen date to the listener
     *
     * @param context      The context
     * @param picker       The button that was set up as the picker
     * @param date         The initial date will also be set as initial date when picker opens
     * @param restricted   The date limiting the selection when the DatePickerDialog opens
     * @param restrictAbove True if dates after the restricted date are not selectable, false if dates before it are not
     * @param listener     The listener to trigger when the date is changed
     */
    public DatePickerClickListener(Context context, Button picker, Calendar date, Calendar restricted, boolean restrictAbove, OnDateSetListener listener) {
        this.context = context;
        this.picker = picker;
        this.initialDate = date;
        this.restrictDate = restricted;
        this.restrictAbove = restrictAbove;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // initialDate must not be null. Calendar.MONTH is zero-based, which is what
        // DatePickerDialog expects.
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new OnDateSet(),
                initialDate.get(Calendar.YEAR),
                initialDate.get(Calendar.MONTH),
                initialDate.get(Calendar.DAY_OF_MONTH));

        if (restrictDate != null) {
            DatePicker datePicker = datePickerDialog.getDatePicker();

            // When true, restrictDate is the latest selectable day; when false, it is the
            // earliest. A null restrictDate leaves the picker unbounded.
            if(restrictAbove){
                datePicker.setMaxDate(restrictDate.getTimeInMillis());
            }else{
                datePicker.setMinDate(restrictDate.getTimeInMillis());
            }
        }

        datePickerDialog.show();

    }

    private class OnDateSet implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

            // Update calendar from dialog (important to keep old hour and minute)
            initialDate.set(Calendar.YEAR, year);
            initialDate.set(Calendar.MONTH, month);
            initialDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // The caller's Calendar is changed in place, so the next opening of the dialog starts
            // from the picked date. The listener is optional.
            if (listener != null) {
                listener.onDateSet(picker, initialDate);
            }
        }

    }

}
