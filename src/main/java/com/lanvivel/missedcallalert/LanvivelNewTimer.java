package com.lanvivel.missedcallalert;

import android.os.Handler;
import android.os.Looper;

/**
 * One-shot timer on the main looper. restart drops a pending timeout before it sets the new one.
 */
public abstract class LanvivelNewTimer
{
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mTimeout = new Runnable()
    {
        @Override
        public void run()
        {
            onTimeout();
        }
    };

    public abstract void onTimeout();

    public void restart(long ms)
    {
        mHandler.removeCallbacks(mTimeout);
        mHandler.postDelayed(mTimeout, ms);
    }

    public void stop()
    {
        mHandler.removeCallbacks(mTimeout);
    }
}
