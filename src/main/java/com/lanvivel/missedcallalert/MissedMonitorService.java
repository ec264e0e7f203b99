/*
 * Foreground service that creates the overlay view on an incoming command and removes it when
 * finished. control starts it with a command extra, and onStartCommand first posts the foreground
 * notification. A command matching Str.incoming (ignoring case) then creates the view, and any
 * other command destroys it and stops the service. mTopViewState only moves forward from NONE to
 * STARTED to STOPPED, so each step runs at most once per instance. A watchdog started in onCreate
 * polls L.Sys.isPhoneRinging and finishes once it returns false, while onDestroy finishes as well
 * and releases the partial wake lock.
 */
package com.lanvivel.missedcallalert;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lanvivel.missedcallalert.lib.Lanvivel2WakeLock;

// 부재중전화 알림 서비스
public class MissedMonitorService extends Service
{
    static final String TAG = "MissedMonitorService";

    private Context mThis;
    private MissedCallTopView mTopView;
    private Lanvivel2WakeLock mWakeLock;
    private Handler mWatchDog;

    /**
     * The values are ordered so that the >= checks below let a later state block any earlier
     * transition.
     */
    final int TOPVIEW_NONE = 0;
    final int TOPVIEW_STARTED = 1;
    final int TOPVIEW_STOPPED = 2;
    /**
     * Held per instance, so a fresh instance created after stopSelf starts again at TOPVIEW_NONE.
     */
    private int mTopViewState = TOPVIEW_NONE;

    /**
     * new Handler() with no Looper binds to the constructing thread's looper, so the watchdog
     * runnable runs on the thread that created the service.
     */
    public MissedMonitorService()
    {
        mThis = this;
        mWakeLock = new Lanvivel2WakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        mTopView = new MissedCallTopView();
        mWatchDog = new Handler();
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        return null;
    }

    /**
     * On API 26 and up, startForegroundService requires the service to call startForeground
     * shortly afterwards, which onStartCommand does on every command.
     */
    static void control(Context context, String command)
    {
        Intent intent = new Intent(context, MissedMonitorService.class);
        intent.putExtra(Str.command, command);

        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }

        Log.e(TAG, "control(): command=" + command);

    }

    // 명령에 따라 상단뷰 생성 또는 종료
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With START_NOT_STICKY the system does not restart the service with a null intent after
        // killing it, so the intent reaching here comes from a start call.
        String command = intent.getStringExtra(Str.command);
        Log.d(TAG, "onStartCommand(): command=" + command);

        // A service started with startForegroundService must call startForeground.
        Application.createNotificationChannel(mThis);
        startForeground(C.NOTIFICATION_ID_SCREEN_EVENT_SERVICE, new NotificationCompat.Builder(mThis, C.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .build());

        // Every command other than Str.incoming, unknown ones included, takes the finish path.
        if( command.equalsIgnoreCase(Str.incoming) )
        {
            startOnlyOnce();
        }
        else
        {
            startFinishOnlyOnce();
        }
        return START_NOT_STICKY;
    }

    private void startOnlyOnce()
    {
        Log.d(TAG, "startOnlyOnce(): mTopViewState=" + mTopViewState);

        // Once STARTED or STOPPED, an incoming command is ignored, so the view is not recreated
        // after finishing within this instance.
        if( mTopViewState >= TOPVIEW_STARTED )
        {
            return;
        }
        mTopViewState = TOPVIEW_STARTED;

        // Top view 생성
        mTopView.createTopView(mThis);
    }

    private void startFinishOnlyOnce()
    {
        Log.d(TAG, "startFinishOnlyOnce(): mTopViewState=" + mTopViewState);

        // The watchdog, a stop command and onDestroy can all reach here, and only the first call
        // does the work.
        if( mTopViewState >= TOPVIEW_STOPPED )
        {
            return;
        }
        // stopSelf below leads to onDestroy, which calls this method again; the state check makes
        // that second call return.
        mTopViewState = TOPVIEW_STOPPED;

        // Top viwe 삭제
        mTopView.destroyTopView(mThis);

        // service 종료
        stopSelf();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.e(TAG, "onCreate() ...");

        // Held for the whole life of the service and released in onDestroy.
        mWakeLock.acquire(mThis);

        // watch dog 시작
        mWatchDog.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The first check runs 2000 ms after onCreate and repeats every 2000 ms while the
                // result is true; if it turns false at the third check, finishing happens about 6
                // s after creation.
                if( ! L.Sys.isPhoneRinging(mThis) )
                {
                    Log.d(TAG, "mWatchDog: isPhoneRinging is false");
                    startFinishOnlyOnce();
                }
                else
                {
                    mWatchDog.postDelayed(this, 2000);
                }
            }
        // end Runnable
        }, 2000);
    }

    @Override
    public void onDestroy()
    {
        Log.e(TAG, "onDestroy() ...");
        // Removes the view and receiver even when the service is destroyed before any stop command
        // arrives.
        startFinishOnlyOnce();

        // After the release, the handler purge below drops any pending watchdog run so it cannot
        // fire on a destroyed service.
        mWakeLock.release(mThis);

        // watch dog handler 삭제
        mWatchDog.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

}
