/*
 * Dialog button handler that records that the user agreed to rate, then opens the market details
 * page for this app's package.
 */
package com.dalbera.tinyreminders;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateOkListener implements DialogInterface.OnClickListener
{
	final Main main;

	RateOkListener( Main main )
	{
		this.main = main;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		main.prefs.edit().putBoolean( "rate", true ).apply();
		main.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + main.getPackageName() ) ) );
	}
}
