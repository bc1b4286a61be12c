/*
 * Opens reminders.db, schema version 1, writable through DatabaseHelper; an SQLiteException yields
 * null instead of a throw, so callers must check.
 */
package com.dalbera.tinyreminders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

class Database
{
	SQLiteDatabase open( Context context )
	{
		try
		{
			return new DatabaseHelper( this, context, "reminders.db", null, 1 ).getWritableDatabase();
		}
		catch ( SQLiteException e )
		{
			return null;
		}
	}
}
