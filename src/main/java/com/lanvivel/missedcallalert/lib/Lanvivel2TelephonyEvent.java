/*
 * Registers a PhoneStateListener for call-state changes in create and passes each change, with its
 * state code and number, to the subclass's onCallStateEvent; destroy unregisters it. The listener
 * field doubles as the registered mark, so destroy does nothing before create.
 */
package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Hands each call-state change of the phone on to onCallStateEvent.
 */
abstract public class Lanvivel2TelephonyEvent {
	final String TAG = "Lanvivel2TelephonyEvent";
	private TelephonyManager mTelephonyManager = null;
	private PhoneStateListener mListener = null;

	public Lanvivel2TelephonyEvent() {

	}

	public void create( Context context ) {
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		mListener = new PhoneStateListener() {
			@Override
			public void onCallStateChanged( int state, String phoneNumber ) {
				Log.d(TAG, "onCallStateChanged(): state=" + state);
				onCallStateEvent(state, phoneNumber);
			}
		};
		mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public void destroy() {
		if( mListener != null ) {
			mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
			// Clearing the listener makes a second destroy call do nothing.
			mListener = null;
		}
	}

	abstract public void onCallStateEvent( int state, String number );
}
