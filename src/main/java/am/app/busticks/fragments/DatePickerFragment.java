/*
 * Builds a date picker dialog that opens on today, or on the epoch-millisecond time passed as a
 * "date" argument, and blocks any day earlier than the moment the dialog is created.
 */
package am.app.busticks.fragments;

import am.app.busticks.R;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date Picker Dialog Fragment for calendar picker
 */
public class DatePickerFragment extends DialogFragment {
    /**
     * Handed straight to the dialog in onCreateDialog, so it must be set before the dialog is
     * built; if it is never set, picks are not reported.
     */
    private DatePickerDialog.OnDateSetListener mOnDateSetListener;

    /**
     * DatePickerDialog Listener
     *
     * @param onDateSetListener Listener for dates.
     */
    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        mOnDateSetListener = onDateSetListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Calendar calendar = Calendar.getInstance();
        // Read before the calendar is moved, so the lower bound is always now, even when the
        // argument is an earlier date.
        long minDate = calendar.getTimeInMillis();
        // A missing "date" argument, zero or a negative value leaves the calendar on the current
        // time.
        if (getArguments() != null && getArguments().getLong("date", 0) > 0) {
            calendar.setTimeInMillis(getArguments().getLong("date", 0));
        }
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, which matches the month parameter DatePickerDialog
        // expects.
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.DialogTheme, mOnDateSetListener, year, month, day);
        DatePicker datePicker = dialog.getDatePicker();
        datePicker.setMinDate(minDate);

        return dialog;
    }
}
