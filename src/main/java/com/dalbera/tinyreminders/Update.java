/*
 * On any broadcast, re-registers an alarm for every reminder not marked done, read from the
 * database in date order. setAlarm can also be called on a cursor placed on a single row, and
 * turns that row into a repeating wake-up alarm that fires a Notif broadcast carrying the
 * reminder's id, text and date.
 */
package com.dalbera.tinyreminders;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.muse.dsg606.R;

import java.util.Calendar;
import java.util.Date;

public class Update extends BroadcastReceiver {
    @Override
    public void onReceive( final Context context, Intent intent ) {
        // When the database cannot be opened, nothing is scheduled.
        SQLiteDatabase database = new Database().open( context );

        if ( database != null ) {
            Cursor cursor = database.rawQuery( "SELECT * FROM _items WHERE _done = 0 ORDER BY _date", null );

            // An empty result skips the loop, though the cursor is still closed.
            if ( cursor.moveToFirst() ) {
                do {
                    setAlarm( context, cursor );
                }
                while ( cursor.moveToNext() );
            }

            cursor.close();
            database.close();
        }
    }

    static void setAlarm( Context context, Cursor cursor ) {
        Calendar calendar = Calendar.getInstance();
        int itemId = (int) cursor.getLong( cursor.getColumnIndex( "_id" ) );

        calendar.setTime( new Date( cursor.getLong( cursor.getColumnIndex( "_date" ) ) ) );

        // The fire time is the reminder date minus an offset: _remind_time indexes the timeSeconds
        // array, and seconds are scaled to milliseconds, e.g. an entry of 900 moves a 10:00
        // reminder to 09:45.
        long remindTime = calendar.getTimeInMillis() - context.getResources().getIntArray( R.array.timeSeconds )[cursor.getInt( cursor.getColumnIndex( "_remind_time" ) )] * 1000;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
        Intent intent = new Intent( context, Notif.class ).putExtra( "id", itemId ).putExtra( "text", cursor.getString( cursor.getColumnIndex( "_text" ) ) ).putExtra( "date", calendar.getTimeInMillis() );
        // The item id as request code together with FLAG_CANCEL_CURRENT replaces any earlier alarm
        // intent for the same reminder, so rescheduling does not pile up alarms.
        PendingIntent pendingIntent = PendingIntent.getBroadcast( context, itemId, intent, PendingIntent.FLAG_CANCEL_CURRENT );
        // The repeat period comes from the repeatInterval array, indexed by _repeat_interval and
        // scaled to milliseconds.
        alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, remindTime, context.getResources().getIntArray( R.array.repeatInterval )[cursor.getInt( cursor.getColumnIndex( "_repeat_interval" ) )] * 1000, pendingIntent );
    }
}
