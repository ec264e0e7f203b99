/*
 * control routes each target and event pair: notification events reach MissedCallService only
 * after Application's run-flag checks, while the alarm and start targets go to start. start
 * launches this service only when pref_serviceflag is on, then schedules TelephonyJobService. Once
 * launched, onCreate registers the notification channel before onStartCommand builds the ongoing
 * notification and calls startForeground, which Android requires soon after startForegroundService
 * on API 26 and above.
 */
package com.lanvivel.missedcallalert;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

/**
 * Dispatches the events of the monitors to the alert services, and keeps the app running as a
 * foreground service with an ongoing notification while pref_serviceflag is on.
 */
public class RobotService extends Service
{
    static final String TAG = "RobotService";
    private Context mThis = this;

    /*---------------------------------------------------------------------------*/
    //
    //  static methods
    //
    /*---------------------------------------------------------------------------*/
    // isUIThread is true only from the main screen's buttons; checkRunFlag then writes the status.
    static void control(Context context, String target, String event, String extra, boolean isUIThread)
    {
        Log.d(TAG, "control(): target=" + target + ", event=" + event + ", extra=" + extra);

        // Targets and events are compared with equals on the passed value, so a null target
        // throws. A null event is harmless only in branches that never read it, such as
        // SmartManagerService.
        if(target.equals(Str.NotifiactionScreenService))
        {
            if(event.equals(Str.incoming))
            {
                // The counts follow missedCallService's parameter order, with 1 in the slot for
                // the event: an incoming call gives missedCall=1, unreadSMS=0 and unreadMMS=0.
                if(Application.checkRunFlag(context, false, isUIThread))
                    MissedCallService.control(context, Str.incoming, 1, 0, 0, 0, 0, TAG);
            }
            else if(event.equals(Str.sms))
            {
                if(Application.checkRunFlag(context, true, isUIThread))
                    MissedCallService.control(context, Str.sms, 0, 1, 0, 0, 0, TAG);
            }
            else if(event.equals(Str.stop))
            {
                // Unlike incoming and sms, stop skips the run-flag check and goes through
                // missedCallService, so the mRunFlag guard applies.
                missedCallService(context, Str.stop, 0, 0, 0, 0, 0, TAG);
            }
        }
        else if(target.equals(Str.NotifiactionScreenService2))
        {
            // MMS is checked by checkRunFlag2 with the tag; isUIThread plays no part here.
            if(event.equals(Str.mms) && Application.checkRunFlag2(context, TAG))
                MissedCallService.control(context, Str.mms, 0, 0, 1, 0, 0, TAG);
        }
        else if(target.equals(Str.SmartManagerService))
        {
            // The time is stored before start, so it is recorded even when start returns early
            // because the preference is off.
            L.Pref.putLong(context, Str.smartServiceLastTime, System.currentTimeMillis());
            SmartManagerActivity.checkAndStart(context);
            start(context, target);
        }
        else if(target.equals(Str.RobotStart))
        {
            start(context, target);
        }
        else if(target.equals(Str.RobotStop))
        {
            // Stopping ignores pref_serviceflag, so RobotStop works whether or not the preference
            // is on.
            context.stopService(new Intent(context, RobotService.class));
        }
        else if(target.equals(Str.MissedMonitorService))
        {
            MissedMonitorService.control(context, event);
        }
    }

    static void missedCallService(Context context, String event, long missedCall, long unreadSMS, long unreadMMS, long startTimeSMS, long startTimeMMS, String tag)
    {
        // A stop goes only to a running alert, so no foreground service is started just to stop.
        if(event.equals(Str.stop) && !MissedCallService.mRunFlag)
            return;
        MissedCallService.control(context, event, missedCall, unreadSMS, unreadMMS, startTimeSMS, startTimeMMS, tag);
    }

    private static void start(Context context, String event)
    {
        // When the preference is off or unset (default false), neither the service nor the job is
        // started.
        if(!L.Pref.getBoolean(context, context.getString(R.string.pref_serviceflag), false))
            return;

        Intent intent = new Intent(context, RobotService.class);
        // onStartCommand only logs this extra.
        intent.putExtra(Str.event, event);
        // From API 26, startForegroundService obliges the service to call startForeground, which
        // onStartCommand does.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }
        // Nothing else schedules the 15-minute job.
        TelephonyJobService.checkAndStart(context);
    }
    /*---------------------------------------------------------------------------*/
    //
    //  override methods
    //
    /*---------------------------------------------------------------------------*/
    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "onCreate()");
        // On API 26 and above, the channel must exist before onStartCommand posts a notification
        // on it.
        Application.createNotificationChannel(mThis);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // intent is read without a null check; START_NOT_STICKY means the system does not restart
        // the service with a null intent.
        Log.d(TAG, "onStartCommand(): startId=" + startId + ", event=" + intent.getStringExtra(Str.event));

        // Tapping the notification opens the main screen.
        Intent mainIntent = new Intent(mThis, MainActivity.class);
        // Request code 0 with the same Intent makes repeated starts reuse one PendingIntent;
        // FLAG_IMMUTABLE is required from API 31.
        PendingIntent pi = PendingIntent.getActivity(mThis, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);

        Notification notification = new NotificationCompat.Builder(mThis, C.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notification_service_ticker))
            .setContentIntent(pi)
            .setOngoing(true)
            .build();
        // Every onStartCommand calls startForeground with the same id, which updates the one
        // notification instead of adding another.
        startForeground(C.NOTIFICATION_ID_ROBOT_SERVICE, notification);

        // Not restarted with a null intent: TelephonyJobService and NotificationMonitorService start
        // it again.
        return START_NOT_STICKY;
    }
}
