/*
 * Schedules a one-shot wake-up broadcast to the receiver class given at construction, using either
 * wall-clock time or time elapsed since boot. The alarm is identified by a PendingIntent built
 * from that class, request code 0 and an action equal to TAG, which carries the name passed in, so
 * alarms with different names do not collide. isSet() looks that PendingIntent up. set() and
 * cancel() use it to do nothing when the alarm is already in the wanted state.
 */
package com.lanvivel.missedcallalert.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class Lanvivel2Alarm {
	/**
	 * The constructor adds ":" and the name; the result is also the Intent action that tells
	 * alarms apart.
	 */
	private String TAG = "Deowave2Alarm";
	private Context mContext;
	private Class<?> mClass; 
	private AlarmManager mAlarmManager = null;
	private Intent mIntent = null;

	public final static int TYPE_RTC = 0;
	public final static int TYPE_ELAPSED = 1;
	
	private int mType;
	
	public Lanvivel2Alarm(Context context, Class<?> pClass, int type, String name) {
		mContext = context;
		mClass = pClass;
		mType = type;
		TAG += ":" + name;
	}

	/**
	 * Runs lazily on first use of any public method, so the constructor needs no system service.
	 */
	private void internal_initialize() {
		if( mAlarmManager == null ) {
			mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			mIntent = new Intent(mContext, mClass);	
			mIntent.setAction(TAG);
		}
	}
	
	// delay (msec)
	public void set( long delay ) {
		internal_initialize();
	    
		// Check Alarm exist
		if( isSet()) {
			Log.e( TAG, "set(): already set");
			return;
		}
		
		// Same Intent and request code as isSet(), so later lookups find this PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast( mContext, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);
	    
		// Alarm 생성
	    if( mType == TYPE_RTC ) {
	    	mAlarmManager.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);    	
	    } else {
	    	mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);    	
	    }
	}
		
	public void cancel() {
		internal_initialize();
	    
		// Check Alarm exist
		if( !isSet() ) {
			Log.e( TAG, "cancel(): already canceled");
			return;
		}

		// Cancel Alarm
	    // 동일한 PendingIntent를 보면 해당 알람을 취소합니다. 
		PendingIntent pendingIntent = PendingIntent.getBroadcast( mContext, 0, mIntent, PendingIntent.FLAG_IMMUTABLE);
	    mAlarmManager.cancel(pendingIntent);
		// Cancelling the PendingIntent itself, not just the alarm, makes isSet() return false
		// afterwards; without it set() would refuse to schedule again.
		pendingIntent.cancel();
	}

	public boolean isSet() {
		internal_initialize();
		
	    // FLAG_NO_CREATE returns null instead of creating a PendingIntent when no matching one
	    // exists.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast( mContext, 0, mIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_NO_CREATE );
	    if( pendingIntent != null ) {
	    	return true;
	    } else {
	    	return false;
	    }
	}
		
}
