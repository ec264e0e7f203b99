package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

public class Lanvivel2PhoneLookup {
	final String TAG = "Lanvivel2PhoneLookup";

	public Lanvivel2PhoneLookup() {

	}

	/**
	 * The contact's display name for the number; the number itself when no contact matches or
	 * contacts cannot be read.
	 */
	public String getNameBest( Context context, String number ) {
		String name = number;
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		try( Cursor cursor = context.getContentResolver().query(uri, new String[]{ ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null) ) {
			if( cursor != null && cursor.moveToFirst() ) {
				name = cursor.getString(0);
			}
		} catch (SecurityException e) {
			Log.e(TAG, "getNameBest(): " + e);
		}
		Log.d(TAG, "getNameBest(): number=" + number + ", name=" + name);
		return name;
	}

	/**
	 * Keeps the digits, plus '+' when keepPlus and '*' and '#' when keepStarHash:
	 * "+010(129).3 4  56# *" gives "+0101293456#*", "0101293456#*" and "0101293456".
	 */
	public String getPurePhoneNumber( String number, boolean keepPlus, boolean keepStarHash ) {
		StringBuilder result = new StringBuilder();
		for( char c : number.toCharArray() ) {
			if( Character.isDigit(c) || (keepPlus && c == '+') || (keepStarHash && (c == '*' || c == '#')) ) {
				result.append(c);
			}
		}
		Log.d(TAG, "getPurePhoneNumber(): " + number + " -> " + result);
		return result.toString();
	}
}
