/*
 * Opens the app's message database through SQLiteOpenHelper. On first launch it seeds the database
 * by copying a prebuilt file of the same name from the APK assets into the app's databases
 * directory. The main constructor works out that path and does the copy before anything opens the
 * database, so the helper later opens the copied file instead of creating an empty one.
 * createDatabaseAccessor then opens the database readable and wraps it in a
 * MessageDatabaseAccessor.
 */
package com.eltano.core.database;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageDatabaseManager extends SQLiteOpenHelper
{
	public static final int CURRENT_VERSION = 1;
	
	/**
	 * The version is part of the file name, and the same name is used for the asset lookup.
	 * Raising CURRENT_VERSION to 2 makes both use iplus_2.sqlite, so the new asset must ship under
	 * that name.
	 */
	private static final String DATABASE_NAME = "iplus_" + CURRENT_VERSION + ".sqlite";
	
	private Context mContext = null;
	private String mDatabasePath = null;
	
	public MessageDatabaseManager(Context context)
	{
		super(context, DATABASE_NAME, null, CURRENT_VERSION);
		
		if (context != null)
			mContext = context;
		else
			return;

		// Example: with data directory /data and package p, the path is
		// /data/data/p/databases/iplus_1.sqlite.
		mDatabasePath = Environment.getDataDirectory().getAbsolutePath() +
				"/data/" + 
				context.getPackageName() + 
				"/databases/" + 
				DATABASE_NAME;

		// ship the prebuilt database from assets on first launch
		File databaseFile = new File(mDatabasePath);
		if (!databaseFile.exists())
			copyDatabaseFromAssets(mContext, mDatabasePath);
	}

	/**
	 * This constructor sets neither mContext nor mDatabasePath and copies nothing. Accessors
	 * created from it get a null context.
	 */
	public MessageDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version,
			DatabaseErrorHandler errorHandler)
	{	
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		if (db != null)
			mDatabasePath = db.getPath();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		
	}
	
	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
	}	

	@Override
	public synchronized void close()
	{
		super.close();
	}
	
	private void copyDatabaseFromAssets(Context context, String targetPath)
	{
		if (context == null)
			return;
		
		try
		{
			// Builds the directory and the file from mDatabasePath rather than targetPath, so it
			// relies on the caller passing that same path, as the constructor does.
			String directoryPath = mDatabasePath.substring(0, mDatabasePath.lastIndexOf('/'));
			File directoryFile = new File(directoryPath);
			directoryFile.mkdirs();
			
			File file = new File(mDatabasePath);
			
			if (!file.exists())
				file.createNewFile();
			
			// Opening the stream truncates the file, so if the asset is missing or unreadable the
			// file is deleted in the catch below and any exception is swallowed.
			OutputStream output = new FileOutputStream(targetPath);
			InputStream input = null;
			AssetManager assetManager = context.getAssets();
			if (assetManager != null)
			{
				input = assetManager.open(DATABASE_NAME);
				if (input != null)
				{
					byte[] buffer = new byte[4096];
					int length = 0;
					do
					{
						// read returns -1 at end of stream, which ends the loop. A 10000-byte
						// asset is copied in chunks of 4096, 4096 and 1808 bytes.
						length = input.read(buffer);
						if (length > 0)
							output.write(buffer, 0, length);
					} while (length > 0);
					input.close();
				}
			}
			
			output.flush();
			output.close();
		}
		catch (Exception e)
		{
			new File(targetPath).delete();
		}
	}
	
	public MessageDatabaseAccessor createDatabaseAccessor()
	{
		// The helper opens the file that the constructor already copied into place.
		SQLiteDatabase existingDatabase = this.getReadableDatabase();
		if (existingDatabase != null)
			return new MessageDatabaseAccessor(mContext, existingDatabase);
		else
			return null;
	}

}
