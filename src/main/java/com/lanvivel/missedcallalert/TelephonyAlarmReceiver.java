package com.lanvivel.missedcallalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lanvivel.missedcallalert.lib.Lanvivel2Alarm;

public class TelephonyAlarmReceiver extends BroadcastReceiver
{

	final String TAG = "TelephonyAlarmReceiver";

	public TelephonyAlarmReceiver()
	{
    }

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.e(this.TAG, "onReceive() ...");

		// Every delivery only cancels the Lanvivel2Alarm identified by this receiver class and this
		// tag.
		Lanvivel2Alarm alarm = new Lanvivel2Alarm(context, TelephonyAlarmReceiver.class, Lanvivel2Alarm.TYPE_ELAPSED, TAG);
		alarm.cancel();
	}
}
