/*
 * Long-pressing a list row opens the done dialog for the reminder whose id ReminderViewBinder
 * stored in the row's tag.
 */
package com.dalbera.tinyreminders;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener
{
	final Main main;

	ItemLongClickListener( Main main )
	{
		this.main = main;
	}

	@Override
	public boolean onLongClick( View v )
	{
		main.showDoneDialog( Integer.parseInt( v.getTag().toString() ) );
		// Returning false leaves the long-click event unconsumed.
		return false;
	}
}
