/*
 * Shows a date picker whose start date and optional lower or upper limit travel in the fragment
 * arguments, while the date-set listener is handed straight to the instance. show packs the
 * arguments, onAttach unpacks them into fields, and onCreateDialog builds the platform
 * DatePickerDialog from those fields, so the arguments must be read before the dialog is built.
 * The picked date goes directly to the caller's listener; this class never handles it.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.androidv17.CmoApplication;

import java.io.Serializable;
import java.util.Calendar;

import timber.log.Timber;

public class RestrictedDatePickerDialog extends DialogFragment {

    public static final String TAG = RestrictedDatePickerDialog.class.getSimpleName();

    public static final String INITIAL_DATE_KEY = "initial date key";
    public static final String RESTRICT_DATE_KEY = "restrict date key";
    public static final String RESTRICT_ABOVE_KEY = "restrict above key";

    private DatePickerDialog.OnDateSetListener listener;

    private Calendar initialDate;
    private Calendar restrictDate;
    private boolean restrictAbove;

    /**
     * Overload with no limit: restrictDate is null, so onCreateDialog leaves the picker's range
     * unset.
     */
    public static void show(FragmentManager fragmentManager,
                            Calendar initialDate,
                            DatePickerDialog.OnDateSetListener listener) {
        show(fragmentManager, initialDate, null, false, listener);
    }

    public static void show(FragmentManager fragmentManager,
                            Calendar initialDate, Calendar restrictDate, boolean restrictAbove,
                            DatePickerDialog.OnDateSetListener listener) {
        RestrictedDatePickerDialog datePicker = new RestrictedDatePickerDialog();

        Bundle bundle = new Bundle();
        bundle.putSerializable(INITIAL_DATE_KEY, initialDate);
        bundle.putSerializable(RESTRICT_DATE_KEY, restrictDate);
        bundle.putBoolean(RESTRICT_ABOVE_KEY, restrictAbove);
        datePicker.setArguments(bundle);

        // The listener is held only in this instance's field; it is not part of the arguments
        // bundle, so a recreated dialog closes (see onCreate).
        datePicker.setListener(listener);
        datePicker.show(fragmentManager, TAG);
    }

    /**
     * onAttach runs before onCreate and onCreateDialog, so the fields are filled by the time the
     * dialog is built, also for a recreated fragment whose arguments were restored.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        getArgumentsFromBundle();
    }

    /**
     * A dialog that the fragment manager recreates (after a rotation, say) did not pass through
     * show(), so it has no listener for the picked date and closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            dismiss();
        }
    }

    /**
     * A missing bundle or key leaves the field at its default: null Calendars and restrictAbove
     * false.
     */
    private void getArgumentsFromBundle() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            Timber.w("getArgumentsFromBundle: bundle is null");
            return;
        }

        Serializable dateSerializable = bundle.getSerializable(INITIAL_DATE_KEY);
        if (dateSerializable != null) {
            initialDate = (Calendar) dateSerializable;
        }

        Serializable restrictDateSerializable = bundle.getSerializable(RESTRICT_DATE_KEY);
        if (restrictDateSerializable != null) {
            restrictDate = (Calendar) restrictDateSerializable;
        }

        restrictAbove = bundle.getBoolean(RESTRICT_ABOVE_KEY, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Moving the Calendar to the logged-in user's time zone makes the YEAR, MONTH and
        // DAY_OF_MONTH reads below give the date as seen in that zone, so an instant late in the
        // day in one zone can open on the next day in another; Calendar's 0-based month matches
        // what DatePickerDialog expects.
        initialDate.setTimeZone(CmoApplication.getInstance().getLoggedInUser().getTimeZone());

        DatePickerDialog dialog = new DatePickerDialog(
                requireActivity(), listener,
                initialDate.get(Calendar.YEAR),
                initialDate.get(Calendar.MONTH),
                initialDate.get(Calendar.DAY_OF_MONTH)
        );

        // restrictAbove true makes restrictDate the latest day the picker allows, false makes it
        // the earliest; either way the bound is that Calendar's instant in milliseconds.
        if (restrictDate != null) {
            DatePicker picker = dialog.getDatePicker();
            if (restrictAbove) {
                picker.setMaxDate(restrictDate.getTimeInMillis());
            } else {
                picker.setMinDate(restrictDate.getTimeInMillis());
            }
        }

        return dialog;
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }
}
