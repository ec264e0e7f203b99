/*
 * Tracks the phone call state through an anonymous Lanvivel2TelephonyEvent and decides when a call
 * counts as missed: a change from ringing straight to idle after at least one second of ringing.
 * create() must run first, because it stores the Context used by every RobotService call and
 * starts the event source; destroy() stops it. Each state change is compared with the previous one
 * kept in mLastCallState. Leaving idle for ringing or off-hook calls
 * RobotService.missedCallService with Str.stop.
 */
package com.lanvivel.missedcallalert;

import android.content.Context;
import android.util.Log;

import com.lanvivel.missedcallalert.lib.Lanvivel2TelephonyEvent;

public class TelephonyManager {
	private static String TAG = "TelephonyManager";
	private Context mContext = null;
	/**
	 * Set to 1 by create() and 0 by destroy(); being static, it is shared by all instances, and
	 * nothing in this class reads it.
	 */
	public static int mRunState;
	
	public TelephonyManager() {
		
	}

	public void create(Context context) {
		Log.d(TAG, "onCreate() ...");
		mRunState = 1;
		mContext = context;
		
		mTelephonyEvent.create(context);

		// Feeds one ringing event in by hand. mLastCallState starts idle, so this records now as
		// the ringing start, calls missedCallService with Str.stop and leaves ringing as the last
		// state.
		mTelephonyEvent.onCallStateEvent(android.telephony.TelephonyManager.CALL_STATE_RINGING, null);
	}
	
	public void destroy() {
		Log.d(TAG, "onDestroy() ...");
		mRunState = 0;
		mTelephonyEvent.destroy();
	}
	
	/**
	 * Previous call state; it starts idle so that the first real ringing or off-hook event counts
	 * as leaving idle.
	 */
	private int mLastCallState = android.telephony.TelephonyManager.CALL_STATE_IDLE; 
	private long mLastRingingStartTime = 0;
	private long mLastRingingDuration = 0;
	private final Lanvivel2TelephonyEvent mTelephonyEvent = new Lanvivel2TelephonyEvent() {

		@Override
		public void onCallStateEvent(int state, String strNumber) {
			// A repeated state is dropped before any field changes, so a second ringing report
			// does not reset the ringing start time.
			if( mLastCallState == state ) {
				Log.e( TAG, "Duplicate (state=" + state + ")" ); 
				return;
			}

			boolean missedCallFlag = false;
			switch( state ) {
			case android.telephony.TelephonyManager.CALL_STATE_IDLE:
				Log.e( TAG, "TelephonyManager.CALL_STATE_IDLE" ); 
				mLastRingingDuration = L.Time.diffTimeFromNowInMilliSec( mLastRingingStartTime );

				// Only ringing-to-idle can flag a missed call. An answered call goes ringing,
				// off-hook, idle, so off-hook is the last state and no flag is set. Example:
				// ringing at 5000 ms and idle at 5800 ms gives 800 ms, too short; idle at 7500 ms
				// gives 2500 ms and sets the flag.
				if( mLastCallState == android.telephony.TelephonyManager.CALL_STATE_RINGING ) {
					if( mLastRingingDuration < 1000 ) {
						Log.e( TAG, "mLastRingingDuration is too short (" + mLastRingingDuration + "msec)" ); 
					} else {
						missedCallFlag = true;
					}
				}
				break;
			case android.telephony.TelephonyManager.CALL_STATE_RINGING: 
				Log.e( TAG, "TelephonyManager.CALL_STATE_RINGING" ); 
				mLastRingingStartTime = L.Time.getCurrentTimeInMilliSec();

				if( mLastCallState == android.telephony.TelephonyManager.CALL_STATE_IDLE ) {
					RobotService.missedCallService(mContext, Str.stop, 0, 0, 0, 0, 0, TAG);
				}
				break;
			case android.telephony.TelephonyManager.CALL_STATE_OFFHOOK:
				Log.e( TAG, "TelephonyManager.CALL_STATE_OFFHOOK" ); 
				mLastRingingDuration = L.Time.diffTimeFromNowInMilliSec( mLastRingingStartTime );
				
				if( mLastCallState == android.telephony.TelephonyManager.CALL_STATE_IDLE ) {
					RobotService.missedCallService(mContext, Str.stop, 0, 0, 0, 0, 0, TAG);
				}
				break;
			}
			// Updated for every non-duplicate state, including ones the switch does not handle.
			mLastCallState = state;
			
			if( missedCallFlag == false ) {
				return;
			}

			// notify the missed call
			RobotService.control(mContext, Str.NotifiactionScreenService, Str.incoming, null, false);
		}
	};
}
