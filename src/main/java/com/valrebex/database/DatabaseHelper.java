/*
 * Opens the SQLite database Fax.db through one shared helper and creates its file, record and
 * credits tables on first use. When the tables are created, it seeds the credits table with one
 * row whose count comes from the Base64 credit file on external storage. A balance mirrored there
 * therefore carries over into a fresh database, and without a readable file the seed is 1. Version
 * changes in either direction run onUpgrade, which leaves the schema as it is.
 */
package com.valrebex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public final class DatabaseHelper extends SQLiteOpenHelper {

	public static DatabaseHelper instance;

	private static final String CREDITSFILEPATH = Environment.getExternalStorageDirectory() + "/cre/";

	private static final String CREDITSFILENAME = "android.txt";

	private static final String DATABASE_NAME = "Fax.db";

	private static final int DATABASE_VERSION = 1;

	private DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls create only one helper; later calls ignore their
	 * context and return the first instance.
	 */
	public static synchronized DatabaseHelper getInstance(
			final Context context) {

		if (instance == null) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	// Reads the Base64-encoded credit count saved on external storage; -1 if unavailable
	private static int readCreditsFile() {
		// All lines are joined without separators before decoding; any failure, such as a missing
		// file, bad Base64 or non-numeric text, leaves the -1 default.
		StringBuffer sb = new StringBuffer();
		int credits = -1;
		try {
			File file = new File(CREDITSFILEPATH, CREDITSFILENAME);
			BufferedReader bufReader = new BufferedReader(new FileReader(file));
			String line;
			while ((line = bufReader.readLine()) != null) {
				sb.append(line);
			}
			String cre = new String(Base64.decode(sb.toString(),
					Base64.DEFAULT));
			credits = Integer.parseInt(cre);
			Log.e("cre", cre + credits);
			bufReader.close();
		} catch (FileNotFoundException e) {
			Log.e("erro", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("erro", e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("erro", e.toString());
			e.printStackTrace();
		}

		return credits;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {

		db.execSQL("CREATE TABLE file(id INTEGER PRIMARY KEY AUTOINCREMENT,filename String,filepath String);");

		db.execSQL("CREATE TABLE record(id INTEGER PRIMARY KEY AUTOINCREMENT,cost String,tonumber String,tocontry String,orderid String,toname String,data String,erroinfo String,status String,filepath String );");

		db.execSQL("CREATE TABLE credits(id INTEGER PRIMARY KEY AUTOINCREMENT,data String,count String);");

		// Runs only when Fax.db is first created; a file that decodes to 31 seeds a row of 31,
		// while -1 becomes 1.
		int credit = readCreditsFile();
		if (credit == -1)
			credit = 1;
		ContentValues initialValues = new ContentValues();
		initialValues.put("data", String.valueOf(System.currentTimeMillis()));
		initialValues.put("count", credit);
		db.insert("credits", "id", initialValues);
	}

	@Override
	public void onDowngrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

		// Delegating stops SQLiteOpenHelper's default downgrade behaviour, which throws, from
		// running.
		this.onUpgrade(db, oldVersion, newVersion);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

	}
}
