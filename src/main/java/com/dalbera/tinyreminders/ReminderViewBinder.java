/*
 * Binds one reminder row of the main list's cursor to its view. It picks the background and text
 * color by state, writes a relative or formatted date with the time, shows or hides the text, and
 * shows the play button only when an audio file exists. States are tested in the order done, past
 * due, today, tomorrow, later, and each reads the preference keys ColorSaveListener writes,
 * falling back to color resources. It reuses main.reminderCalendar and compares it with
 * main.today, main.tomorrow and main.yesterday, so those must be current when rows bind.
 */
package com.dalbera.tinyreminders;

import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.muse.dsg606.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

class ReminderViewBinder implements SimpleCursorAdapter.ViewBinder
{
	final Main main;

	ReminderViewBinder( Main main )
	{
		this.main = main;
	}

	/**
	 * Returns true, so the adapter applies no default binding to this view.
	 */
	@Override
	public boolean setViewValue( View view, Cursor cursor, int columnIndex )
	{
		boolean textWhite;
		// The shared calendar is set to this row's date, and every check below reads it.
		main.reminderCalendar.setTime( new Date( cursor.getLong( cursor.getColumnIndex( "_date" ) ) ) );
		int itemId = (int) cursor.getLong( cursor.getColumnIndex( "_id" ) );
		StateListDrawable drawable = new StateListDrawable();
		GradientDrawable shapePressed = new GradientDrawable();
		shapePressed.setCornerRadius( main.getResources().getDimension( R.dimen.corner ) );
		shapePressed.setColor( main.getResources().getColor( R.color.item_pressed ) );
		// The pressed state is added first because StateListDrawable uses the first matching
		// entry; in the other order an enabled row would never show the pressed shape.
		drawable.addState( new int[]{ android.R.attr.state_pressed }, shapePressed );
		GradientDrawable shapeNormal = new GradientDrawable();
		shapeNormal.setCornerRadius( main.getResources().getDimension( R.dimen.corner ) );

		// Done outranks every time check, and the past-due check comes next, so a reminder at
		// 08:00 today seen at 09:00 gets the active color, not the today color.
		if ( cursor.getInt( cursor.getColumnIndex( "_done" ) ) == 1 )
		{
			shapeNormal.setColor( main.prefs.getInt( "color_done", main.getResources().getColor( R.color.item_done ) ) );
			textWhite = main.prefs.getBoolean( "text_done", false );
		}
		else if ( main.reminderCalendar.getTimeInMillis() <= System.currentTimeMillis() )
		{
			shapeNormal.setColor( main.prefs.getInt( "color_active", main.getResources().getColor( R.color.item_active ) ) );
			textWhite = main.prefs.getBoolean( "text_active", false );
		}
		else if ( main.reminderCalendar.get( Calendar.DAY_OF_MONTH ) == main.today.get( Calendar.DAY_OF_MONTH ) && main.reminderCalendar.get( Calendar.MONTH ) == main.today.get( Calendar.MONTH ) && main.reminderCalendar.get( Calendar.YEAR ) == main.today.get( Calendar.YEAR ) )
		{
			shapeNormal.setColor( main.prefs.getInt( "color_today", main.getResources().getColor( R.color.item_today ) ) );
			textWhite = main.prefs.getBoolean( "text_today", false );
		}
		else if ( main.reminderCalendar.get( Calendar.DAY_OF_MONTH ) == main.tomorrow.get( Calendar.DAY_OF_MONTH ) && main.reminderCalendar.get( Calendar.MONTH ) == main.tomorrow.get( Calendar.MONTH ) && main.reminderCalendar.get( Calendar.YEAR ) == main.tomorrow.get( Calendar.YEAR ) )
		{
			shapeNormal.setColor( main.prefs.getInt( "color_tomorrow", main.getResources().getColor( R.color.item_tomorrow ) ) );
			textWhite = main.prefs.getBoolean( "text_tomorrow", false );
		}
		else
		{
			shapeNormal.setColor( main.prefs.getInt( "color_later", main.getResources().getColor( R.color.item_later ) ) );
			textWhite = main.prefs.getBoolean( "text_later", false );
		}

		drawable.addState( new int[]{ android.R.attr.state_enabled }, shapeNormal );
		// The tag holds the item id, which ItemLongClickListener parses back.
		view.setTag( itemId );
		view.setBackgroundDrawable( drawable );
		view.setOnLongClickListener( main.longClickListener );
		String date;

		// The label uses the same today and tomorrow test as the color, plus yesterday; only other
		// dates get a month name.
		if ( main.reminderCalendar.get( Calendar.DAY_OF_MONTH ) == main.today.get( Calendar.DAY_OF_MONTH ) && main.reminderCalendar.get( Calendar.MONTH ) == main.today.get( Calendar.MONTH ) && main.reminderCalendar.get( Calendar.YEAR ) == main.today.get( Calendar.YEAR ) )
		{
			date = main.getString( R.string.today );
		}
		else if ( main.reminderCalendar.get( Calendar.DAY_OF_MONTH ) == main.tomorrow.get( Calendar.DAY_OF_MONTH ) && main.reminderCalendar.get( Calendar.MONTH ) == main.tomorrow.get( Calendar.MONTH ) && main.reminderCalendar.get( Calendar.YEAR ) == main.tomorrow.get( Calendar.YEAR ) )
		{
			date = main.getString( R.string.tomorrow );
		}
		else if ( main.reminderCalendar.get( Calendar.DAY_OF_MONTH ) == main.yesterday.get( Calendar.DAY_OF_MONTH ) && main.reminderCalendar.get( Calendar.MONTH ) == main.yesterday.get( Calendar.MONTH ) && main.reminderCalendar.get( Calendar.YEAR ) == main.yesterday.get( Calendar.YEAR ) )
		{
			date = main.getString( R.string.yesterday );
		}
		else if ( Locale.getDefault().getLanguage().equalsIgnoreCase( "en" ) )
		{
			// English form is the month name from the months array at index Calendar.MONTH, then
			// the day, with the year only when it differs from today's, e.g. MONTH 2, day 5 in
			// year Y gives months[2] + " 5, " + Y.
			date = main.getResources().getStringArray( R.array.months )[main.reminderCalendar.get( Calendar.MONTH )] + " " + main.reminderCalendar.get( Calendar.DAY_OF_MONTH ) + ( main.reminderCalendar.get( Calendar.YEAR ) == main.today.get( Calendar.YEAR ) ? "" : ", " + main.reminderCalendar.get( Calendar.YEAR ) );
		}
		else
		{
			// Other languages put the year with 年 first when it differs, then the month name, the
			// day and 日.
			date = ( main.reminderCalendar.get( Calendar.YEAR ) == main.today.get( Calendar.YEAR ) ? "" : main.reminderCalendar.get( Calendar.YEAR ) + "年" ) + " " + main.getResources().getStringArray( R.array.months )[main.reminderCalendar.get( Calendar.MONTH )] + main.reminderCalendar.get( Calendar.DAY_OF_MONTH ) + "日 ";
		}

		// Hour and minute are zero-padded to two digits, so 7 and 5 give 07:05 after the "at"
		// string.
		date += main.getString( R.string.at ) + ( main.reminderCalendar.get( Calendar.HOUR_OF_DAY ) < 10 ? "0" + main.reminderCalendar.get( Calendar.HOUR_OF_DAY ) : main.reminderCalendar.get( Calendar.HOUR_OF_DAY ) ) + ":" + ( main.reminderCalendar.get( Calendar.MINUTE ) < 10 ? "0" + main.reminderCalendar.get( Calendar.MINUTE ) : main.reminderCalendar.get( Calendar.MINUTE ) );
		( (TextView) view.findViewById( R.id.date ) ).setText( date );

		// Both branches set visibility because row views are recycled and may still hold the state
		// of an earlier row.
		if ( cursor.getString( cursor.getColumnIndex( "_text" ) ).isEmpty() )
		{
			view.findViewById( R.id.text ).setVisibility( View.GONE );
		}
		else
		{
			view.findViewById( R.id.text ).setVisibility( View.VISIBLE );
			( (TextView) view.findViewById( R.id.text ) ).setText( cursor.getString( cursor.getColumnIndex( "_text" ) ) );
		}

		// Both branches set the text color for the same reason of recycled views.
		if ( textWhite )
		{
			( (TextView) view.findViewById( R.id.date ) ).setTextColor( main.getResources().getColor( R.color.item_text_white ) );
			( (TextView) view.findViewById( R.id.text ) ).setTextColor( main.getResources().getColor( R.color.item_text_white ) );
		}
		else
		{
			( (TextView) view.findViewById( R.id.date ) ).setTextColor( main.getResources().getColor( R.color.item_text_black ) );
			( (TextView) view.findViewById( R.id.text ) ).setTextColor( main.getResources().getColor( R.color.item_text_black ) );
		}

		// The play button's tag carries the file path for playback.
		File audioFile = new File( main.getFilesDir(), itemId + ".mp3" );
		view.findViewById( R.id.play ).setTag( audioFile.getPath() );
		view.findViewById( R.id.play ).setVisibility( audioFile.exists() ? View.VISIBLE : View.GONE );
		return true;
	}
}
