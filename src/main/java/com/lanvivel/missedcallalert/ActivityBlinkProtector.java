/*
 * Keeps the screen on for a bounded time by acquiring a dim wake lock that also wakes the device,
 * then releasing it from a delayed Handler task. start and stop share mStartFlag, so a start made
 * while one is active is ignored and stop does nothing unless a start is active. The wake lock
 * object is created once and reused across cycles.
 */
package com.lanvivel.missedcallalert;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.lanvivel.missedcallalert.lib.Lanvivel2WakeLock;

public class ActivityBlinkProtector
{
	private String 				TAG               = "ActivityBlinkProtector";
	private Context             mContext          = null;
	private String              mTag              = null;
	private Lanvivel2WakeLock    mWakeLock         = null;
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the protector, and the timeout task runs there.
	 */
	private Handler				mWakeLockHandler  = new Handler();
	private boolean             mStartFlag        = false;
	
	public ActivityBlinkProtector(Context context, String tag)
	{
		mContext = context;
		mTag = tag + "_1";
	}
	
	public void start(final long durationMilliSec)
	{
		if(mStartFlag == true) return;
		mStartFlag = true;
		Log.d(TAG, "start(): durationMilliSec=" + durationMilliSec);
		
        // Lazy creation keeps a single wake lock object for this protector across repeated start
        // and stop calls.
        if(mWakeLock == null) mWakeLock = new Lanvivel2WakeLock(
        		PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
        		mTag);
		
		mWakeLock.acquire(mContext);
		mWakeLockHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mWakeLock.release(mContext);
				// Clearing the flag on timeout lets a later start acquire the lock again.
				mStartFlag = false;
				Log.d(TAG, "start(): timeout");
			}
		}, durationMilliSec);
	}

	public void stop()
	{
		if(mStartFlag != true) return;
		mStartFlag = false;

		// cancel the pending release action before releasing immediately
		mWakeLockHandler.removeCallbacksAndMessages(null); 
		if(mWakeLock != null) mWakeLock.release(mContext);
		Log.d(TAG, "stop() ...");
	}
	
}
