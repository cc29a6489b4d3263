/*
 * Shows a 24-hour time picker dialog opened at the hour and minute of a preset date, or of the
 * current moment when none was set. The optional time zone changes which wall-clock hour is shown;
 * without one, the device default applies. setDate and setOnTimeSetListener need to be called
 * before onCreateDialog, which reads both.
 */
package com.dradavex.util.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dradavex.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimePickerDialogFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private Date date;
    private TimeZone timeZone;

    public void setDate(Date date, TimeZone timeZone) {
        this.date = date;
        this.timeZone = timeZone;
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener timeSetListener) {
        this.timeSetListener = timeSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (date == null) {
            date = new Date();
        }

        final Calendar calendar = Calendar.getInstance();

        if(timeZone != null) {
            calendar.setTimeZone(timeZone);
        }

        calendar.setTime(date);

        // HOUR_OF_DAY gives a value from 0 to 23, which fits the true is24HourView flag passed
        // below; for example, 3 PM yields 15.
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);

        return new TimePickerDialog(getActivity(), R.style.DialogTheme, timeSetListener, hour, minute, true);
    }
}
