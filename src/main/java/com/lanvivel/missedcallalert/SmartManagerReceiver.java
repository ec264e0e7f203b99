/*
 * Each alarm delivery records the run time and restarts the foreground service through
 * RobotService's SmartManagerService branch, with a null event and isUIThread false.
 */
package com.lanvivel.missedcallalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Target of the one-hour Lanvivel2Alarm set by L.resetAlarm.
 */
public class SmartManagerReceiver extends BroadcastReceiver
{

	final String TAG = "SmartManagerReceiver";

	public SmartManagerReceiver()
	{
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.e(this.TAG, "onReceive() ...");

		RobotService.control(context, Str.SmartManagerService, null, null, false);
	}
}
