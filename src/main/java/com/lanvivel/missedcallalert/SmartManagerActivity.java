/*
 * Launches an activity at most about once a day, timed by a stored timestamp. The activity logs
 * trace entries and finishes at once, without a transition animation.
 */
package com.lanvivel.missedcallalert;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SmartManagerActivity extends AppCompatActivity
{

	private static String TAG = "SmartManagerActivity";
	private Context mThis = this;


	/**
	 * check and start smart manager
	 */
	public static void checkAndStart(Context context)
	{
		// A missing timestamp reads as 0, so elapsedTime is the whole epoch offset and the first
		// call always launches.
		long lastRunTime = L.Pref.getLong(context, C.prefSmartManagerRunTime, 0l);
		long currentTime = System.currentTimeMillis();
		// The threshold is 86400000 ms (24 hours), or 43200000 ms (12 hours) with the screen off;
		// e.g. 13 hours elapsed launches only when the screen is off.
		long elapsedTime = currentTime - lastRunTime;

		// start after a day, or after half a day while the screen is off
		if (elapsedTime > 86400000L || (elapsedTime > 43200000L && !L.Sys.isScreenOn(context)))
		{
			L.Trace.add(context, TAG, "checkAndStart(): start SmartManagerActivity.class");
			L.Util.startActivity(context, SmartManagerActivity.class, null, null, null);
			// The time is stored only after a launch, so calls that skip do not restart the
			// interval.
			L.Pref.putLong(context, C.prefSmartManagerRunTime, currentTime);
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Passing 0 for both animations makes the start and the finish happen without a visible
		// transition.
		overridePendingTransition(0, 0);

		L.Trace.add(mThis, TAG, "onCreate() ...");

		finish();
	}

	@Override
	protected void onDestroy()
	{
		L.Trace.add(mThis, TAG, "onDestroy() ...");
		super.onDestroy();
	}

}
