/*
 * Stores the position picked in the remind-time spinner under "remind_time"; apply() writes
 * asynchronously, and clearing the selection stores nothing.
 */
package com.dalbera.tinyreminders;

import android.view.View;
import android.widget.AdapterView;

class RemindTimeSelectListener implements AdapterView.OnItemSelectedListener
{
	final Edit edit;

	RemindTimeSelectListener( Edit edit )
	{
		this.edit = edit;
	}

	@Override
	public void onItemSelected( AdapterView< ? > parent, View view, int position, long id )
	{
		edit.prefs.edit().putInt( "remind_time", position ).apply();
	}

	@Override
	public void onNothingSelected( AdapterView< ? > parent )
	{
	}
}
