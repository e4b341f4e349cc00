/*
 * Bundles a Context with an already open SQLiteDatabase, which
 * MessageDatabaseManager.createDatabaseAccessor hands over, along with the names of the account,
 * message and recents tables.
 */
package com.eltano.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class MessageDatabaseAccessor
{
	private Context mContext = null;
	private SQLiteDatabase mDatabase = null;
	
	private static final String AccountTable = "table_accounts";
	private static final String MessagesTable = "table_messages";
	private static final String RecentsTable = "table_recents";
	
	public MessageDatabaseAccessor(Context context, SQLiteDatabase database)
	{
		mContext = context;
		// A null database leaves mDatabase null.
		if (database != null)
			mDatabase = database;
	}
	

}
