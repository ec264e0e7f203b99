package com.lanvivel.missedcallalert.lib;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Sends the target handler a message every interval, what = tick number from 0. After count ticks
 * (count 0: no end) it sends what = -1; pause sends what = -2.
 */
public class Lanvivel2Timer {
	final String TAG = "Lanvivel2Timer";
	public final static int MSG_END = -1;
	public final static int MSG_PAUSED = -2;

	private Handler mTimerHandler = new Handler(Looper.getMainLooper());
	private Handler mTarget = null;
	private int mInterval = 0;
	private int mCount = 0;
	private int mTick = 0;
	private boolean mRunFlag = false;

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if( mCount > 0 && mTick >= mCount ) {
				mRunFlag = false;
				mTarget.sendEmptyMessage(MSG_END);
				return;
			}
			mTarget.sendEmptyMessage(mTick++);
			mTimerHandler.postDelayed(this, mInterval);
		}
	};

	public Lanvivel2Timer() {

	}

	public void start( Handler handler, int intervalMs, int count, boolean startNow ) {
		mTimerHandler.removeCallbacks(mRunnable);
		mTarget = handler;
		mInterval = intervalMs;
		mCount = count;
		mTick = 0;
		mRunFlag = true;
		mTimerHandler.postDelayed(mRunnable, startNow ? 0 : intervalMs);
	}

	public void pause() {
		if( !mRunFlag ) {
			return;
		}
		mRunFlag = false;
		mTimerHandler.removeCallbacks(mRunnable);
		mTarget.sendEmptyMessage(MSG_PAUSED);
	}

	/**
	 * Ticks again at once, continuing the tick numbers. Nothing happens before start, while
	 * running, or after the end.
	 */
	public void resume() {
		if( mRunFlag || mTarget == null || (mCount > 0 && mTick >= mCount) ) {
			return;
		}
		Log.d(TAG, "resume(): tick=" + mTick);
		mRunFlag = true;
		mTimerHandler.post(mRunnable);
	}
}
