package com.lanvivel.missedcallalert;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.lanvivel.missedcallalert.lib.Lanvivel2PowerKeyEvent2;
import com.lanvivel.missedcallalert.lib.Lanvivel2SensorOrientation;
import com.lanvivel.missedcallalert.lib.Lanvivel2WakeLock;

import java.util.Locale;

public class MissedCallService extends Service
{
    final String        TAG   = "MissedCallService";
    final String        TAG_1 = "MissedCallService_1";
    private Context     mThis = this;

    public static boolean mRunFlag = false;
    public static boolean mUserMessageAlertModeFlag;

    private boolean               mFinishFlag = false;
    private SharedPreferences     mPrefs = null;

    private int         mAlertCount = 0;
    private int         mAlertInterval = 0;
    private int         mAlertIncreasePercent = 0;
    private int         mAlertDuration = 60;

    private boolean     mAlertDurationExpired = false;
    private boolean     mAlertStopped = false;

    private int         mRemainCount = 0;
    private int         mMissedCallCount = 0;
    private int         mMissedSmsCount = 0;
    private int         mMissedMmsCount = 0;

    private Messenger mActivity = null;
    private LanvivelNewRingtone mRingtone = null;
    private Lanvivel2WakeLock mWakeLock      = new Lanvivel2WakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    private Lanvivel2WakeLock mWakeLockAlert = new Lanvivel2WakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, TAG_1);

    private boolean mIsBound = false;

    private boolean  mWaitScreenOffFlag = false; // 起動時画面がONの場合にTRUEとなる
    private long     mWaitScreenOffStartTime = 0;

    private int     mDeterminedAction = 0;
    private boolean mPrefUnlockScreenFlag = false;
    private boolean mPrefPowerKeyFlag = false;
    private boolean mCreateDoneFlag = false;

    private KeyguardManager mKeyGuardManager = null;

    private Handler mWatcher = new Handler();

    private Lanvivel2SensorOrientation mOrientation = new Lanvivel2SensorOrientation(SensorManager.SENSOR_DELAY_UI)
    {
        @Override
        public void onChanged(boolean isAvailable, float azimuth, float pitch, float roll)
        {
            Log.d(TAG, "OrientationEventListener: , isAvailable=" + isAvailable + ", " + String.format("azimut=%f,  pitch=%f, roll=%f", azimuth, pitch, roll));

            if(!isAvailable)
            {
                // Action 0 means no alert for this phone state. The default, face-down and face-up
                // reasons make startFinishOnlyOnce show the stopped-by-settings message.
                mDeterminedAction = L.Pref.getInt(mThis, getString(R.string.pref_phonestate_default), Application.DEF_PHONESTATE_DEFAULT);
                Log.e(TAG, String.format(Locale.ENGLISH, "OrientationEventListener: default ...  mDetermindedAction=%d !!!", mDeterminedAction));
                if(mDeterminedAction == 0)
                    startFinishOnlyOnce(Application.REASON_CODE_DEFAULT);
                return;
            }

            final int threshold = 15;
            // Face down means roll within 15 degrees of ±180 with pitch near level; e.g. roll 170
            // passes because 165 < 170. Face up needs both roll and pitch inside ±15.
            if(((180-threshold < roll) || (roll < -180+threshold)) && (-threshold < pitch) && (pitch < threshold))
            {
                mDeterminedAction = L.Pref.getInt(mThis, getString(R.string.pref_phonestate_facedown), 0);
                Log.e(TAG, String.format(Locale.ENGLISH, "OrientationEventListener: front DOWN ... mDetermindedAction=%d !!!", mDeterminedAction));
                if(mDeterminedAction == 0)
                    startFinishOnlyOnce(Application.REASON_CODE_FRONT_DOWN);
            }
            else if((-threshold < roll) && (roll < threshold) && (-threshold < pitch) && (pitch < threshold))
            {
                mDeterminedAction = L.Pref.getInt(mThis, getString(R.string.pref_phonestate_faceup), 2);
                Log.e(TAG, String.format(Locale.ENGLISH, "OrientationEventListener: front UP ... mDetermindedAction=%d !!!", mDeterminedAction));
                if(mDeterminedAction == 0)
                    startFinishOnlyOnce(Application.REASON_CODE_FRONT_UP);
            }
            else
            {
                mDeterminedAction = L.Pref.getInt(mThis, getString(R.string.pref_phonestate_default), Application.DEF_PHONESTATE_DEFAULT);
                Log.e(TAG, String.format(Locale.ENGLISH, "OrientationEventListener: default ...  mDetermindedAction=%d !!!", mDeterminedAction));
                if(mDeterminedAction == 0)
                    startFinishOnlyOnce(Application.REASON_CODE_DEFAULT);
            }
        }
    };

    Lanvivel2PowerKeyEvent2 mPowerKeyEvent = new Lanvivel2PowerKeyEvent2()
    {
        @Override public void onPowerKeyEvent(boolean isPowerKeyPressed)
        {
            mWaitScreenOffFlag = false;
            Log.e(TAG, "onReceive(): mWaitScreenOffFlag sets to false");

            // While the alert activity is bound, the power key does not finish the service. The
            // finish decision is left to onUnbind. The screen-off wait is cleared either way.
            if(mIsBound)
                Log.e(TAG, "onPowerKeyEvent(): mIsBound is true, so it waits to unbind");
            else
            {
                Log.e(TAG, "onPowerKeyEvent(): PrefPowerKeyFlag is " + mPrefPowerKeyFlag + ", isPowerKeyPressed=" + isPowerKeyPressed);
                if(mPrefPowerKeyFlag && isPowerKeyPressed)
                    startFinishOnlyOnce(Application.REASON_CODE_POWERKEY_EVENT);
            }
        }
        @Override public void onUnlockScreenEvent()
        {
            boolean isSecure = mKeyGuardManager.isDeviceSecure();
            // Unlocking ends the alert only when the alert activity is not showing and the
            // keyguard is secured.
            if(mPrefUnlockScreenFlag && !MissedCallActivity.mRunFlag && isSecure)
            {
                Log.e(TAG, "onUnlockScreenEvent() ...");
                startFinishOnlyOnce(0);
            }
        }
    };

    /**
     * Message codes sent through mMessenger by the bound activity. They are handled on the thread
     * that created the service.
     */
    final static int MSG_RESIGER = 1000;
    final static int MSG_UNRESIGER = 1001;
    final static int MSG_ALERT_TIME_EXPIRED = 1010;
    final static int MSG_ALERT_STOP = 1011;
    final static int MSG_ALERT_TICK = 1012;

    private Messenger mMessenger = new Messenger(new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            case MSG_RESIGER:
                Log.d(TAG, "MSG_RESIGER received");
                mActivity = msg.replyTo;
                break;
            case MSG_UNRESIGER:
                Log.d(TAG, "MSG_UNRESIGER received");
                mActivity = null;
                break;
            case MSG_ALERT_TIME_EXPIRED:
                Log.d(TAG, "MSG_ALERT_TIME_EXPIRED received");
                mAlertDurationExpired = true;
                break;
            case MSG_ALERT_STOP:
                Log.d(TAG, "MSG_ALERT_STOP received");
                mAlertStopped = true;
                // Setting mAlertStopped makes the final teardown destroy the ringtone instead of
                // just stopping it.
                mRingtone.stop();
                mWakeLockAlert.release(mThis);
                break;
            case MSG_ALERT_TICK:
                Log.d(TAG, "MSG_ALERT_TICK received");
                // A notification sound is replayed on every tick. The MMS count picks which
                // preference set applies.
                if(mMissedMmsCount == 0)
                {
                    if(L.Pref.getInt(mThis, getString(R.string.pref_ringtonetype), -1) == RingtoneManager.TYPE_NOTIFICATION)
                        mRingtone.replay(0);
                }
                else
                {
                    if(L.Pref.getInt(mThis, getString(R.string.pref2_ringtonetype), -1) == RingtoneManager.TYPE_NOTIFICATION)
                        mRingtone.replay(0);
                }
                break;
            }
        }
    });

    private LanvivelNewTimer mMainTimer = new LanvivelNewTimer()
    {
        @Override
        public void onTimeout()
        {
            Log.e(TAG, "onTimeout(): mWaitScreenOffFlag=" + mWaitScreenOffFlag + ", mRemainCount=" + mRemainCount);

            if(mMissedMmsCount == 0)
            {
                // Outside MMS mode, if the screen was on when the event came, the alert is held
                // back. The check repeats every interval, and the service finishes once the
                // screen-off timeout has passed since the event.
                if(mWaitScreenOffFlag)
                {
                    boolean isExceedScreenOffTimeout = Application.isExceedScreenOffTimeout(mThis, mWaitScreenOffStartTime);
                    Log.e(TAG, "handleMessage(): isExceedScreenOffTimeout=" + isExceedScreenOffTimeout);
                    if(isExceedScreenOffTimeout)
                    {
                        startFinishOnlyOnce(0);
                    }
                    else
                    {
                        mMainTimer.restart(mAlertInterval*1000);
                    }
                }
                else
                {
                    mWakeLockAlert.acquire(mThis);
                    MissedCallActivity.control(mThis, mAlertDuration, mMissedCallCount, mMissedSmsCount, mMissedMmsCount, mAlertCount, mRemainCount);
                }
            }
            else
            {
                mWakeLockAlert.acquire(mThis);
                MissedCallActivity.control(mThis, mAlertDuration, mMissedCallCount, mMissedSmsCount, mMissedMmsCount, mAlertCount, mRemainCount);
            }
        }
    };
    /*---------------------------------------------------------------------------*/
    //
    //  static methods
    //
    /*---------------------------------------------------------------------------*/
    static void control(Context context, String event, long missedCall, long unreadSMS, long unreadMMS, long startTimeSMS, long startTimeMMS, String tag)
    {
        Intent intent = new Intent(context, MissedCallService.class);
        intent.putExtra(Str.event, event);
        intent.putExtra(Str.missedCall, missedCall);
        intent.putExtra(Str.unreadSMS, unreadSMS);
        intent.putExtra(Str.unreadMMS, unreadMMS);
        intent.putExtra(Str.startTimeSMS, startTimeSMS);
        intent.putExtra(Str.startTimeMMS, startTimeMMS);
        // From Android O, a background app must use startForegroundService to start a service.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            context.startForegroundService(intent);
        }
        else
        {
            context.startService(intent);
        }
        Log.d(tag, "control(): event=" + event);
    }
    /*---------------------------------------------------------------------------*/
    //
    //  private methods
    //
    /*---------------------------------------------------------------------------*/
    private int getIncreasePercent()
    {
        // The volume step grows with each finished round, since onUnbind decrements mRemainCount.
        // With count 3 and 30 percent: remain 3 gives 30, remain 2 gives 60, remain 1 gives 90. A
        // negative result is clamped to 0.
        int percent = ((mAlertCount-mRemainCount)+1)*mAlertIncreasePercent;
        percent = percent < 0 ? 0 : percent;
        return percent;
    }
    private NotificationCompat.Builder getMissedCallNotificationBuilder()
    {
        // Tapping the notification stops the alert
        Intent intent = new Intent(mThis, MissedCallService.class);
        intent.putExtra(Str.event, Str.stop);
        // FLAG_CANCEL_CURRENT replaces any earlier stop intent. Newer Android versions require the
        // mutability flag.
        PendingIntent pi = PendingIntent.getService(mThis, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_CANCEL_CURRENT);

        String[] info = Application.displayMissedCallInfo(mThis, mMissedCallCount, mMissedSmsCount, mMissedMmsCount);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mThis, C.NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentTitle(info[0])
            .setTicker(null)
            .setContentIntent(pi)
            .setContentText(info[1])
            .setOnlyAlertOnce(true)
            .setAutoCancel(true);

        return builder;
    }
    private void actionBind()
    {
        if(mMissedMmsCount == 0)
        {
            String volume = L.Pref.getString(mThis, getString(R.string.pref_alertvolumelimit), Application.DEF_MAX_VOLUME);
            String ringtone = L.Pref.getString(mThis, getString(R.string.pref_ringtone), null);
            int ringtoneType = L.Pref.getInt(mThis, getString(R.string.pref_ringtonetype), -1);
            boolean[] actions = Application.actionArray(mDeterminedAction);
            // The volume limit preference must hold a decimal integer string, or Integer.valueOf
            // throws.
            mRingtone.play(getIncreasePercent(), Integer.valueOf(volume), getMissedCallNotificationBuilder(), ringtone, ringtoneType, actions[0], actions[1], actions[2], false, 0L);
        }
        else
        {
            String volume = L.Pref.getString(mThis, getString(R.string.pref2_alertvolumelimit), Application.DEF_MAX_VOLUME);
            String ringtone = L.Pref.getString(mThis, getString(R.string.pref2_ringtone), null);
            int ringtoneType = L.Pref.getInt(mThis, getString(R.string.pref2_ringtonetype), -1);
            boolean[] actions = Application.actionArray(mDeterminedAction);
            mRingtone.play(getIncreasePercent(), Integer.valueOf(volume), getMissedCallNotificationBuilder(), ringtone, ringtoneType, actions[0], actions[1], actions[2], false, 0L);
        }
        return;
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        String className = intent.getComponent().getClassName();
        Log.d(TAG, "onBind():className=" + className);
        // Marks the service as bound so the power key defers to onUnbind.
        mIsBound = true;
        actionBind();
        return mMessenger.getBinder();
    }
    @Override
    public void onRebind(Intent intent)
    {
        Log.d(TAG, "onRebind() ...");

        mIsBound = true;
        // Each new round starts as not expired, so an early unbind ends the service.
        mAlertDurationExpired = false;
        actionBind();
        return;
    }
    @Override
    public boolean onUnbind(Intent intent)
    {
        Log.d(TAG, "onUnbind():mAlertDurationExpired=" + mAlertDurationExpired);

        mIsBound = false;
        mRingtone.stop();
        mWakeLockAlert.release(mThis);
        // A round is used up on every unbind, and the count never goes below 0.
        if(mRemainCount > 0)
            mRemainCount--;

        // Finish when no rounds are left, or when the alert was dismissed before
        // MSG_ALERT_TIME_EXPIRED arrived. Only an alert that ran its full duration schedules
        // another round after mAlertInterval.
        if(mRemainCount <= 0 || !mAlertDurationExpired)
        {
            startFinishOnlyOnce(0);
        }
        else
        {
            Log.e(TAG, "mRemainCount=" + mRemainCount);
            mMainTimer.restart(mAlertInterval*1000);
        }
        // Returning true makes the system call onRebind on the next bind, which resets
        // mAlertDurationExpired for that round.
        return true;
    }
    @Override
    public void onCreate()
    {
        super.onCreate();

        Application.createNotificationChannel(mThis);

        Log.d(TAG, "onCreate()");
        mRunFlag = true;

        // The partial wake lock is held for the whole service life and released only in
        // startFinishOnlyOnce.
        mWakeLock.acquire(mThis);

        mKeyGuardManager = (KeyguardManager)getSystemService(Service.KEYGUARD_SERVICE);
        mRingtone = new LanvivelNewRingtone(mThis, Application.ID_MISSED_CALL, this, TAG);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mThis);
        return;
    }
    private void firstCreate(long unreadMMS)
    {
        // Runs once per service instance. The MMS count of the first intent picks the pref or
        // pref2 settings for the whole life of the service. Later intents cannot switch it.
        if(mCreateDoneFlag)
            return;
        mCreateDoneFlag = true;

        if(unreadMMS == 0)
        {
            mAlertDuration = Integer.parseInt(mPrefs.getString(getString(R.string.pref_alerttime), "60"));
            // The setting is in minutes and is stored here in seconds, so "1" gives 60. The timer
            // multiplies it by 1000.
            mAlertInterval = Integer.parseInt(mPrefs.getString(getString(R.string.pref_alertinterval), "1"))*60;
            mAlertCount = Integer.parseInt(mPrefs.getString(getString(R.string.pref_alertcount), "3"));
            mAlertIncreasePercent = Integer.parseInt(mPrefs.getString(getString(R.string.pref_smartalert), "30"));

            Log.w(TAG, "onCreate():" + "alertInterval=" + mAlertInterval + "(sec)" + " alertCount=" + (mAlertCount) + " increasePercent=" + mAlertIncreasePercent);

            mDeterminedAction = L.Pref.getInt(mThis, getString(R.string.pref_phonestate_default), Application.DEF_PHONESTATE_DEFAULT);

            // Orientation decides the action only outside MMS mode. The MMS path uses the fixed
            // pref2 default.
            mOrientation.start(mThis, 2000, true);

            boolean isScreenLocked = L.Sys.isScreenLocked(mThis);
            mPowerKeyEvent.start(mThis, isScreenLocked);

            // Unlocking is always enabled. The power key is optional here but always enabled in
            // MMS mode.
            mPrefUnlockScreenFlag = true;
            mPrefPowerKeyFlag = L.Pref.getBoolean(mThis, getString(R.string.pref_powerkeyflag), false);
        }
        else
        {
            mUserMessageAlertModeFlag = true;

            mAlertDuration = Integer.parseInt(mPrefs.getString(getString(R.string.pref2_alerttime), "60"));
            mAlertInterval = Integer.parseInt(mPrefs.getString(getString(R.string.pref2_alertinterval), "1"))*60;
            mAlertCount = Integer.parseInt(mPrefs.getString(getString(R.string.pref2_alertcount), "3"));
            mAlertIncreasePercent = Integer.parseInt(mPrefs.getString(getString(R.string.pref2_smartalert), "30"));

            Log.w(TAG, "onCreate():" + "alertInterval2=" + mAlertInterval + "(sec)" + " alertCount2=" + (mAlertCount) + " increasePercent2=" + mAlertIncreasePercent);

            mDeterminedAction = L.Pref.getInt(mThis, getString(R.string.pref2_phonestate_default), Application.DEF_PHONESTATE_DEFAULT);

            boolean isScreenLocked = L.Sys.isScreenLocked(mThis);
            mPowerKeyEvent.start(mThis, isScreenLocked);

            mPrefUnlockScreenFlag = true;
            mPrefPowerKeyFlag = true;
        }

        if(Application.isDebugMode(mThis))
        {
            // Debug mode overrides both settings: 10 s interval and 20 for duration.
            mAlertInterval = 10;
            mAlertDuration = 20;
        }
        // Polls every second for as long as the service runs. A call in progress or airplane mode
        // ends the alert. startFinishOnlyOnce removes these callbacks.
        mWatcher.postDelayed(new Runnable()
        {
            @Override public void run()
            {
                if(!L.Sys.isPhoneIdle(mThis))
                {
                    Log.e(TAG, "mWatcher: phone state is not idle");
                    startFinishOnlyOnce(0);
                }
                else if(Application.isAirplaneMode(mThis))
                {
                    Log.e(TAG, "mWatcher: Airplane mode is true");
                    startFinishOnlyOnce(0);
                }
                else
                {
                    mWatcher.postDelayed(this, 1000);
                }
            }
        }, 1000);
        return;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // With START_NOT_STICKY the service is not restarted with a null intent. An intent without
        // the event extra throws at the equals checks below.
        String event = intent.getStringExtra(Str.event);
        long   missedCall = intent.getLongExtra(Str.missedCall, 0);
        long   unreadSMS  = intent.getLongExtra(Str.unreadSMS, 0);
        long   unreadMMS  = intent.getLongExtra(Str.unreadMMS, 0);

        firstCreate(unreadMMS);

        Log.e(TAG, "onStartCommand(): " + "startId=" + startId + ", event=" + event + ", missedCall=" + missedCall + ", unreadSMS=" + unreadSMS + ", unreadMMS=" + unreadMMS);

        if(missedCall + unreadSMS + unreadMMS > 0)
        {
            // Any new unread item clears the stored main status.
            L.Pref.putString(mThis, getString(R.string.pref_mainstatus), null);
        }
        if(event.equals(Str.incoming))
        {
            // An event arriving while the screen is on holds the alert until the screen goes off.
            // See onTimeout.
            mWaitScreenOffFlag = L.Sys.isScreenOn(mThis);
            mWaitScreenOffStartTime = System.currentTimeMillis();
            // Counts add up across events until the service finishes.
            mMissedCallCount += missedCall;
            restartMissedCallAlert(C.TYPE_CALL);
        }
        else if(event.equals(Str.sms))
        {
            mWaitScreenOffFlag = L.Sys.isScreenOn(mThis);
            mWaitScreenOffStartTime = System.currentTimeMillis();
            mMissedSmsCount += unreadSMS;
            restartMissedCallAlert(C.TYPE_SMS);
        }
        else if(event.equals(Str.mms))
        {
            mWaitScreenOffFlag = L.Sys.isScreenOn(mThis);
            mWaitScreenOffStartTime = System.currentTimeMillis();
            mMissedMmsCount += unreadMMS;
            restartMissedCallAlert(C.TYPE_MMS);
        }
        else if(event.equals(Str.stop))
        {
            startFinishOnlyOnce(0);
        }
        return START_NOT_STICKY;
    }
    // event: C.TYPE_CALL, C.TYPE_SMS or C.TYPE_MMS
    private void restartMissedCallAlert(int event)
    {
        // mRemainCount of 0 means no alert cycle is pending. Only then are the rounds reset and
        // the notification created. Later events just push the timer out by one interval. With
        // mAlertCount 0, every event counts as a fresh start.
        boolean isStarted = mRemainCount == 0;
        if(isStarted)
        {
            mRemainCount = mAlertCount;
            mRingtone.create(getMissedCallNotificationBuilder());
        }
        if(isStarted && event == C.TYPE_SMS)
        {
            if(L.Pref.getBoolean(mThis, getString(R.string.pref_instantxmsalertflag), true))
            {
                // 3000 ms is the instant alert. SMS defaults to instant and calls do not. MMS is
                // always instant.
                mMainTimer.restart(3000);
            }
            else
            {
                mMainTimer.restart(mAlertInterval*1000);
            }
        }
        else if(isStarted && event == C.TYPE_MMS)
        {
            mMainTimer.restart(3000);
        }
        else if(isStarted && event == C.TYPE_CALL)
        {
            if(L.Pref.getBoolean(mThis, getString(R.string.pref_instantcallalertflag), false))
            {
                mMainTimer.restart(3000);
            }
            else
            {
                mMainTimer.restart(mAlertInterval*1000);
            }
        }
        else
        {
            mMainTimer.restart(mAlertInterval*1000);
        }
        return;
    }
    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy()");
        startFinishOnlyOnce(0);
        super.onDestroy();
        return;
    }
    /**
     * Idempotent: the first caller tears everything down and later calls, including the one from
     * onDestroy, return at once. Reasons are 0, the REASON_CODE_DEFAULT, _FRONT_DOWN and _FRONT_UP
     * codes from orientation, and REASON_CODE_POWERKEY_EVENT from the power key.
     */
    private void startFinishOnlyOnce(int reason)
    {
        if(mFinishFlag)
            return;
        mFinishFlag = true;
        Log.e(TAG, "startFinishOnlyOnce() ...");

        // Stops the watcher and the event sources first, so none of them can call back during
        // teardown.
        mWatcher.removeCallbacksAndMessages(null);
        mPowerKeyEvent.stop();
        mOrientation.stop(mThis);

        // A message appears only while an alert cycle is still pending. The main status is written
        // only outside MMS mode.
        if(mRemainCount > 0)
        {
            String message = getString(R.string.toast_missed_call_message_alert_released);
            switch(reason)
            {
            case Application.REASON_CODE_DEFAULT:
            case Application.REASON_CODE_FRONT_DOWN:
            case Application.REASON_CODE_FRONT_UP:
                message = getString(R.string.pref_phonestate_stopped_bysettings);
                if(mMissedMmsCount == 0)
                    Application.writeMainStatus(mThis, getString(R.string.status_no_action_by_settings), getString(R.string.pref_phonestate_action_title));
                break;
            case Application.REASON_CODE_POWERKEY_EVENT:
                if(mMissedMmsCount == 0)
                    Application.writeMainStatus(mThis, getString(R.string.status_no_action_by_function), getString(R.string.pref_powerkeyflag_title));
                break;
            default: break;
            }
            // A banner click swallows one toast and consumes the flag.
            if(Application.mSelfBannerClicked)
            {
                Application.mSelfBannerClicked = false;
            }
            else if(reason == 0 || (reason != 0 && !MainActivity.mResumeFlag))
            {
                L.Toast.show(mThis, message, Toast.LENGTH_SHORT, Gravity.CENTER);
            }
        }
        mMainTimer.stop();

        // After MSG_ALERT_STOP the ringtone is destroyed. Otherwise it is only stopped.
        if(mAlertStopped)
        {
            mRingtone.destroy();
        }
        else
        {
            mRingtone.stop();
        }

        mWakeLockAlert.release(mThis);
        mWakeLock.release(mThis);

        stopSelf();
        // The static flags are cleared last, after stopSelf. Other classes read them to tell
        // whether an alert is running.
        mRunFlag = false;

        mUserMessageAlertModeFlag = false;
        return;
    }
} // end of class
