/*
 * Shows a full-screen alert over the lock screen that plays a ringtone for missed calls and
 * messages, then lets the user silence it and dismiss it. The launch intent supplies the counts
 * and the alert duration. onCreate reads them, builds the views and starts the ringtone and a
 * timer whose negative messages end the alert. Stopping happens in two stages: the first slide, OK
 * tap, back press or volume-down runs prepareFinish, which silences the alert and swaps layouts,
 * and a later action runs startFinishOnlyOnce, which tears everything down once. While stopped, a
 * 60-second inactivity timeout and an onPause watchdog can also finish the activity.
 */
package com.lanvivel.missedcallalert;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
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

public class FindPhoneActivity extends AppCompatActivity {
    final String TAG = "FindPhoneActivity";

    private Context mThis = this;
    private AppCompatActivity mActivity = this;

    /**
     * Static, so other classes can read it as the running state: true from onCreate until
     * startFinishOnlyOnce.
     */
    public static boolean mRunFlag;
    private TextView mTextViewMessage = null;
    private Button mButtonCallLog = null;
    private Button mButtonOk = null;
    private Button mButtonXmsLog = null;
    /**
     * Counts stop actions, but only the change from 0 to 1 in prepareFinish matters; every later
     * check only tests zero against above zero.
     */
    private int mStopClickCount = 0;
    private MyAdView mMyAdView = null;
    /**
     * Set when the ad opens and cleared in onResume; together with mClickViewLog it makes the
     * pause watchdog show the log buttons instead of finishing.
     */
    private boolean mAdClicked = false;
    private AnimationDrawable mAnimationDrawable = null;
    private LanvivelNewRingtone mRingtone = null;

    private Lanvivel2Timer2 mTimer = new Lanvivel2Timer2() {
        @Override
        public void processingMessage(Message msg) {
            // Any negative message code ends the alert through the same guarded teardown; zero and
            // positive codes are ignored here.
            if (msg.what < 0)
                if (msg.what == -1)
                    startFinishOnlyOnce();
                else if (msg.what == -2)
                    startFinishOnlyOnce();
                else
                    startFinishOnlyOnce();
        }
    };

    /**
     * Guard for startFinishOnlyOnce; once it is true, the slide touch listener also stops
     * reacting.
     */
    private boolean mFinishFlag = false;
    private int mMissedCallCount = 0;
    private int mMissedSmsCount = 0;
    private int mMissedMmsCount = 0;
    private boolean mClickViewLog = false;
    private Lanvivel2SlideButton mSlideButton = null;
    private FrameLayout mFrameLayoutSlide = null;

    /**
     * Holds the delayed check posted by onPause; onResume clears it, so coming back within two
     * seconds keeps the alert.
     */
    private Handler mWatchDogOnPause = new Handler();
    private Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    });

    //region UserInteratonAction
    final int USER_INTERATION_TIMEOUT = 60000;
    /**
     * Posts userInterationRunnable after 60000 ms without interaction, but only once the alert has
     * been stopped.
     */
    Handler userInterationHandler = new Handler();
    Runnable userInterationRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "userInterationRunnable() ......................................");
            startFinishOnlyOnce();
        }
    };
    //endregion

    //region static public
    static void control(Context context) {
        // Launches the alert with fixed values: duration 60, no calls, one SMS, no MMS and alert 1
        // of 1, so the title reads "name 1/1". NEW_TASK lets the launch work from a context that
        // is not an activity.
        Intent intent = new Intent();
        int alertDuration = 60;
        int missedCallCount = 0;
        int missedSmsCount = 1;
        int missedMmsCount = 0;
        int alertCount = 1;
        int remainCount = 1;
        intent.putExtra(Str.alertDuration, alertDuration);
        intent.putExtra(Str.missedCallCount, missedCallCount);
        intent.putExtra(Str.missedSmsCount, missedSmsCount);
        intent.putExtra(Str.missedMmsCount, missedMmsCount);
        intent.putExtra(Str.alertCount, alertCount);
        intent.putExtra(Str.remainCount, remainCount);
        intent.setClass(context, FindPhoneActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    //endregion


    //region private method
    private void openXmsBox() {
        // With no MMS, the message inbox opens through L.Util; with MMS, the PendingIntent saved
        // by NotificationScreenService2 is sent instead, and nothing happens if none was saved. A
        // cancelled intent is only logged.
        if (mMissedMmsCount == 0) {
            L.Util.openXmsBox(mThis);
        } else if (NotificationScreenService2.mPendingIntent != null) {
            try {
                NotificationScreenService2.mPendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
    }

    private void prepareFinish() {
        // Runs only for the first stop action and later calls do nothing, so the first slide, tap,
        // key press or ad open silences the alert and the next action finishes it.
        if (mStopClickCount == 0) {
            // Incremented before restartUserInteractionAction is called, because that method only
            // arms the inactivity timeout when this count is above zero.
            ++mStopClickCount;

            mTimer.pause();
            mButtonOk.setText(R.string.dw_btn_close);
            mRingtone.stop();

            LinearLayout linearLayoutParent1 = findViewById(R.id.findPhoneLinearLayoutParent1);
            LinearLayout linearLayoutParent2 = findViewById(R.id.findPhoneLinearLayoutParent2);
            // Hides the first layout and shows the second one, the stopped view.
            linearLayoutParent1.setVisibility(View.INVISIBLE);
            linearLayoutParent2.setVisibility(View.VISIBLE);

            restartUserInteractionAction();
            // Refreshed because the ringer mode may have changed since the screen was built.
            updateHelpOnScreen();
        }
    }
    //endregion

    //region override method
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "keyCode=" + keyCode + " event=" + event);
        // Volume-down silences the alert and still falls through to the default handling. Back is
        // always consumed: the first press silences and any later press finishes, so the default
        // back behaviour never runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // 소리 작음
                prepareFinish();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mStopClickCount == 0) {
                    prepareFinish();
                    return true;
                } else {
                    startFinishOnlyOnce();
                    return true;
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() ...");

        mRunFlag = true;
        // These flags let the alert appear over the lock screen, wake the display and keep it on
        // while the ringtone plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_find_phone);

        // 광고 초기화 - start
        mMyAdView = new MyAdView(mActivity) {
            @Override
            public void onMyAdOpended() {
                // Opening the ad counts as a stop action, and the flag keeps the activity alive
                // when it pauses for the ad.
                mAdClicked = true;
                prepareFinish();
            }
        };
        mMyAdView.create();
        // 광고 초기화 - end

        // 화면 조정 - start
        FrameLayout frameLayoutPicture = findViewById(R.id.findPhoneFrameLayoutPicture);
        // Sizes the picture frame to a 6:4 ratio of the default display.
        L.Util.adjustFrameLayoutToDefaultDisplay(this, frameLayoutPicture, 6.0F, 4.0F, 0);
        // 화면 조정 - end

        // SlideButton 초기화 - start
        Button button = findViewById(R.id.findPhoneButtonSlideOk);
        mSlideButton = new Lanvivel2SlideButton(mThis, button, (int) L.Util.dp2px(mThis, -50), (int) L.Util.dp2px(mThis, 50));
        mFrameLayoutSlide = findViewById(R.id.findPhoneFrameLayoutSlide);
        mFrameLayoutSlide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A nonzero result from the slide button counts as a completed slide. After
                // teardown, touches are ignored, and returning true consumes every touch on the
                // frame.
                if (!mFinishFlag && mSlideButton.onTouchEvent(event) != 0) {
                    prepareFinish();
                }

                return true;
            }
        });
        // SlideButton 초기화 - end

        // 슬라이드 화살표 애니메이션 - start
        ImageView imageViewSlideArrow = findViewById(R.id.findPhoneViewSlideArrow);
        // The arrow's background must be an AnimationDrawable; it starts in onResume and stops in
        // onPause.
        mAnimationDrawable = (AnimationDrawable) imageViewSlideArrow.getBackground();
        // 슬라이드 화살표 애니메이션 - end

        mTextViewMessage = findViewById(R.id.findPhoneTextViewMessage);

        mButtonXmsLog = findViewById(R.id.findPhoneButtonXmsLog);
        // Both log buttons stay hidden until showUnlockScreenMsg runs from the pause watchdog.
        mButtonXmsLog.setVisibility(View.INVISIBLE);
        mButtonXmsLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the user left for a log, so the pause watchdog shows the buttons
                // instead of finishing.
                mClickViewLog = true;
                openXmsBox();
            }
        });

        mButtonCallLog = findViewById(R.id.findPhoneButtonCallLog);
        mButtonCallLog.setVisibility(View.INVISIBLE);
        mButtonCallLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mClickViewLog = true;

                String defDialerPackageName = L.Dialer.getDefaultDialerPackageName(mThis, getString(R.string.pref_sktflag));
                L.Util.openCallLog(mThis, defDialerPackageName);
            }
        });

        mButtonOk = findViewById(R.id.findPhoneButtonOk);
        mButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same two-stage rule as back: the first tap silences and the next one
                // finishes.
                if (mStopClickCount == 0) {
                    prepareFinish();
                } else {
                    startFinishOnlyOnce();
                }
            }
        });

        Intent intent = getIntent();
        // Missing extras read as 0.
        mMissedCallCount = intent.getIntExtra(Str.missedCallCount, 0);
        mMissedSmsCount = intent.getIntExtra(Str.missedSmsCount, 0);
        mMissedMmsCount = intent.getIntExtra(Str.missedMmsCount, 0);
        int alertDuration = intent.getIntExtra(Str.alertDuration, 0);
        int alertCount = intent.getIntExtra(Str.alertCount, 0);
        int remainCount = intent.getIntExtra(Str.remainCount, 0);

        Application.displayMissedCallInfo(mThis, mMissedCallCount, mMissedSmsCount, mMissedMmsCount);
        // The title shows the position in the alert series; for example, alertCount 3 and
        // remainCount 2 give 3 - 2 + 1 = 2, so it reads "name 2/3".
        setTitle(String.format(Locale.ENGLISH, "%s %d/%d", getString(R.string.app3_name), alertCount - remainCount + 1, alertCount));
        mTextViewMessage.setText(getString(R.string.notification_find_phone_format));

        Application.setImageView3(this, R.id.findPhoneImageViewPicture);
        updateHelpOnScreen();

        ImageView imageViewCall = findViewById(R.id.findPhoneImageViewCall);
        if (mMissedCallCount == 0)
            imageViewCall.setVisibility(View.GONE);

        ImageView imageViewXms = findViewById(R.id.findPhoneImageViewXms);
        // Hidden when there is no SMS or MMS; with any MMS, the icon captured by
        // NotificationScreenService2 replaces the default when one exists.
        if ((mMissedSmsCount + mMissedMmsCount) == 0)
            imageViewXms.setVisibility(View.GONE);
        else if ((mMissedMmsCount > 0) && (NotificationScreenService2.mIcon != null))
            imageViewXms.setImageIcon(NotificationScreenService2.mIcon);


        mRingtone = new LanvivelNewRingtone(mActivity, Application.ID_FIND_PHONE, null, TAG);
        // The first play argument is fixed at 100; the volume limit preference is stored as a
        // string and parsed to an int.
        int max = 100;
        String alertVolumeLimit = L.Pref.getString(mThis, getString(R.string.pref3_alertvolumelimit), Application.DEF_MAX_VOLUME);

        String ringtoneUri = L.Pref.getString(mThis, getString(R.string.pref3_ringtone), null);
        int ringtoneType = L.Pref.getInt(mThis, getString(R.string.pref3_ringtonetype), -1);
        int phoneStateDefault = L.Pref.getInt(mThis, getString(R.string.pref3_phonestate_default), Application.DEF_PHONESTATE_DEFAULT);// bit flag
        // Splits the phoneStateDefault bit flag into booleans, and the first three go to play.
        boolean[] actionArray = Application.actionArray(phoneStateDefault);
        boolean ignoreSilent = L.Pref.getBoolean(mActivity, getString(R.string.pref3_ignoresilentflag), false);
        boolean ignoreSilentFlagAllowed = MainPermissionSilent.checkPermission(mActivity);
        // Silent mode is overridden only when the user turned the option on and
        // MainPermissionSilent reports the permission; updateHelpOnScreen uses the same test.
        boolean needToIgnoreSilentForOdmCautionAllowed = (ignoreSilent && ignoreSilentFlagAllowed);
        mRingtone.play(max, Integer.valueOf(alertVolumeLimit), null, ringtoneUri, ringtoneType, actionArray[0], actionArray[1], actionArray[2], needToIgnoreSilentForOdmCautionAllowed, 0); // 반복 재생 횟수


        // Started last, after the ringtone and ad exist, because its negative messages run
        // startFinishOnlyOnce, which uses both.
        mTimer.start(1000, alertDuration, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume() ...............................................");

        mWatchDogOnPause.removeCallbacksAndMessages(null);

        // Reset so the next pause judges only what happens after this resume.
        mClickViewLog = false;
        mAdClicked = false;
        mMyAdView.resume();

        restartUserInteractionAction();

        mAnimationDrawable.start();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause() .................................................");

        mMyAdView.pause();


        // There are three cases. If the activity is finishing, it tears down at once. If the
        // screen is off, the first stop silences and any later one finishes. Otherwise the pause
        // is visible, so it waits two seconds and then either shows the log buttons, if the user
        // left for the ad or a log, or finishes.
        if (isFinishing()) {
            startFinishOnlyOnce();
        } else if (!L.Sys.isScreenOn(mThis)) {
            // 화면이 꺼진 경우
            if (mStopClickCount == 0) {
                prepareFinish();
            } else {
                startFinishOnlyOnce();
            }
        } else {
            mWatchDogOnPause.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (mAdClicked || mClickViewLog) {
                                showUnlockScreenMsg();
                            } else {
                                startFinishOnlyOnce();
                            }
                        }
                    }
                    , 2 * 1000
            );
        }

        // The inactivity timeout does not run while the activity is paused; onResume arms it
        // again.
        stopUserInteractionAction();

        mAnimationDrawable.stop();

        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Ensures teardown when the activity is destroyed by another path; the guard makes a
        // repeat call harmless.
        startFinishOnlyOnce();
        super.onDestroy();
    }
    //endregion

    //region etc method
    private void startFinishOnlyOnce() {
        // Teardown can be triggered by the timer, keys, buttons, pause, timeout and destroy; the
        // flag limits it to one run, so the ringtone and ad are stopped and destroyed only once.
        if (mFinishFlag)
            return;

        mFinishFlag = true;
        Log.e(TAG, "startFinishOnlyOnce() ...");

        mRunFlag = false;

        mTimer.stop();
        mMyAdView.destroy();
        mRingtone.stop();
        mRingtone.destroy();

        finish();
    }

    private void showUnlockScreenMsg() {
        // The log buttons appear only when there is no MMS.
        if (mMissedMmsCount == 0) {
            mButtonCallLog.setVisibility(View.VISIBLE);
            mButtonXmsLog.setVisibility(View.VISIBLE);
        }
    }
    //endregion

    //region screen off method
    @Override
    public void onUserInteraction() {
        // Every touch or key press pushes the inactivity timeout back by a full 60 seconds.
        Log.e(TAG, "onUserInteration() ................................................");
        restartUserInteractionAction();
    }

    private void restartUserInteractionAction() {
        Log.e(TAG, "restartUserInteractionAction() ....................................");
        // Before the first stop, no timeout is posted. Removing the pending runnable first keeps
        // only one queued.
        if (mStopClickCount > 0) {
            userInterationHandler.removeCallbacks(userInterationRunnable);
            userInterationHandler.postDelayed(userInterationRunnable, USER_INTERATION_TIMEOUT);
        }
    }

    private void stopUserInteractionAction() {
        Log.e(TAG, "stopUserInteractionAction() ....................................");
        if (mStopClickCount > 0) {
            userInterationHandler.removeCallbacks(userInterationRunnable);
        }
    }
    //endregion

    private void updateHelpOnScreen() {
        // An empty string means no help. The silent-mode hint is set only when the ringer is
        // silent and the silent override is not in effect; otherwise the view is hidden.
        String helpMsg = "";
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();

        TextView textViewHelp = findViewById(R.id.findPhoneTextViewHelp);

        if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            boolean ignoreSilent = L.Pref.getBoolean(mActivity, getString(R.string.pref3_ignoresilentflag), false);
            boolean ignoreSilentFlagAllowed = MainPermissionSilent.checkPermission(mActivity);
            boolean needToIgnoreSilentForOdmCautionAllowed = (ignoreSilent && ignoreSilentFlagAllowed);
            if (!needToIgnoreSilentForOdmCautionAllowed) {
                helpMsg = getString(R.string.help_ringer_mode_silent);
            }
        }

        if (helpMsg.equals("")) {
            textViewHelp.setVisibility(View.GONE);
        } else {
            textViewHelp.setText(helpMsg);
            textViewHelp.setVisibility(View.VISIBLE);
        }
    }
}
