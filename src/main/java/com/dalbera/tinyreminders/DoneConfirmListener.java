/*
 * Dialog button handler bound to one reminder id: a click marks that item done in Main, then
 * refreshes Main's list so the change shows.
 */
package com.dalbera.tinyreminders;

import android.content.DialogInterface;

class DoneConfirmListener implements DialogInterface.OnClickListener
{
	final Main main;
	final int id;

	DoneConfirmListener( Main main, int id )
	{
		this.main = main;
		this.id = id;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		main.markDone( id );
		main.refreshList();
	}
}
