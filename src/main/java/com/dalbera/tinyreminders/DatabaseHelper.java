/*
 * Creates the reminders table and its three column indexes when the SQLite database is first
 * created; upgrades change nothing.
 */
package com.dalbera.tinyreminders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper
{
	DatabaseHelper( Database database, Context context, String name, SQLiteDatabase.CursorFactory factory, int version )
	{
		super( context, name, factory, version );
	}

	@Override
	public void onCreate( SQLiteDatabase db )
	{
		db.execSQL( "CREATE TABLE IF NOT EXISTS _items (_id INTEGER PRIMARY KEY AUTOINCREMENT, _text TEXT, _date INTEGER, _remind_time INTEGER, _repeat_interval INTEGER, _done INTEGER)" );
		// These CREATE INDEX statements lack IF NOT EXISTS, so they rely on onCreate running only
		// for a database that does not yet exist.
		db.execSQL( "CREATE INDEX index_date ON _items (_date)" );
		db.execSQL( "CREATE INDEX index_remind_time ON _items (_remind_time)" );
		db.execSQL( "CREATE INDEX index_done ON _items (_done)" );
	}

	/**
	 * Empty, so a version bump keeps the existing schema and rows.
	 */
	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
	{
	}
}
