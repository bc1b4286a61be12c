/*
 * On confirming deletion, removes the edited reminder's row, its notification, its pending alarm
 * and its audio file, then reports success and closes the edit screen.
 */
package com.dalbera.tinyreminders;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.muse.dsg606.R;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
	final Edit edit;

	DeleteConfirmListener( Edit edit )
	{
		this.edit = edit;
	}

	@Override
	public void onClick( DialogInterface dialog, int which )
	{
		// The alarm's PendingIntent is rebuilt with the same request code and Notif target that
		// Update.setAlarm uses, which is enough for AlarmManager to match it because extras are
		// ignored in that match.
		Main.database.delete( "_items", "_id = " + edit.itemId, null );
		( (NotificationManager) edit.getSystemService( Context.NOTIFICATION_SERVICE ) ).cancel( edit.itemId );
		( (AlarmManager) edit.getSystemService( Context.ALARM_SERVICE ) ).cancel( PendingIntent.getBroadcast( edit, edit.itemId, new Intent( edit, Notif.class ), PendingIntent.FLAG_CANCEL_CURRENT ) );

		// Audio is stored as <id>.mp3 in the app's files dir, the same name ReminderViewBinder
		// checks.
		File audioFile = new File( edit.getFilesDir(), edit.itemId  + ".mp3" );

		if ( audioFile.exists() )
		{
			audioFile.delete();
		}

		edit.showToast( R.string.removed );
		edit.setResult( Activity.RESULT_OK );
		edit.finish();
	}
}
