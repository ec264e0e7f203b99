/*
 * Turns screen-off and user-present broadcasts into two callbacks for a subclass. start()
 * registers one receiver for both actions, and stop() unregisters it, which removes both filters.
 * A screen-off counts as a power key press only when the keyguard is showing and
 * mFirstScreenLockedFlag is false. That flag comes from start() or update() and is cleared each
 * time the user unlocks.
 */
package com.lanvivel.missedcallalert.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

abstract public class Lanvivel2PowerKeyEvent2 {
	final String LTAG = "Deowave2PowerKeyEvent2";
	private BroadcastReceiver mScreenEventReceiver = null;
	private Context mContext = null;
	private boolean mFirstScreenLockedFlag = false;
	
	public Lanvivel2PowerKeyEvent2() {
		
	}
	
	public void start(Context context, boolean firstScreenLockedFlag) {
		mContext = context;
		mFirstScreenLockedFlag = firstScreenLockedFlag;
		
		mScreenEventReceiver = new BroadcastReceiver() {		
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d( LTAG, "onReceive(): intent=" + intent );

				if( intent.getAction().equals(Intent.ACTION_SCREEN_OFF) ) { // power key pressed : unlock -> lock
					Lanvivel2Sys sys = new Lanvivel2Sys();
					// While mFirstScreenLockedFlag is true, a locked screen-off is still reported,
					// but as false.
					if( sys.isScreenLocked(mContext) && mFirstScreenLockedFlag == false ) {
						Log.d( LTAG, "onReceive(): isPowerKeyPressed is true" );
						onPowerKeyEvent(true);
					} else {
						Log.d( LTAG, "onReceive(): isPowerKeyPressed is false" );
						onPowerKeyEvent(false);
					}
					
				} else if( intent.getAction().equals(Intent.ACTION_USER_PRESENT) ) {
					// Cleared before the callback, so the next locked screen-off after an unlock
					// is reported as a power key press.
					mFirstScreenLockedFlag = false;
					onUnlockScreenEvent();
				}
			}
		};

		mContext.registerReceiver(mScreenEventReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		mContext.registerReceiver(mScreenEventReceiver, new IntentFilter(Intent.ACTION_USER_PRESENT));
	}
	
	public void update(boolean firstScreenLockedFlag) {
		mFirstScreenLockedFlag = firstScreenLockedFlag;
	}

	public void stop() {
		mContext.unregisterReceiver(mScreenEventReceiver);
	}
	
	abstract public void onPowerKeyEvent(boolean powerEvent);
	abstract public void onUnlockScreenEvent();
}
