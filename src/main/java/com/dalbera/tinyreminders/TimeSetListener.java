/*
 * Copies the hour and minute picked in a time dialog into the edit screen's reminder calendar,
 * keeping its date, then refreshes the shown date and time text.
 */
package com.dalbera.tinyreminders;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

import java.util.Calendar;

class TimeSetListener implements TimePickerDialog.OnTimeSetListener
{
	final Edit edit;

	TimeSetListener( Edit edit )
	{
		this.edit = edit;
	}

	@Override
	public void onTimeSet( TimePicker view, int hourOfDay, int minute )
	{
		// HOUR_OF_DAY takes the picker's 24-hour value directly, with no AM/PM handling.
		edit.reminderCalendar.set( Calendar.HOUR_OF_DAY, hourOfDay );
		edit.reminderCalendar.set( Calendar.MINUTE, minute );
		edit.updateDateTimeText();
	}
}
