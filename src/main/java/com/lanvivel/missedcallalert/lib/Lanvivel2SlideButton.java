package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Drags a button sideways, by translation from its laid-out place, within [minX, maxX]. Released
 * at either end the slide is done; released between them the button goes back.
 */
public class Lanvivel2SlideButton {
	final String TAG = "Lanvivel2SlideButton";
	private Button mButton;
	private int mMinX;
	private int mMaxX;
	private float mDownX = 0;

	public Lanvivel2SlideButton( Context context, Button button, int minX, int maxX ) {
		mButton = button;
		mMinX = minX;
		mMaxX = maxX;
	}

	/**
	 * Returns -1 when released at minX, 1 at maxX, else 0.
	 */
	public int onTouchEvent( MotionEvent event ) {
		switch( event.getActionMasked() ) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getRawX() - mButton.getTranslationX();
			break;
		case MotionEvent.ACTION_MOVE:
			mButton.setTranslationX(Math.max(mMinX, Math.min(mMaxX, event.getRawX() - mDownX)));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float x = mButton.getTranslationX();
			Log.d(TAG, "onTouchEvent(): released at " + x);
			if( x <= mMinX ) {
				return -1;
			}
			if( x >= mMaxX ) {
				return 1;
			}
			mButton.setTranslationX(0);
			break;
		}
		return 0;
	}
}
