/*
 * Redraws every visible row of the main list on each broadcast, so ReminderViewBinder recolors and
 * relabels them against the current time.
 */
package com.dalbera.tinyreminders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class RefreshReceiver extends BroadcastReceiver
{
	final Main main;

	RefreshReceiver( Main main )
	{
		this.main = main;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		main.listView.invalidateViews();
	}
}
