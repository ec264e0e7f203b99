package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default SharedPreferences, the same file MainActivity and SettingsActivity
 * use. commit writes synchronously, so a value is stored when a put returns.
 */
public class Lanvivel2Pref {
	final String TAG = "Lanvivel2Pref";

	public Lanvivel2Pref() {

	}

	private SharedPreferences getPrefs( Context context ) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBoolean( Context context, String key, boolean defValue ) {
		return getPrefs(context).getBoolean(key, defValue);
	}

	public void putBoolean( Context context, String key, boolean value ) {
		getPrefs(context).edit().putBoolean(key, value).commit();
	}

	public int getInt( Context context, String key, int defValue ) {
		return getPrefs(context).getInt(key, defValue);
	}

	public void putInt( Context context, String key, int value ) {
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public long getLong( Context context, String key, long defValue ) {
		return getPrefs(context).getLong(key, defValue);
	}

	public void putLong( Context context, String key, long value ) {
		getPrefs(context).edit().putLong(key, value).commit();
	}

	public String getString( Context context, String key, String defValue ) {
		return getPrefs(context).getString(key, defValue);
	}

	/**
	 * A null value removes the key, so a later get returns the default.
	 */
	public void putString( Context context, String key, String value ) {
		getPrefs(context).edit().putString(key, value).commit();
	}
}
