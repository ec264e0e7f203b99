/*
 * Runs a self-renewing tick on the main looper and hands every message to the subclass's
 * processingMessage. Each tick message posts the next number one interval later, and start also
 * posts a single expiry message after durationSec seconds, whose arrival clears the queue before
 * it is delivered. start, pause and stop each drop all pending messages first, so a repeated start
 * begins a fresh chain.
 */
package com.lanvivel.missedcallalert.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * Delivers ticks what = 0, 1, 2 ... every interval to processingMessage and, once the duration has
 * passed, what = -1 and no more ticks.
 */
abstract public class Lanvivel2Timer2 {
	final String TAG = "Lanvivel2Timer2";
	public final static int MSG_EXPIRED = -1;
	private int mInterval = 0;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage( Message msg ) {
			if( msg.what >= 0 ) {
				// Posting the next tick before processingMessage runs means a pause or stop called
				// from inside processingMessage also drops that tick.
				sendEmptyMessageDelayed(msg.what + 1, mInterval);
			} else {
				removeCallbacksAndMessages(null);
			}
			processingMessage(msg);
		}
	};

	public Lanvivel2Timer2() {

	}

	public void start( int intervalMs, int durationSec, boolean startNow ) {
		Log.d(TAG, "start(): intervalMs=" + intervalMs + ", durationSec=" + durationSec);
		mHandler.removeCallbacksAndMessages(null);
		mInterval = intervalMs;
		mHandler.sendEmptyMessageDelayed(0, startNow ? 0 : intervalMs);
		mHandler.sendEmptyMessageDelayed(MSG_EXPIRED, durationSec * 1000L);
	}

	/**
	 * Drops the pending tick and the expiry.
	 */
	public void pause() {
		Log.d(TAG, "pause() ...");
		mHandler.removeCallbacksAndMessages(null);
	}

	public void stop() {
		Log.d(TAG, "stop() ...");
		mHandler.removeCallbacksAndMessages(null);
	}

	abstract public void processingMessage( Message msg );
}
