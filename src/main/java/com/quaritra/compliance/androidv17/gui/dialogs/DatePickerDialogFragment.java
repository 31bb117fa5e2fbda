package com.quaritra.compliance.androidv17.gui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A date picker, the sibling of TimePickerDialogFragment. Both setters are optional but take effect
 * only if called before the dialog is created.
 */
public class DatePickerDialogFragment extends DialogFragment {

    private Calendar initialDate = null;
    private DatePickerDialog.OnDateSetListener dateSetListener = null;

    /**
     * A picker that the fragment manager recreates (after a rotation, say) has lost its listener,
     * so it closes instead of dropping the picked date.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && dateSetListener == null) {
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (initialDate == null) {
            initialDate = Calendar.getInstance();
        }
        if (dateSetListener == null) {
            dateSetListener = (view, year, month, dayOfMonth) -> {};
        }
        return new DatePickerDialog(requireActivity(), dateSetListener,
                initialDate.get(Calendar.YEAR),
                initialDate.get(Calendar.MONTH),
                initialDate.get(Calendar.DAY_OF_MONTH));
    }

    public void setInitialDate(Calendar initialDate) {
        this.initialDate = initialDate;
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }
}
