/*
 * Read-only queries about the device: screen power and lock state, the screen-off timeout,
 * sensors, installed packages, the UI language, call state and ringtones. Each method fetches what
 * it needs from the Context and keeps nothing between calls. getRingtoneUri has logic of its own:
 * it returns either the current default ringtone or, walking the system ringtone list from a given
 * position, the first entry that differs from the default. The platform-version checks at the end
 * return fixed answers.
 */
package com.lanvivel.missedcallalert.lib;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

public class Lanvivel2Sys {
	final String TAG = "Lanvivel2Sys";

	public Lanvivel2Sys() {
		
	}

	public boolean isScreenOn( Context context ) {
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
	}
	
	public boolean isScreenLocked( Context context ) {
        KeyguardManager km = (KeyguardManager)context.getSystemService( Context.KEYGUARD_SERVICE );
		// True while the keyguard is shown; Lanvivel2PowerKeyEvent2 relies on this to tell a lock
		// from a plain screen-off.
		return km.inKeyguardRestrictedInputMode();
	}
	
	public int getScreenOffTimeout( Context context ) {
		// The system value is in milliseconds; -1 is returned when the setting is absent.
		int screenOffTimeout = Settings.System.getInt( context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1 );
		
		return screenOffTimeout;
	}
	
    public boolean isHoloLightSupported(Context context) {
        // Always true, since isIceCreamSandwich14Later returns a constant.
        return isIceCreamSandwich14Later(context);
    }

    public boolean isSensorAvailable( Context context, int sensor_type ) {
        SensorManager sensors = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        // An empty list for the type means the device has no such sensor.
        List<Sensor> arSensor = sensors.getSensorList( sensor_type );
        Log.e("LanvivelUtil", "isSensorAvailable(): type=" + sensor_type + ", arSensor.size=" + arSensor.size() + ", arSensor=" + arSensor );
        if( arSensor.size() > 0 ) {
        	return true;
        }
 
        return false;
    }
    
    public boolean isInstalledApplication( Context context, String appName ) {
    	PackageManager pm = context.getPackageManager();
		try {
			// appName is a package name. Only whether the lookup throws matters; the returned info
			// is discarded.
			pm.getApplicationInfo(appName, PackageManager.GET_META_DATA);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
    }
    
    public String getLanguage(Context context) {
    	Configuration configuration = context.getResources().getConfiguration();
    	// A language code such as "en", taken from the configuration's locale.
    	String language = configuration.locale.getLanguage();
		return language;
    }
    
    public Uri getRingtoneUri( Context context, int index ) {
    	Uri resultUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
    	
    	Log.d( TAG, "getRingtoneUri(): resultUri=" + resultUri );
    	
    	// Index 0 asks for the default itself; other indexes, or a missing default, go on to the
    	// list.
    	if( index == 0 && resultUri != null ) {
    		return resultUri;
    	}
    	
    	RingtoneManager manager = new RingtoneManager(context);
		manager.setType(RingtoneManager.TYPE_RINGTONE);
		Cursor cursor = manager.getCursor();
		if( cursor == null ) {
			return resultUri;
		}

		int allCount = cursor.getCount();
		if( allCount <= 0 ) {
			return resultUri;
		}
		if( !cursor.moveToFirst() ) {
			return resultUri;
		}
				
		int start_index = 0;
		
		// if index=0 ==> from the first
		if( index == 0 ) {
			start_index = 0;
		} 
		// else ==> continuous
		else {
			// Index n starts at row n-1, so index 1 and index 0 both start at the first row.
			start_index = index-1;
		}

		// Keeps the skip count within the rows, so the cursor stops at the last one.
		start_index = Math.min(allCount-1, start_index);
		for( int i = 0; i < start_index; i ++ ) {
			cursor.moveToNext();
		}
		
		do {
        	long id = cursor.getLong(RingtoneManager.ID_COLUMN_INDEX);
        	// Builds the row's URI as base plus "/" plus row id, the form the string compare below
        	// checks against the default.
        	Uri ringtoneUri = Uri.parse(cursor.getString( RingtoneManager.URI_COLUMN_INDEX ) + "/" + id);
        	String name = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
        	Log.d( TAG, "getRingtoneUri(): ringtoneUri.toString()=" + ringtoneUri.toString() + ", title=" + name);
        	
        	// skip the current default ringtone
        	if( resultUri != null && resultUri.toString().equals(ringtoneUri.toString()) ) {
				// Trace with rows A, B, C and default B: index 2 starts at B, skips it and returns
				// C. With default C, index 3 starts at C, finds no next row and returns the
				// default itself.
				if( cursor.moveToNext() == false ) {
					break;
				}
        		continue;
        	}
        	resultUri = ringtoneUri;
        	break;
		} while( true );
			
		return resultUri;
    }
    
    public boolean isPhoneIdle( Context context ) {
    	boolean ret = false;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);       
        if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
        	ret = true;
        } else {
        	ret = false;
        }
        return ret;
    }
    
    public boolean isPhoneRinging( Context context ) {
    	boolean ret = false;
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);       
        if (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING ) {
        	ret = true;
        } else {
        	ret = false;
        }
        return ret;
    }
    
    /**
     * Fixed results; none of these three methods queries the OS version.
     */
    public boolean isIceCreamSandwich14Later(Context context) {
        return true;
    }
    
    public boolean isGingerMR10Below(Context context) {
    	return false;
    }
    
    public boolean isKitkat19Later(Context context) {
        return true;
    }
}
