/*
 * Dialog button handler that closes Main when pressed and does nothing else.
 */
package com.dalbera.tinyreminders;

import android.content.DialogInterface;

class RateLaterListener implements DialogInterface.OnClickListener
{
	final Main main;

	RateLaterListener( Main main )
	{
		this.main = main;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		main.finish();
	}
}
