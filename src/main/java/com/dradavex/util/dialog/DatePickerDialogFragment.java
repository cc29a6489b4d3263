/*
 * Shows a date picker dialog opened at a preset date, or at the current moment if none was set,
 * read as calendar fields in the given time zone or in the device default. setDate and
 * setOnDateSetListener need to be called before the dialog is created, because onCreateDialog
 * reads both fields at that point.
 */
package com.dradavex.util.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dradavex.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DatePickerDialogFragment extends DialogFragment {

	private DatePickerDialog.OnDateSetListener dateSetListener;
	private Date date;
	private TimeZone timeZone;

	public void setDate(Date date, TimeZone timeZone) {
		this.date = date;
		this.timeZone = timeZone;
	}

	public void setOnDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
		this.dateSetListener = dateSetListener;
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

		final int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, which is the form DatePickerDialog takes.
		final int month = calendar.get(Calendar.MONTH);
		final int day = calendar.get(Calendar.DAY_OF_MONTH);

		return new DatePickerDialog(getActivity(),R.style.DialogTheme, dateSetListener, year, month, day);
	}

}
