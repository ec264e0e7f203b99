package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class Lanvivel2Accessibility {
	final String TAG = "Lanvivel2Accessibility";

	public Lanvivel2Accessibility() {

	}

	/**
	 * True when an accessibility service of this package is among the enabled ones, which the
	 * setting lists as "package/class" entries joined by ':'.
	 */
	public boolean isEnabled( Context context ) {
		String services = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		Log.d(TAG, "isEnabled(): services=" + services);
		if( services == null ) {
			return false;
		}
		for( String service : services.split(":") ) {
			if( service.startsWith(context.getPackageName() + "/") ) {
				return true;
			}
		}
		return false;
	}
}
