/*
 * Wraps one SharedPreferences file as a simple key-value store for strings, ints, longs and
 * booleans. The file is bound on the first call that reaches initialize(). The two-argument
 * constructor binds the given name, while the no-argument constructor leaves it to the first
 * getter or setter, which binds DefaultFileDB. Every setter opens its own editor and commits at
 * once, so each write reaches storage before the method returns.
 */
package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class Lanvivel2FileDB {
	private String DEF_FILE_DB_NAME = "DefaultFileDB";
	private SharedPreferences mPrefs = null;

	public Lanvivel2FileDB() {

	}

	public Lanvivel2FileDB( Context context, String fileName ) {
		initialize(context, fileName);
	}
	
	private void initialize( Context context, String fileName ) {
		// Once bound, later calls keep the same file, so the null names passed by getters and
		// setters never switch a named store to the default.
		if( mPrefs != null ) {
			return;
		}
		
		if( fileName == null ) {
			fileName = DEF_FILE_DB_NAME;
		} else if( fileName.equalsIgnoreCase(DEF_FILE_DB_NAME) ) {
			 Log.e("LanvivelFileDB", "initialize(): fileName and DEF_FILE_DB_NAME is the same");

		}
		mPrefs = context.getSharedPreferences( fileName, Context.MODE_PRIVATE);
	}

	public String getString( Context context, String fileKey, String fileDefault ) {
		initialize(context, null);
		return mPrefs.getString(fileKey, fileDefault);
	}

	public void putString( Context context, String fileKey, String fileValue ) {
		initialize(context, null);
		Editor editPrefs;
		editPrefs = mPrefs.edit();
		editPrefs.putString(fileKey, fileValue);
		editPrefs.commit();
	}	

	public void initString( Context context, String fileKey, String fileValue ) {
		// Writes only when the key has no string yet, so it sets a first-run default without
		// overwriting a saved value.
		String temp = getString(context, fileKey, null);
		if( temp != null ) {
			return;
		}
		putString(context, fileKey, fileValue);
	}
	
	public int getInt( Context context, String fileKey, int fileDefault ) {
		initialize(context, null);
		return mPrefs.getInt(fileKey, fileDefault);
	}
	
	public void putInt( Context context, String fileKey, int fileValue ) {
		initialize(context, null);
		Editor editPrefs;
		editPrefs = mPrefs.edit();
		editPrefs.putInt(fileKey, fileValue);
		editPrefs.commit();
	}
	
	public int addInt( Context context, String fileKey, int fileValue ) {
		initialize(context, null);
		// A missing key counts as 0. Example: with 3 stored, adding 2 stores and returns 5; the
		// sum wraps on int overflow.
		int fileValueOld = mPrefs.getInt(fileKey, 0);
		fileValue = fileValue + fileValueOld;
		Editor editPrefs;
		editPrefs = mPrefs.edit();
		editPrefs.putInt(fileKey, fileValue);
		editPrefs.commit();
		
		return fileValue;
	}
	
	public long getLong( Context context, String fileKey, long fileDefault ) {
		initialize(context, null);
		return mPrefs.getLong(fileKey, fileDefault);
	}
	
	public void putLong( Context context, String fileKey, long fileValue ) {
		initialize(context, null);
		Editor editPrefs;
		editPrefs = mPrefs.edit();
		editPrefs.putLong(fileKey, fileValue);
		editPrefs.commit();
	}
	
	public boolean getBoolean( Context context, String fileKey, boolean fileDefault ) {
		initialize(context, null);
		return mPrefs.getBoolean(fileKey, fileDefault);
	}
	
	public void putBoolean( Context context, String fileKey, boolean fileValue ) {
		initialize(context, null);
		Editor editPrefs;
		editPrefs = mPrefs.edit();
		editPrefs.putBoolean(fileKey, fileValue);
		editPrefs.commit();
	}

}
