/*
 * String helpers for deleting or replacing chosen characters, cutting text between markers,
 * joining with a separator, and mapping a preference value to its position in a string-array
 * resource. The array helpers expect a value array and a title array in the same order, so an
 * index found in the values picks the matching title. setTitleWithCurrentArray uses this to show
 * the current choice in a preference title and to refresh it when the choice changes.
 */
package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Lanvivel2String {
	public Lanvivel2String() {
		
	}

	// trims에 포함된 문자를 삭제함.
	public String compress( String contents, String trims ) { 
		int idx;
		String result = "";

		for( idx = 0; idx < contents.length(); ) {
			// Each character is tested on its own against the set. Example: compress("a-b c", "-
			// ") returns "abc".
			String chunk = contents.substring(idx, idx+1);
			if( trims.contains(chunk) == false ) {
				result = result + chunk;
			}
			idx++;
		}
		return result;
	}

	public String getFromTo( String contents, String header, String trailer ) {
		int idx = contents.indexOf(header);
		if( idx < 0 ) {
			return "";
		}

		// The trailer is searched only after the header. Example: getFromTo("key=val;x", "key=",
		// ";") returns "val", and getFromTo("key=valx", "key=", ";") returns "valx".
		String result = contents.substring(idx+header.length());
		idx = result.indexOf(trailer);
		if( idx < 0 ) {
			return result;
		}
		
		return result.substring(0, idx);
	}

	public String strcat( String contents, String seperator, String suffix ) {
		// An empty start takes no separator: ("", ",", "b") gives "b", and ("a", ",", "b") gives
		// "a,b".
		if( contents.equals("") == true ) {
			return suffix;
		} else {
			return contents + seperator + suffix; 
		}
	}
	
	public String getTargetString( String contents, String targets, String replaceStr, String stopAt ) {
		String result = "";

		if( stopAt != null && stopAt.equals("") == false ) {
			int pos = contents.indexOf(stopAt);
			// A stopAt that does not occur yields an empty result, not the whole text.
			if( pos == -1 ) {
				return "";
			}
			// Keeps text through the first character of stopAt, so a one-character stopAt stays in
			// the result. Example: getTargetString("a-b;c", "-", "_", ";") returns "a_b;".
			contents = contents.substring(0, pos+1);
		}
		
		if( targets == null || targets.equals("") == true ) {
			return contents;
		}
		
		int idx;

		for( idx = 0; idx < contents.length(); ) {
			String chunk = contents.substring(idx, idx+1);
			if( targets.contains(chunk) == true ) {
				chunk = replaceStr;
			}
			result = result + chunk;
			idx++;
		}
		return result;
	}

	public int getIndexOfStringArray( Context context, int arrayId, String compareStr ) {
		String[] str_array = null;
		Resources res = context.getResources();
		str_array = res.getStringArray(arrayId);
		// Defaults to 0, so no match and a match at the first entry give the same answer.
		int idx = 0;
		for (int i = 0 ; i < str_array.length ; i++) {
			if( compareStr.equals( str_array[i] )) {
				idx = i;
				break;
			}
		} 
		return idx;		
	}
	
	public int getIndexOfStringArray( Context context, int prefKeyId, int arrayId, String defVal ) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference key is the string resource prefKeyId, read from the default
		// SharedPreferences; defVal is used when it is unset.
		String compareStr = prefs.getString(context.getString(prefKeyId), defVal);
		return getIndexOfStringArray(context, arrayId, compareStr);
	}

	public String getValueFromStringArray( Context context, int arrayId, int idx ) {
		Resources res = context.getResources();
		String[] str_array = res.getStringArray(arrayId);
		// An index outside the array gives "" instead of an exception.
		if( idx >= 0 && idx < str_array.length ) {
			return str_array[idx];
		}
		return "";
	}


	public void setTitleWithCurrentArray( final PreferenceActivity activity, int prefKeyId, final int preferenceTitleId, final int arrayTitleId, final int arrayValueId, String defVal ) {
		int idx = getIndexOfStringArray( activity, prefKeyId, arrayValueId, defVal );
		
		Preference preference = activity.findPreference( activity.getString(prefKeyId) );
		preference.setTitle( activity.getString(preferenceTitleId) + " (" + getValueFromStringArray( activity, arrayTitleId, idx ) + ")" );
		preference.setOnPreferenceChangeListener( new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				int idx = getIndexOfStringArray( activity, arrayValueId, newValue.toString() );
				preference.setTitle( activity.getString(preferenceTitleId) + " (" + getValueFromStringArray( activity, arrayTitleId, idx ) + ")" );
	            // Returning true lets the preference store the new value.
	            return true;
			}
		});
 	}
}
