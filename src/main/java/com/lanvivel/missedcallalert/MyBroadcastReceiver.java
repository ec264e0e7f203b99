/*
 * For any action it receives, logs the action and passes the current milliseconds to
 * L.Pref.putLong under Str.prefSmsCollectCall2StartTime.
 */
package com.lanvivel.missedcallalert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver
{
    private String TAG = "MyBroadcastReceiver";

    public MyBroadcastReceiver()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action  = intent.getAction().toString();

        {
            Log.d(TAG, "onReceive(): intent action=" + action);

            long curMsec = System.currentTimeMillis();

            // 수신2 수집 시작시간 저장
            L.Pref.putLong(context, Str.prefSmsCollectCall2StartTime, curMsec);
        }
    }
}
