/*
 * Wraps one PowerManager wake lock that is created on the first acquire and kept for reuse.
 * Because it is not reference counted and acquire checks isHeld, repeated acquires hold it once
 * and a single release frees it.
 */
package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

/**
 * One wake lock, taken at most once and released only while held.
 */
public class Lanvivel2WakeLock {
	final String TAG = "Lanvivel2WakeLock";
	private int mLevelAndFlags;
	private String mTag;
	private PowerManager.WakeLock mWakeLock = null;

	public Lanvivel2WakeLock( int levelAndFlags, String tag ) {
		mLevelAndFlags = levelAndFlags;
		mTag = tag;
	}

	public void acquire( Context context ) {
		if( mWakeLock == null ) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(mLevelAndFlags, mTag);
			mWakeLock.setReferenceCounted(false);
		}
		if( !mWakeLock.isHeld() ) {
			Log.d(TAG, "acquire(): " + mTag);
			mWakeLock.acquire();
		}
	}

	public void release( Context context ) {
		// A release before any acquire, or a second release, does nothing.
		if( mWakeLock != null && mWakeLock.isHeld() ) {
			Log.d(TAG, "release(): " + mTag);
			mWakeLock.release();
		}
	}
}
