/*
 * Dialog button handler that asks Main to delete its done items, whichever button it is attached
 * to.
 */
package com.dalbera.tinyreminders;

import android.content.DialogInterface;

class ClearConfirmListener implements DialogInterface.OnClickListener
{
	final Main main;

	ClearConfirmListener( Main main )
	{
		this.main = main;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		main.deleteDoneItems();
	}
}
