/*
 * Shows a 24-hour time picker whose start time and result listener are set through the setters
 * before show. onCreateDialog fills in defaults, the current time and a listener that ignores the
 * result, so the dialog opens even if neither setter was called.
 */
package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "time_picker_dialog";

    private Calendar initialTime = null;
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = null;

    /**
     * A picker that the fragment manager recreates (after a rotation, say) has lost its listener,
     * so it closes instead of dropping the picked time.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && onTimeSetListener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With initialTime at 14:05 the picker opens on hour 14, minute 5; seconds and the date
        // part are not used.
        if (initialTime == null) {
            initialTime = Calendar.getInstance();
        }
        if (onTimeSetListener == null) {
            onTimeSetListener = (view, hourOfDay, minute) -> {};
        }

        return new TimePickerDialog(requireActivity(),
                onTimeSetListener,
                initialTime.get(Calendar.HOUR_OF_DAY),
                initialTime.get(Calendar.MINUTE),
                true);
    }

    /**
     * Must be called before the dialog is created; a later call does not change a picker already
     * shown.
     */
    public void setInitialTime(Calendar initialTime) {
        this.initialTime = initialTime;
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }
}
