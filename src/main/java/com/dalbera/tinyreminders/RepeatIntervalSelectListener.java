package com.dalbera.tinyreminders;

import android.view.View;
import android.widget.AdapterView;

/**
 * Stores the position picked in the repeat-interval spinner under "repeat_interval"; apply()
 * writes asynchronously, and clearing the selection stores nothing.
 */
class RepeatIntervalSelectListener implements AdapterView.OnItemSelectedListener
{
	final Edit edit;

	RepeatIntervalSelectListener( Edit edit )
	{
		this.edit = edit;
	}

	@Override
	public void onItemSelected( AdapterView< ? > parent, View view, int position, long id )
	{
		edit.prefs.edit().putInt( "repeat_interval", position ).apply();
	}

	@Override
	public void onNothingSelected( AdapterView< ? > parent )
	{
	}
}
