/*
 * Shows a full-screen, screen-waking alert for the missed call, SMS and MMS counts that control()
 * packs into the launch Intent. onCreate binds to MissedCallService, registers over a Messenger
 * and starts a timer whose ticks are forwarded to the service. Closing happens in two stages:
 * prepareFinish stops the alert and swaps to a panel with log buttons, then startFinishOnlyOnce,
 * guarded by mFinishFlag, stops the timer, unbinds and finishes. Buttons, keys, the slide control,
 * lifecycle callbacks, a one-minute inactivity timeout and a two-second pause watchdog all choose
 * between these stages by reading mStopClickCount.
 */
package com.lanvivel.missedcallalert;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Telephony;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvivel.missedcallalert.lib.Lanvivel2SlideButton;
import com.lanvivel.missedcallalert.lib.Lanvivel2Timer2;

import java.util.Locale;

public class MissedCallActivity extends AppCompatActivity {
    final String TAG = "MissedCallActivity";

    private Context mContext = this;
    private AppCompatActivity mActivity = this;
    private TextView mTextViewMessage = null;
    private Button mButtonCallLog = null;
    private Button mButtonOk = null;
    private Button mButtonXmsLog = null;
    /**
     * True when the system reports a default SMS package with a non-empty name;
     * showUnlockScreenMsg reveals the message-log button only in that case.
     */
    private boolean mDefaultSmsPackageFlag = false;
    private boolean mIsBound = false;

    private Messenger mService = null;
    /**
     * 0 until prepareFinish runs, then 1. OK, back and screen-off do the first stage at 0 and
     * finish at 1, and the inactivity timeout is armed only at 1.
     */
    private int mStopClickCount = 0;

    private MyAdView mMyAdView = null;
    /**
     * Set when the ad opens and cleared in onResume; the onPause watchdog reads it to keep the
     * screen instead of finishing.
     */
    private boolean mAdClicked = false;

    private LinearLayout mLinearLayoutToast = null;
    /**
     * Holds at most one delayed log-opening task posted while the screen is locked;
     * startFinishOnlyOnce reposts it with no delay so a pending open is not lost.
     */
    private Handler mInQueue = new Handler();
    private Runnable mRunnable = null;

    private AnimationDrawable mAnimationDrawable = null;


    private Lanvivel2Timer2 mTimer = new Lanvivel2Timer2() {
        @Override
        public void processingMessage(Message msg) {
            // Non-negative msg.what values are periodic ticks. For ticks 0, 5, 10 and so on,
            // MSG_ALERT_TICK goes to the service. Negative values end the screen, and only -1
            // first reports MSG_ALERT_TIME_EXPIRED.
            if (msg.what >= 0) { // Periodical time event.
                // For example, ticks 0, 5 and 10 each send MSG_ALERT_TICK, while ticks 1 to 4 send
                // nothing.
                if (msg.what % 5 == 0) {
                    sendMsgToMainService(Application.MSG_ALERT_TICK);
                }

                // A stored height of 0 means the ad area has not been measured yet; onCreate
                // applies any stored positive value as the area's minimum height on later
                // launches.
                int viewHeight = L.Pref.getInt(mActivity, Str.prefAdViewHeight, 0);
                if (viewHeight == 0) {  // It Needs to set viewHeight.
                    LinearLayout linearLayoutAdView = findViewById(R.id.missedCallLinearLayoutAdView);
                    int newViewHeight = linearLayoutAdView.getHeight();
                    // Since viewHeight is 0 here, only a positive measured height is stored; a
                    // height of 0 leaves the preference unset and the next tick measures again.
                    if (newViewHeight > viewHeight) {
                        L.Pref.putInt(mActivity, Str.prefAdViewHeight, newViewHeight);
                    }
                }
            } else {
                if (msg.what == -1) {
                    sendMsgToMainService(Application.MSG_ALERT_TIME_EXPIRED);
                    startFinishOnlyOnce();
                } else if (msg.what == -2) {
                    startFinishOnlyOnce();
                } else {
                    startFinishOnlyOnce();
                }
            }
        }
    };

    private boolean mFinishFlag = false;

    private int mMissedCallCount = 0;
    private int mMissedSmsCount = 0;
    private int mMissedMmsCount = 0;

    private boolean mClickViewLog = false;

    private Lanvivel2SlideButton mSlideButton = null;
    private FrameLayout mFrameLayoutSlide = null;

    /**
     * Carries the two-second check that onPause posts; onResume cancels it, so a pause that
     * resumes within two seconds does not close the screen.
     */
    private Handler mWatchDogOnPause = new Handler();
    /**
     * Static and public, true from onCreate until startFinishOnlyOnce, so other classes can read
     * whether this screen is running.
     */
    public static boolean mRunFlag = false;

    /**
     * Passed as replyTo in MSG_REGISTER; its handler only calls the default handling, so replies
     * from the service have no effect here.
     */
    private Messenger mMessenger = new Messenger(new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    });

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name,
                                       IBinder boundService) {
            Log.e(TAG, "Connected to " + name);
            mService = new Messenger(boundService);
            // Registers this screen with the service through MSG_REGISTER. Replies arrive on
            // mMessenger, whose handler ignores them.
            Message msg = Message.obtain(null,
                    Application.MSG_REGISTER);
            msg.replyTo = mMessenger;
            try {
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }

        // Losing the service ends the screen, because ticks and stop messages would have nowhere
        // to go.
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "Disconnected from " + name);
            mService = null;
            startFinishOnlyOnce();
        }
    };

    /**
     * Drops the message when no connection exists, for example ticks that arrive before
     * onServiceConnected. A RemoteException is printed and not rethrown.
     */
    private void sendMsgToMainService(int msg) {
        if (mService != null) {
            Message toService = Message.obtain(null, msg);
            try {
                mService.send(toService);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the explicit Intent whose extras onCreate reads back, each defaulting to 0.
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity.
     */
    static void control(Context context, int alertDuration, int missedCallCount,
                        int missedSmsCount, int missedMmsCount, int alertCount, int remainCount) {
        Intent intent = new Intent();
        intent.putExtra(Str.alertDuration, alertDuration);
        intent.putExtra(Str.missedCallCount, missedCallCount);
        intent.putExtra(Str.missedSmsCount, missedSmsCount);
        intent.putExtra(Str.missedMmsCount, missedMmsCount);
        intent.putExtra(Str.alertCount, alertCount);
        intent.putExtra(Str.remainCount, remainCount);
        intent.setClass(context, MissedCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() ...");

        mRunFlag = true;

        // These flags light the display, keep it on and let the alert appear over the lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_missed_call);

        // Check the default picture file.
        L.checkAndMovePictures(mContext);

        mLinearLayoutToast = findViewById(R.id.missedCallLinearLayoutToast);
        mLinearLayoutToast.setVisibility(View.INVISIBLE);

        mMyAdView = new MyAdView(mActivity) {
            @Override
            public void onMyAdOpended() {
                mAdClicked = true;
                prepareFinish();
            }
        };
        mMyAdView.create();

        int viewHeight = L.Pref.getInt(mActivity, Str.prefAdViewHeight, 0);
        if (viewHeight > 0) {  // ViewHeight has been set.
            LinearLayout linearLayout = findViewById(R.id.missedCallLinearLayoutAdView);
            linearLayout.setMinimumHeight(viewHeight);
        }

        FrameLayout frameLayoutPicture = findViewById(R.id.missedCallFrameLayoutPicture);
        L.Util.adjustFrameLayoutToDefaultDisplay(mActivity, frameLayoutPicture,
                6.0f, 4.0f, 0);

        // The slide control gets bounds of -50 and 50 dp converted to pixels; any nonzero result
        // from its onTouchEvent starts the first closing stage.
        mSlideButton = new Lanvivel2SlideButton(mContext,
                findViewById(R.id.missedCallButtonSlideOk),
                (int) L.Util.dp2px(mContext, -50),
                (int) L.Util.dp2px(mContext, 50));
        mFrameLayoutSlide = findViewById(R.id.missedCallFrameLayoutSlide);
        mFrameLayoutSlide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touches are ignored once finishing has begun; returning true keeps the rest of
                // the gesture coming to this listener.
                if (!mFinishFlag) {
                    if (mSlideButton.onTouchEvent(motionEvent) != 0) {
                        prepareFinish();
                    }
                }
                return true; // without return, we cannot get the next motion event.
            }
        });

        ImageView viewSlideArrow = findViewById(R.id.missedCallViewSlideArrow);
        mAnimationDrawable = (AnimationDrawable) viewSlideArrow.getBackground();

        mTextViewMessage = findViewById(R.id.missedCallTextViewMessage);

        mButtonXmsLog = findViewById(R.id.missedCallButtonXmsLog);
        mButtonXmsLog.setVisibility(View.INVISIBLE);
        mButtonXmsLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks that a log is being opened, so the onPause watchdog shows the log buttons
                // instead of finishing when another screen covers this one.
                mClickViewLog = true;
                // While locked, the first tap shows the toast panel and opens the box after 3
                // seconds. A second tap in that window cancels the delay and opens at once.
                // removeCallbacksAndMessages(null) clears every task on mInQueue, and only this
                // runnable is posted there.
                if (L.Sys.isScreenLocked(mContext)) {
                    if (mRunnable == null) {
                        mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                openXmsBox();
                                mRunnable = null;
                            }
                        };
                        mLinearLayoutToast.setVisibility(View.VISIBLE);
                        mInQueue.postDelayed(mRunnable, 3*1000);
                    } else {
                        mInQueue.removeCallbacksAndMessages(null);
                        mRunnable = null;
                        openXmsBox();
                    }
                } else {
                    openXmsBox();

                }
            } // [method] onClick.
        });

        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(mActivity);
        if (defaultSmsPackageName != null && !defaultSmsPackageName.equalsIgnoreCase("")) {
            mDefaultSmsPackageFlag = true;
        }

        mButtonCallLog = findViewById(R.id.missedCallButtonCallLog);
        mButtonCallLog.setVisibility(View.INVISIBLE);
        mButtonCallLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mClickViewLog = true;

                // The dialer package is looked up on each tap and captured by the delayed
                // runnable, so the delayed open uses the same value.
                String defaultDialerPackageName = L.Dialer.getDefaultDialerPackageName(mContext,
                        getString(R.string.pref_sktflag));
                // Same locked-screen delay scheme as the message-log button, sharing mRunnable, so
                // a pending task from either button blocks a new delay and the second tap runs its
                // own action.
                if (L.Sys.isScreenLocked(mContext)) {  // Locked then ...
                    if (mRunnable == null) {
                        mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                L.Util.openCallLog(mContext, defaultDialerPackageName);
                                mRunnable = null;
                            }
                        };
                        mLinearLayoutToast.setVisibility(View.VISIBLE);
                        mInQueue.postDelayed(mRunnable, 3*1000);
                    } else {
                        mInQueue.removeCallbacksAndMessages(null);
                        mRunnable = null;
                        L.Util.openCallLog(mContext, defaultDialerPackageName);
                    }
                } else {
                    L.Util.openCallLog(mContext, defaultDialerPackageName);
                }
            } // [method] onClick.
        });

        mButtonOk = findViewById(R.id.missedCallButtonOk);
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first press only stops the alert and shows the log panel; a press after that
                // closes the screen.
                if (mStopClickCount == 0) {
                    prepareFinish();
                } else {
                    startFinishOnlyOnce();
                }
            }
        });

        Intent intent = getIntent();
        mMissedCallCount = intent.getIntExtra(Str.missedCallCount, 0);
        mMissedSmsCount = intent.getIntExtra(Str.missedSmsCount, 0);
        mMissedMmsCount = intent.getIntExtra(Str.missedMmsCount, 0);
        int alertDuration = intent.getIntExtra(Str.alertDuration, 0);
        int alertCount = intent.getIntExtra(Str.alertCount, 0);
        int remainCount = intent.getIntExtra(Str.remainCount, 0);

        // Index 0 of the result is used as the title and index 1 as the body text.
        String strMessages[] = Application.displayMissedCallInfo(mContext, mMissedCallCount, mMissedSmsCount, mMissedMmsCount);

        // The title shows the current alert number. With alertCount 5 and remainCount 5 it reads
        // 1/5; with remainCount 3 it reads 3/5. An alertCount of 100 or more shows the number with
        // the infinite-count label instead of a total.
        if (alertCount < 100) {
            setTitle(String.format(Locale.ENGLISH, "%s %d/%d", strMessages[0],
                    (alertCount - remainCount + 1), alertCount));
        } else {
            setTitle(String.format(Locale.ENGLISH, "%s %d (%s)", strMessages[0],
                    (alertCount - remainCount + 1), getString(R.string.screen_alert_count_infinite)));
        }

        mTextViewMessage.setText(strMessages[1]);

        // The MMS picture type is chosen whenever the MMS count is nonzero; otherwise TYPE_NONE is
        // passed.
        Application.setImageView(mActivity, R.id.missedCallImageViewPicture,
                mMissedMmsCount == 0 ?
                        C.TYPE_NONE
                : C.TYPE_MMS);

        updateHelpOnScreen();

        ImageView callView = findViewById(R.id.missedCallImageViewCall);
        if (mMissedCallCount == 0) {
            callView.setVisibility(View.GONE);
        }

        ImageView xmsView = findViewById(R.id.missedCallImageViewXms);
        if (mMissedSmsCount + mMissedMmsCount == 0) {
            xmsView.setVisibility(View.GONE);
        }

        // For MMS alerts the icon and package name come from static fields of
        // NotificationScreenService2, used only when they are set.
        if (mMissedMmsCount > 0 && NotificationScreenService2.mIcon != null) {
            xmsView.setImageIcon(NotificationScreenService2.mIcon);
        }

        TextView textViewPackageName = findViewById(R.id.missedCallTextViewPackageName);
        if (mMissedMmsCount == 0) {
            textViewPackageName.setVisibility(View.GONE);
        } else {
            if (NotificationScreenService2.mPackageName != null
                    && !NotificationScreenService2.mPackageName.equalsIgnoreCase("")) {
                textViewPackageName.setText(NotificationScreenService2.mPackageName);
            }
        }

        // Passing 0 as the flags omits BIND_AUTO_CREATE, so the service is not created by this
        // call. The timer starts only when binding succeeds; otherwise the screen closes at once.
        Intent service = new Intent(mContext, MissedCallService.class);
        mIsBound = bindService(service, mServiceConnection, 0);

        if (mIsBound) {
            mTimer.start(1000, alertDuration, true);
        } else {
            Log.e(TAG, "onCreate():bindService=" + mIsBound);
            startFinishOnlyOnce();
        }
    }

    /**
     * Without MMS the generic message box opens. With MMS the stored notification PendingIntent is
     * sent if present; a cancelled intent is printed and nothing else opens.
     */
    private void openXmsBox() {
        if (mMissedMmsCount == 0) {
            L.Util.openXmsBox(mContext);
        } else {
            if (NotificationScreenService2.mPendingIntent != null) {
                try {
                    NotificationScreenService2.mPendingIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * First stage of closing. It moves mStopClickCount from 0 to 1, tells the service
     * MSG_ALERT_STOP, pauses the timer and swaps the first panel for the one with the log buttons.
     * Later calls do nothing. The next OK or back press then finishes instead.
     */
    private void prepareFinish() {
        LinearLayout linearLayoutParent1 = null;
        LinearLayout linearLayoutParent2 = null;

        if (mStopClickCount == 0) {
            mStopClickCount++;
            sendMsgToMainService(Application.MSG_ALERT_STOP);
            mTimer.pause();

            mButtonOk.setText(R.string.dw_btn_close);

            // With MMS the message-log button is always shown; otherwise each log button appears
            // only when its count is nonzero.
            if (mMissedMmsCount == 0) {
                if (mMissedCallCount > 0) {
                    mButtonCallLog.setVisibility(View.VISIBLE);
                }
                if (mMissedSmsCount > 0) {
                    mButtonXmsLog.setVisibility(View.VISIBLE);
                }
            } else {
                mButtonXmsLog.setVisibility(View.VISIBLE);
            }

            // Parent1 is hidden and Parent2 shown; Parent1 stays in the layout, because INVISIBLE
            // keeps its space.
            linearLayoutParent1 = findViewById(R.id.missedCallLinearLayoutParent1);
            linearLayoutParent2 = findViewById(R.id.missedCallLinearLayoutParent2);

            linearLayoutParent1.setVisibility(View.INVISIBLE);
            linearLayoutParent2.setVisibility(View.VISIBLE);

            // Arms the one-minute inactivity timeout now that mStopClickCount is 1, and switches
            // the help text to its second-stage form.
            restartUserInteractionAction();
            updateHelpOnScreen();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "keyCode=" + keyCode + " event=" + event);
        // Volume down runs prepareFinish, which does nothing after the first stage, then falls
        // through to super so the key keeps its normal effect. Back is consumed and follows the
        // same two-stage rule as OK.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                prepareFinish();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mStopClickCount == 0) {
                    prepareFinish();
                } else {
                    startFinishOnlyOnce();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() ...............................................");

        // Returning within two seconds cancels the pending close check, and the flags are cleared
        // so that only a later ad or log action sets them again.
        mWatchDogOnPause.removeCallbacksAndMessages(null);

        mClickViewLog = false;
        mAdClicked = false;
        mMyAdView.resume();

        restartUserInteractionAction();

        mAnimationDrawable.start();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause() .................................................");

        mLinearLayoutToast.setVisibility(View.INVISIBLE);

        mMyAdView.pause();

        // A finishing activity tears down now. With the screen off, the two-stage rule applies.
        // Otherwise a two-second check decides: if an ad or log was opened, the log buttons are
        // shown; if not, the screen closes.
        if (isFinishing()) {
            startFinishOnlyOnce();
        } else if (!L.Sys.isScreenOn(mContext)) {
            if (mStopClickCount == 0) {
                prepareFinish();
            } else {
                startFinishOnlyOnce();
            }
        } else {
            mWatchDogOnPause.postDelayed(new Runnable() {
                public void run() {
                    if (mAdClicked || mClickViewLog) {
                        showUnlockScreenMsg();
                    } else {
                        startFinishOnlyOnce();
                    }
                }
            }, 2000);   // 2 seconds
        }

        // The inactivity timeout is suspended while paused; onResume re-arms it.
        stopUserInteractionAction();
        mAnimationDrawable.stop();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Covers destruction paths that skipped onPause's finish, and does nothing if the teardown
        // already ran.
        startFinishOnlyOnce();
        super.onDestroy();
    }

    /**
     * mFinishFlag makes repeated calls from the timer, keys, service disconnect, watchdog and
     * lifecycle callbacks do nothing after the first.
     */
    private void startFinishOnlyOnce() {
        if (mFinishFlag) {
            return;
        }
        mFinishFlag = true;

        Log.e(TAG, "startFinishOnlyOnce() ...");

        // Finish the runnable in the queue if possible.
        if (mRunnable != null) {
            // Runs a pending delayed log open immediately rather than dropping it when the screen
            // closes.
            mInQueue.removeCallbacksAndMessages(null);
            mInQueue.postDelayed(mRunnable, 0);
            mRunnable = null;
        }

        mRunFlag = false;

        mTimer.stop();
        mMyAdView.destroy();

        // Unbinds only when the bind succeeded, and clears mIsBound so it is never done twice.
        if (mIsBound) {
            Log.e(TAG, "startFinishOnlyOnce(): unbind service");
            unbindService(mServiceConnection);
            mIsBound = false;
        }

        finish();
    }

    /**
     * Reached only from the onPause watchdog after an ad or log was opened. For alerts without MMS
     * it shows the call-log button regardless of the count, and the message-log button only when a
     * default SMS app exists.
     */
    private void showUnlockScreenMsg() {
        if (mMissedMmsCount == 0) {
            mButtonCallLog.setVisibility(View.VISIBLE);
            if (mDefaultSmsPackageFlag) {
                mButtonXmsLog.setVisibility(View.VISIBLE);
            }
        }
    }

    //******************************************************************************************
    // User interation time-out: 1 minute.
    //******************************************************************************************
    final int USER_INTERATION_TIMEOUT = 60*1000;

    /**
     * Posts userInterationRunnable, which ends the screen after one minute without interaction.
     */
    Handler userInterationHandler = new Handler();

    Runnable userInterationRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "userInterationRunnable() ......................................");
            startFinishOnlyOnce();
        }
    };

    /**
     * Each touch or key restarts the one-minute countdown, which is active only after the first
     * closing stage.
     */
    @Override
    public void onUserInteraction() {
        Log.e(TAG, "onUserInteration() ................................................");
        restartUserInteractionAction();
    }

    /**
     * Before the first stage the alert timer bounds the screen's life, so the countdown is not
     * armed; after it, removing before posting keeps a single pending timeout.
     */
    private void restartUserInteractionAction() {
        Log.e(TAG, "restartUserInteractionAction() ....................................");
        if (mStopClickCount > 0) {
            userInterationHandler.removeCallbacks(userInterationRunnable);
            userInterationHandler.postDelayed(userInterationRunnable, USER_INTERATION_TIMEOUT);
        }
    }

    /**
     * Only removes the countdown; onResume re-arms it through restartUserInteractionAction.
     */
    private void stopUserInteractionAction() {
        Log.e(TAG, "stopUserInteractionAction() ....................................");
        if (mStopClickCount > 0) {
            userInterationHandler.removeCallbacks(userInterationRunnable);
        }
    }

    //******************************************************************************************
    // Change the help text on screen according to situations.
    //******************************************************************************************
    private void updateHelpOnScreen() {
        // Before the first stage: silent ringer mode shows the silent-mode hint; otherwise the
        // sensor hint is shown only when a sensor is available and the face-down preference is 0,
        // and the view is hidden for MMS alerts. After the first stage the same sensor rule
        // applies, with the text cleared for MMS.
        AudioManager audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        int pref_phonestate_facedown = L.Pref.getInt(mContext, getString(R.string.pref_phonestate_facedown), 0);
        boolean sensorAvailableFlag = L.Pref.getBoolean(mContext, Str.sensorAvailableFlag, false);
        TextView textViewHelp = findViewById(R.id.missedCallTextViewHelp);
        String strHelp = "";

        if (mStopClickCount == 0) {
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                strHelp = getString(R.string.help_ringer_mode_silent);
            } else {  // not silent ringer mode.
                if (sensorAvailableFlag && pref_phonestate_facedown == 0) {
                    strHelp = getString(R.string.help_missed_call_screen);
                    if (mMissedMmsCount > 0)
                        textViewHelp.setVisibility(View.GONE);
                } else {
                    textViewHelp.setVisibility(View.GONE);
                }
            } // else
        }  else {  // mStopClickCount > 0
            if (sensorAvailableFlag && pref_phonestate_facedown == 0) {
                strHelp = getString(R.string.help_missed_call_screen);
                if (mMissedMmsCount > 0)
                    strHelp = "";
            } else {
                textViewHelp.setVisibility(View.GONE);
            }
        }
        // An empty string leaves the view's current text unchanged. Visibility is only ever set to
        // GONE here, never back to VISIBLE.
        if (!strHelp.equals("")) {
            textViewHelp.setText(strHelp);
        }
    }
}
