package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.preference.PreferenceManager;
import android.telecom.TelecomManager;
import android.util.Log;

/**
 * Chooses the dialer whose call log is opened: the carrier's T-phone dialer when it is installed
 * and its preference is on, otherwise the system's default dialer.
 */
public class Lanvivel2Dialer {
	final String TAG = "Lanvivel2Dialer";
	private final String SKT_DIALER_PACKAGE = "com.skt.prod.dialer";
	private Lanvivel2Pref mPref = new Lanvivel2Pref();

	public Lanvivel2Dialer() {

	}

	/**
	 * Turns the preference on the first time, when it is not stored yet and the T-phone dialer is
	 * installed. Otherwise nothing is stored.
	 */
	public void initialize( Context context, String prefKey ) {
		if( PreferenceManager.getDefaultSharedPreferences(context).contains(prefKey) || !SKTTDialerFalg(context) ) {
			return;
		}
		Log.d(TAG, "initialize(): " + prefKey + " sets to true");
		mPref.putBoolean(context, prefKey, true);
	}

	public boolean SKTTDialerFalg( Context context ) {
		return new Lanvivel2Sys().isInstalledApplication(context, SKT_DIALER_PACKAGE);
	}

	/**
	 * null when the system names no default dialer.
	 */
	public String getDefaultDialerPackageName( Context context, String prefKey ) {
		if( mPref.getBoolean(context, prefKey, false) && SKTTDialerFalg(context) ) {
			return SKT_DIALER_PACKAGE;
		}
		TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
		return telecomManager.getDefaultDialerPackage();
	}
}
