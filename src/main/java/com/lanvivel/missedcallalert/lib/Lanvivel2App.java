package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class Lanvivel2App {
	final String TAG = "Lanvivel2App";

	public Lanvivel2App() {

	}

	/**
	 * The version code of this app's own package, -1 if it cannot be read.
	 */
	public int getVersionCode( Context context ) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersionCode(): " + e);
			return -1;
		}
	}
}
