/*
 * Copies the date picked in a date dialog into the edit screen's reminder calendar, keeping its
 * hour and minute, then refreshes the shown date and time.
 */
package com.dalbera.tinyreminders;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class DateSetListener implements DatePickerDialog.OnDateSetListener
{
	final Edit edit;

	DateSetListener( Edit edit )
	{
		this.edit = edit;
	}

	@Override
	public void onDateSet( DatePicker view, int year, int monthOfYear, int dayOfMonth )
	{
		edit.reminderCalendar.set( Calendar.YEAR, year );
		// The picker and Calendar both number months from 0, so no shift is needed.
		edit.reminderCalendar.set( Calendar.MONTH, monthOfYear );
		edit.reminderCalendar.set( Calendar.DAY_OF_MONTH, dayOfMonth );
		edit.updateDateTimeText();
	}
}
