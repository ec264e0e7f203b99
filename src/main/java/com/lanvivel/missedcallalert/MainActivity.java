/*
 * Builds the main settings screen of the missed-call alert: onCreate seeds any missing preference
 * keys with defaults, fills each settings row with its stored value, and wires each row's edit and
 * help icons to dialogs whose callbacks write the new value back and refresh the same view. A
 * family of setXxxEventListener helpers shares one pattern: read the preference, show it, then on
 * the edit icon highlight the row with selectedTableRow before opening a dialog. Startup ends by
 * sending Str.stop to RobotService and asking mMainPermission for permissions; initializeLastTime
 * runs only after they are granted. mTimer posts to mHandler, which redraws the status line, and
 * the timer is paused and resumed with the activity. The ringtone picker, photo picker and cropper
 * report back through onActivityResult and the two ActivityResultLaunchers, which store the picked
 * ringtone or the cropped picture.
 */
package com.lanvivel.missedcallalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.canhub.cropper.CropImageContract;
import com.canhub.cropper.CropImageContractOptions;
import com.canhub.cropper.CropImageOptions;
import com.canhub.cropper.CropImageView;
import com.lanvivel.missedcallalert.lib.Lanvivel2RingtoneManager;
import com.lanvivel.missedcallalert.lib.Lanvivel2SensorOrientation;
import com.lanvivel.missedcallalert.lib.Lanvivel2Timer;

import java.io.File;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {
    private final String TAG = "MainActivity";
    /**
     * Both fields alias this activity, so the anonymous listeners below can pass it as a Context
     * or as an Activity without writing MainActivity.this.
     */
    private Context mContext = this;
    private Activity mActivity = this;
    /**
     * Null until onCreate assigns the default SharedPreferences. Every helper that reads mPrefs,
     * including updateServiceFlag from onNewIntent and onResume, depends on onCreate having run
     * first.
     */
    private SharedPreferences mPrefs = null;
    private LinearLayout mLayoutDebug = null;
    private boolean mPickedImageCopyFlag = false;
    /**
     * Target file for the cropped user picture, created in onCreate under the external pictures
     * folder. The picture menu only opens when it is non-null, and the crop result is saved into
     * it.
     */
    private File mOutputFile = null;
    /**
     * Resource id of the highlighted settings row, or 0 when no row is highlighted.
     * selectedTableRow and unselectedTableRow keep at most one row highlighted at a time.
     */
    private int mSelectedTableRowId = 0;
    /**
     * Last status text drawn. It starts empty, so a stored empty string compares equal on the
     * first call and returns early, leaving the view as the layout set it; any other non-null text
     * is drawn once and then skipped until it changes.
     */
    private String mLastMainStatus = "";

    /**
     * Stays -1 until a button in the ringtone dialog sets it to TYPE_RINGTONE or TYPE_NOTIFICATION
     * just before the picker starts. onActivityResult saves this value with the picked URI, so it
     * must be set before the picker returns.
     */
    private int mSavedRingtoneType = -1;
    /**
     * Set to true whenever the user is sent to grant notification access. onResume checks it to
     * decide whether to recheck that access and turn the XMS flag on.
     */
    private Boolean mRequestNotificationServicePermission = false;
    /**
     * Static, so other classes can read it without an instance. It is true between onResume and
     * onPause and false otherwise.
     */
    public static boolean mResumeFlag = false;

    /**
     * The callback ignores every request id except REQUEST_ID_DEFAULT, which is the id onCreate
     * passes to check(). Both the already-granted path and a granted request lead to
     * initializeLastTime.
     */
    private MainPermission mMainPermission = new MainPermission(MainActivity.this) {
        @Override
        public void onResultMainPermission(int what, int requestId, boolean isGranted) {
            if (requestId != MainPermission.REQUEST_ID_DEFAULT) {
                return;
            }
            // Permissions already granted go on at once. An answer to the request closes the
            // activity when permission is denied.
            if (what == MainPermission.PERMISSION_ALREADY_GRANTED) {
                initializeLastTime();
            }
            else if (what == MainPermission.PERMISSION_REQUEST_RESULT) {
                if (!isGranted) {
                    L.finishByPermission(mActivity);
                }
                else {
                    initializeLastTime();
                }
            }
        }
    };

    /**
     * These title arrays are filled from string-array resources in onCreate and are null before
     * that. The listener setup that indexes them must therefore come after those assignments.
     */
    String[] mAlertTypeItemTitle = null;
    String[] mAlertTimeItemTitle = null;
    String[] mAlertIntervalItemTitle = null;
    String[] mAlertCountItemTitle = null;
    String[] mSmartAlertItemTitle = null;
    /**
     * Index 0 is OFF and index 1 is ON. A boolean dialog can then use the stored flag directly as
     * its checked index and turn the chosen index back into false or true.
     */
    String[] mBooleanItemTitle = {"OFF", "ON"};

    /**
     * Created in onCreate and used only to preview the alert sound while the volume dialog is
     * open. onPause and both ways of closing the dialog stop it.
     */
    private Lanvivel2RingtoneManager mRingtoneManager = null;

    private Lanvivel2Timer mTimer = new Lanvivel2Timer();

    /**
     * Handler() with no Looper argument binds to the looper of the constructing thread. Field
     * initializers run while the system builds the activity on the main thread, so handleMessage
     * can touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages whose what is -1 or -2 are skipped. Every other message from mTimer redraws
            // the status line, which is how status written elsewhere reaches the screen while the
            // activity is open.
            if (msg.what == -1 || msg.what == -2) {
                // timer control messages are ignored
            }
            else {
                updateMainStatus();
            }
        }
    };

    /**
     * Field initializers, including the registerForActivityResult launchers and mOrientation, run
     * as part of this constructor. That is before onCreate, and registerForActivityResult must be
     * called before the activity is started.
     */
    public MainActivity() {
        // Required empty public constructors
    }

    /**
     * Redraws the status line from pref_mainstatus. A null value hides the view. A value equal to
     * mLastMainStatus returns without touching the view, so the frequent timer calls do not reset
     * the text. For example, "<b>On</b>" is shown once in bold and then skipped until the stored
     * text changes.
     */
    private void updateMainStatus() {
        TextView textView = findViewById(R.id.mainTextViewStatus);
        String mainStatus = L.Pref.getString(mContext, getString(R.string.pref_mainstatus), null);
        // onDestroy writes null to this key, so the next time the activity is created the line
        // starts hidden until a status is stored again.
        if (mainStatus == null) {
            textView.setVisibility(View.GONE);
            return;
        }
        if (mainStatus.equals(mLastMainStatus)) {
            return;
        }
        mLastMainStatus = mainStatus;
        textView.setVisibility(View.VISIBLE);
        // The text is parsed as HTML, so markup in the stored status shows as styled text rather
        // than as literal tags.
        textView.setText(Html.fromHtml(mLastMainStatus));
    }

    /**
     * Handles intents sent to the activity while it is already running. The Str.event extra
     * selects the action, and an intent without that extra is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent() ...");
        String event = intent.getStringExtra(Str.event);
        if (event == null) {
            return;
        }
        // The stop event sends the same pair of stop calls that onCreate sends before the
        // permission check.
        if (event.equals(Str.stop)) {
            RobotService.missedCallService(mContext, Str.stop, 0, 0, 0, 0, 0, TAG);
            RobotService.control(mContext, Str.NotifiactionScreenService, Str.stop, "", false);
        }
        else if (event.equals(Str.updateServiceFlag)) {
            // Redraws the ON/OFF text for the service flag, which may have been changed elsewhere,
            // and highlights that row so the user sees which setting changed.
            updateServiceFlag();
            selectedTableRow(R.id.mainTableRowServiceFlag);
        }
    }

    /**
     * Shows the face-down and face-up rows only when sensorAvailableFlag is true. The flag
     * defaults to false, so both rows stay hidden until the orientation probe records a true
     * result. onCreate calls this method, and so does mOrientation.onChanged whenever the probe
     * reports.
     */
    private void changeLayoutBySensorStatus() {
        boolean bSensorAvailableFlag = L.Pref.getBoolean(mContext, Str.sensorAvailableFlag, false);
        TableRow tableRow;
        tableRow = findViewById(R.id.mainTableRowPhoneStateFaceDown);
        if (bSensorAvailableFlag) {
            tableRow.setVisibility(View.VISIBLE);
        }
        else {
            tableRow.setVisibility(View.GONE);
        }

        tableRow = findViewById(R.id.mainTableRowPhoneStateFaceUp);
        if (bSensorAvailableFlag) {
            tableRow.setVisibility(View.VISIBLE);
        }
        else {
            tableRow.setVisibility(View.GONE);
        }
    }

    /**
     * Forces the exception-list flag to true whenever the stored exception text is non-empty.
     * Empty text leaves the flag unchanged, so this method never switches the flag off. It runs
     * only during the first-run and key-seeding steps in onCreate.
     */
    private void overwriteExceptionListFlag() {
        String exceptionListXMSText;
        exceptionListXMSText = L.Pref.getString(mContext, getString(R.string.pref_exceptionlistxmstext), "");
        if (!exceptionListXMSText.equalsIgnoreCase("")) {
            L.Pref.putBoolean(mContext, getString(R.string.pref_exceptionlistflag), true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate and setContentView come before any findViewById call below. The
        // preference seeding must also come before the setXxxEventListener calls, because those
        // read the seeded values.
        Log.d(TAG, "onCreate() ...");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        L.checkAndMovePictures(mContext);

        Application.isMissedCallAlertPlus(mActivity, true);
        L.resetAlarm(mContext, TAG);

        // The manager needs a Context, so it is created here and not as a field initializer like
        // mTimer.
        mRingtoneManager = new Lanvivel2RingtoneManager(mContext);

        // These resource arrays provide the dialog titles. setEnumEventListener pairs each title
        // array with a matching *_value array by index, so the two arrays must have the same
        // length and order.
        mAlertTypeItemTitle = getResources().getStringArray(R.array.alerttype);
        mAlertTimeItemTitle = getResources().getStringArray(R.array.alerttime);
        mAlertIntervalItemTitle = getResources().getStringArray(R.array.alertinterval);
        mAlertCountItemTitle = getResources().getStringArray(R.array.alertcount);
        mSmartAlertItemTitle = getResources().getStringArray(R.array.smartalert);

        File outputFolder = L.File.getExtDir(mContext, Environment.DIRECTORY_PICTURES);
        // The picture file name is fixed, so a new crop always overwrites the same file in the
        // pictures folder.
        mOutputFile = L.File.createFile(outputFolder, Application.DEF_FILE_NAME_USER_PICTURE);

        Button buttonTrace = findViewById(R.id.mainButtonViewTrace);
        //The View Trace button should not be displayed to general users.
        if (!Application.isTestDevice(mContext) && !Application.isDebugMode(mContext)) {
            buttonTrace.setVisibility(View.GONE);
        }
        else {
            buttonTrace.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder;
                    alertDialogBuilder = new AlertDialog.Builder(mContext);
                    alertDialogBuilder.setTitle("View Trace");
                    // The trace text is read each time the button is clicked, not when the
                    // listener is set up, so the dialog shows the current trace.
                    alertDialogBuilder.setMessage(L.Trace.get(mContext));
                    alertDialogBuilder.setPositiveButton("Close", null);
                    alertDialogBuilder.show();
                }
            };
            buttonTrace.setOnClickListener(onClickListener);
        }

        // True only when pref_serviceflag is absent, which is treated as a fresh install. It
        // triggers the XML defaults, the sleep-time and exception-list seeding, and the
        // orientation-sensor probe further down.
        boolean bFristRun = false;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        if (!mPrefs.contains(getString(R.string.pref_serviceflag))) {
            bFristRun = true;
            // With readAgain set to false, PreferenceManager applies the XML defaults only if they
            // have not been applied before, and it never overwrites values that already exist.
            PreferenceManager.setDefaultValues(mContext, R.xml.prefs, false);
            // The same DEF_SLEEPTIME fallback is used by setSleepTimeEventListener, so the stored
            // value and the shown value agree.
            L.Pref.putString(mContext, getString(R.string.pref_sleeptime), Application.DEF_SLEEPTIME);
            overwriteExceptionListFlag();
        }
        // Each block below has its own contains check, so a key missing from existing preferences
        // gets its default once without overwriting choices already stored. This block is keyed on
        // pref_instantcallalertflag alone, so both instant-alert values are written together when
        // it is missing.
        if (!mPrefs.contains(getString(R.string.pref_instantcallalertflag))) {
            L.Pref.putBoolean(mContext, getString(R.string.pref_instantcallalertflag), false);
            L.Pref.putBoolean(mContext, getString(R.string.pref_instantxmsalertflag), true);
        }
        if (!mPrefs.contains(getString(R.string.pref_callflag))) {
            L.Pref.putBoolean(mContext, getString(R.string.pref_callflag), true);
            L.Pref.putBoolean(mContext, getString(R.string.pref_xmsflag), false);
        }
        // Alert time is stored as the string "60", because setEnumEventListener reads this key as
        // a string and looks it up in R.array.alerttime_value.
        if (!mPrefs.contains(getString(R.string.pref_alerttime))) {
            L.Pref.putString(mContext, getString(R.string.pref_alerttime), "60");
        }
        // The flag is first set to false and the default text is stored.
        // overwriteExceptionListFlag then turns the flag on only if that default text is
        // non-empty, so the flag ends up matching whether an exception text exists.
        if (!mPrefs.contains(getString(R.string.pref_exceptionlistflag))) {
            L.Pref.putBoolean(mContext, getString(R.string.pref_exceptionlistflag), false);
            L.Pref.putString(mContext, getString(R.string.pref_exceptionlistxmstext), getString(R.string.pref_exceptionlistxmstext_defaultvalue));
            overwriteExceptionListFlag();
        }

        // -1 marks a missing ringtone type. TYPE_RINGTONE is stored so that
        // setRingtoneEventListener's fallback and the volume preview have a concrete type to read.
        if (L.Pref.getInt(mContext, getString(R.string.pref_ringtonetype), -1) == -1) {
            L.Pref.putInt(mContext, getString(R.string.pref_ringtonetype), RingtoneManager.TYPE_RINGTONE);
        }
        // Derives the three phone-state bitmasks once, from the alert type and the two pause
        // flags. For example, alert type "1" with the pause flags at their defaults gives
        // default=DEF_PHONESTATE_BIT_MELODY, facedown=0 because the face-down pause flag defaults
        // to true, and faceup=DEF_PHONESTATE_BIT_MELODY.
        if (L.Pref.getInt(mContext, getString(R.string.pref_phonestate_default), -1) == -1) {
            int defaultValue;
            // A missing alert type defaults to "3", which falls through to the else branch and
            // uses DEF_PHONESTATE_DEFAULT.
            String alertType = L.Pref.getString(mContext, getString(R.string.pref_alerttype), "3");
            if (alertType.equals("1")) {
                // ringtone
                defaultValue = Application.DEF_PHONESTATE_BIT_MELODY;
            }
            else if (alertType.equals("2")) {
                // vibration
                defaultValue = Application.DEF_PHONESTATE_BIT_VIBRATE;
            }
            else {
                // ringtone and vibration
                defaultValue = Application.DEF_PHONESTATE_DEFAULT;
            }
            L.Pref.putInt(mContext, getString(R.string.pref_phonestate_default), defaultValue);
            // A pause flag becomes the state 0, meaning no ringtone, vibration or flash bit is
            // set. Otherwise the state copies the default mask computed above.
            boolean frontDownPauseFlag = L.Pref.getBoolean(mContext, getString(R.string.pref_frontdownpauseflag), true);
            if (frontDownPauseFlag) {
                L.Pref.putInt(mContext, getString(R.string.pref_phonestate_facedown), 0);
            }
            else {
                L.Pref.putInt(mContext, getString(R.string.pref_phonestate_facedown), defaultValue);
            }
            boolean frontUpPauseFlag = L.Pref.getBoolean(mContext, getString(R.string.pref_frontuppauseflag), false);
            if (frontUpPauseFlag) {
                L.Pref.putInt(mContext, getString(R.string.pref_phonestate_faceup), 0);
            }
            else {
                L.Pref.putInt(mContext, getString(R.string.pref_phonestate_faceup), defaultValue);
            }
        }

        L.Dialer.initialize(mContext, getString(R.string.pref_sktflag));
        // Both SKT rows are hidden when this check returns false after initialize, so their
        // listeners are still wired below but cannot be reached.
        if (!L.Dialer.SKTTDialerFalg(mContext)) {
            TableRow tableRow = findViewById(R.id.mainTableRowSKTFlag);
            tableRow.setVisibility(View.GONE);
            tableRow = findViewById(R.id.mainTableRowSKTFlag2);
            tableRow.setVisibility(View.GONE);
        }

        // Applies the stored sensor flag at once. On a first run the flag is still false, so the
        // face rows stay hidden until the probe below reports.
        changeLayoutBySensorStatus();

        if (bFristRun) {
            // Probe the orientation sensor on the first run.
            mOrientation.start(mContext, 1000L, true);
        }

        // -1 is the default when no version code is stored. It differs from any real version code,
        // so the current code is written on the first launch and again after every update.
        int oldVersionCode = L.FileDB.getInt(mContext, Str.appVersionCode, -1);
        int newVersionCode = L.App.getVersionCode(mContext);
        Log.e(TAG, "onCreate(): oldVersionCode=" + oldVersionCode + ", newVersionCode=" + newVersionCode);
        if (oldVersionCode != newVersionCode) {
            L.FileDB.putInt(mContext, Str.appVersionCode, newVersionCode);
        }

        // The power-key row is always hidden, although setBooleanEventListener still wires its
        // icons below.
        TableRow powerKeyFlagRow = findViewById(R.id.mainTableRowPowerKeyFlag);
        powerKeyFlagRow.setVisibility(View.GONE);

        // picture
        FrameLayout frameLayout = findViewById(R.id.mainFrameLayoutPicture);
        // The 6.0f by 4.0f proportions match the 6:4 crop ratio that photoPickerLauncher passes to
        // the cropper, so a cropped picture fills the frame.
        L.Util.adjustFrameLayoutToDefaultDisplay(MainActivity.this, frameLayout, 6.0f, 4.0f, -20);
        Application.setImageView(MainActivity.this, R.id.mainImageViewPicture, 0);
        
        ImageView imageView = findViewById(R.id.mainImageViewPicture);
        // Tapping the picture itself does the same thing as the edit icon next to the picture
        // setting. The null check keeps the menu from opening when onCreate could not create the
        // output file.
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOutputFile != null) {
                    selectedTableRow(R.id.mainTableRowUserPictureSetting);
                    showDialogPictureMenu(mOutputFile);
                }
            }
        });
        imageView = findViewById(R.id.mainImageViewUserPictureSettingEdit);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOutputFile != null) {
                    selectedTableRow(R.id.mainTableRowUserPictureSetting);
                    showDialogPictureMenu(mOutputFile);
                }
            }
        });
        imageView = findViewById(R.id.mainImageViewUserPictureSettingHelp);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(R.id.mainTableRowUserPictureSetting);
                showDialogHelp(R.string.pref_userpicturesetting_title, R.string.pref_userpicturesetting_summary);
            }
        });



        mLayoutDebug = findViewById(R.id.mainLayoutDebug);
        // Service Flag
        setBooleanEventListener(R.string.pref_serviceflag, R.string.pref_serviceflag_title, R.string.pref_serviceflag_summary, R.id.mainTextViewServiceFlagValue, R.id.mainImageViewServiceFlagEdit, R.id.mainImageViewServiceFlagHelp, R.id.mainTableRowServiceFlag);

        setBooleanEventListener(R.string.pref_callflag, R.string.pref_callflag_title, R.string.pref_callflag_summary, R.id.mainTextViewCallFlagValue, R.id.mainImageViewCallFlagEdit, R.id.mainImageViewCallFlagHelp, R.id.mainTableRowCallFlag);
        setBooleanEventListener(R.string.pref_xmsflag, R.string.pref_xmsflag_title, R.string.pref_xmsflag_summary, R.id.mainTextViewXmsFlagValue, R.id.mainImageViewXmsFlagEdit, R.id.mainImageViewXmsFlagHelp, R.id.mainTableRowXmsFlag);
        setBooleanEventListener(R.string.pref_sktflag, R.string.pref_sktflag_title, R.string.pref_sktflag_summary, R.id.mainTextViewSKTFlagValue, R.id.mainImageViewSKTFlagEdit, R.id.mainImageViewSKTFlagHelp, R.id.mainTableRowSKTFlag);
        // The three icon ids are listed in the order ringtone, vibration, flash. This matches the
        // bit order that setEnumMultiEventListener uses to build and read each phone-state mask.
        int[] imageViewItem;
        imageViewItem = new int[3];
        imageViewItem[0] = R.id.mainImageViewPhoneStateDefaultRingtone;
        imageViewItem[1] = R.id.mainImageViewPhoneStateDefaultVibration;
        imageViewItem[2] = R.id.mainImageViewPhoneStateDefaultFlash;
        // The default argument is used only if the key is missing. onCreate has already seeded all
        // three phone-state keys above, so it applies only when that seeding was skipped.
        setEnumMultiEventListener(R.string.pref_phonestate_default, Application.DEF_PHONESTATE_DEFAULT, R.string.pref_phonestate_default_title, R.string.pref_phonestate_default_summary, imageViewItem, R.id.mainImageViewPhoneStateDefaultEdit, R.id.mainImageViewPhoneStateDefaultHelp, mAlertTypeItemTitle, R.id.mainTableRowPhoneStateDefault);
        imageViewItem = new int[3];
        imageViewItem[0] = R.id.mainImageViewPhoneStateFaceDownRingtone;
        imageViewItem[1] = R.id.mainImageViewPhoneStateFaceDownVibration;
        imageViewItem[2] = R.id.mainImageViewPhoneStateFaceDownFlash;
        setEnumMultiEventListener(R.string.pref_phonestate_facedown, 0, R.string.pref_phonestate_facedown_title, R.string.pref_phonestate_facedown_summary, imageViewItem, R.id.mainImageViewPhoneStateFaceDownEdit, R.id.mainImageViewPhoneStateFaceDownHelp, mAlertTypeItemTitle, R.id.mainTableRowPhoneStateFaceDown);
        imageViewItem = new int[3];
        imageViewItem[0] = R.id.mainImageViewPhoneStateFaceUpRingtone;
        imageViewItem[1] = R.id.mainImageViewPhoneStateFaceUpVibration;
        imageViewItem[2] = R.id.mainImageViewPhoneStateFaceUpFlash;
        setEnumMultiEventListener(R.string.pref_phonestate_faceup, 2, R.string.pref_phonestate_faceup_title, R.string.pref_phonestate_faceup_summary, imageViewItem, R.id.mainImageViewPhoneStateFaceUpEdit, R.id.mainImageViewPhoneStateFaceUpHelp, mAlertTypeItemTitle, R.id.mainTableRowPhoneStateFaceUp);

        setEnumEventListener(R.string.pref_alerttime, R.string.pref_alerttime_title, R.string.pref_alerttime_summary, R.id.mainTextViewAlertTimeValue, R.id.mainImageViewAlertTimeEdit, R.id.mainImageViewAlertTimeHelp, mAlertTimeItemTitle, R.array.alerttime_value, R.id.mainTableRowAlertTime);
        setEnumEventListener(R.string.pref_alertinterval, R.string.pref_alertinterval_title, R.string.pref_alertinterval_summary, R.id.mainTextViewAlertIntervalValue, R.id.mainImageViewAlertIntervalEdit, R.id.mainImageViewAlertIntervalHelp, mAlertIntervalItemTitle, R.array.alertinterval_value, R.id.mainTableRowAlertInterval);
        setEnumEventListener(R.string.pref_alertcount, R.string.pref_alertcount_title, R.string.pref_alertcount_summary, R.id.mainTextViewAlertCountValue, R.id.mainImageViewAlertCountEdit, R.id.mainImageViewAlertCountHelp, mAlertCountItemTitle, R.array.alertcount_value, R.id.mainTableRowAlertCount);
        setEnumEventListener(R.string.pref_smartalert, R.string.pref_smartalert_title, R.string.pref_smartalert_summary, R.id.mainTextViewSmartAlertValue, R.id.mainImageViewSmartAlertEdit, R.id.mainImageViewSmartAlertHelp, mSmartAlertItemTitle, R.array.smartalert_value, R.id.mainTableRowSmartAlert);
        // zeroBased is false here, so slider position 0 maps to volume 10 and not to 0.
        setVolumeEventListener(R.string.pref_alertvolumelimit, R.string.pref_alertvolumelimit_title, R.string.pref_alertvolumelimit_summary, R.id.mainTextViewAlertVolumeLimitValue, R.id.mainImageViewAlertVolumeLimitEdit, R.id.mainImageViewAlertVolumeLimitHelp, R.array.alertvolumelimit, R.array.alertvolumelimit_value, R.id.mainTableRowAlertVolumeLimit, Application.DEF_MAX_VOLUME, false);
        setRingtoneEventListener(R.string.pref_ringtone, R.string.pref_ringtone_title, R.string.pref_ringtone_summary, R.id.mainTextViewRingtoneSelectedTitle, R.id.mainImageViewRingtoneEdit, R.id.mainImageViewRingtoneHelp, R.id.mainTableRowRingtone);

        setBooleanEventListener(R.string.pref_sleepflag, R.string.pref_sleepflag_title, R.string.pref_sleepflag_summary, R.id.mainTextViewSleepFlagValue, R.id.mainImageViewSleepFlagEdit, R.id.mainImageViewSleepFlagHelp, R.id.mainTableRowSleepFlag);
        setSleepTimeEventListener(R.string.pref_sleeptime, R.string.pref_sleeptime_title, R.string.pref_sleeptime_summary, R.id.mainTextViewSleepTimeTitle, R.id.mainImageViewSleepTimeEdit, R.id.mainImageViewSleepTimeHelp, R.id.mainTableRowSleepTime);
        // The instant-alert rows reuse the call and XMS titles but share one summary text between
        // them.
        setBooleanEventListener(R.string.pref_instantcallalertflag, R.string.pref_callflag_title, R.string.pref_instantalertflag_summary, R.id.mainTextViewInstantCallAlertFlagValue, R.id.mainImageViewInstantCallAlertFlagEdit, R.id.mainImageViewInstantCallAlertFlagHelp, R.id.mainTableRowInstantCallAlertFlag);
        setBooleanEventListener(R.string.pref_instantxmsalertflag, R.string.pref_xmsflag_title, R.string.pref_instantalertflag_summary, R.id.mainTextViewInstantXmsAlertFlagValue, R.id.mainImageViewInstantXmsAlertFlagEdit, R.id.mainImageViewInstantXmsAlertFlagHelp, R.id.mainTableRowInstantXmsAlertFlag);
        setBooleanEventListener(R.string.pref_powerkeyflag, R.string.pref_powerkeyflag_title, R.string.pref_powerkeyflag_summary, R.id.mainTextViewPowerKeyFlagValue, R.id.mainImageViewPowerKeyFlagEdit, R.id.mainImageViewPowerKeyFlagHelp, R.id.mainTableRowPowerKeyFlag);
        setBooleanEventListener(R.string.pref_exceptionlistflag, R.string.pref_exceptionlistflag_title, R.string.pref_exceptionlistflag_summary, R.id.mainTextViewExceptionListFlagValue, R.id.mainImageViewExceptionListFlagEdit, R.id.mainImageViewExceptionListFlagHelp, R.id.mainTableRowExceptionListFlag);
        setEditTextEventListener(R.string.pref_exceptionlistxmstext, R.string.pref_exceptionlistxmstext_title, R.string.pref_exceptionlistxmstext_summary, R.id.mainTextViewExceptionListTextValue, R.id.mainImageViewExceptionListTextEdit, R.id.mainImageViewExceptionListTextHelp, R.id.mainTableRowExceptionListText);

        // The status is drawn once before the timer starts, so the line is correct right away and
        // does not wait for the first timer message.
        updateMainStatus();

        // The timer delivers its messages to mHandler. onPause pauses it and onResume resumes it,
        // so status redraws stop while the activity is in the background.
        mTimer.start(mHandler, 1000, 0, true);

        TextView textViewHelp = findViewById(R.id.mainTextViewHelp);
        textViewHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                L.Util.startActivity(mActivity, AboutActivity.class, null, null, null);
            }
        });

        // for test
        Button button = findViewById(R.id.mainButtonTestCall);
        // These labels replace whatever text the layout gives the test buttons. Each test button
        // sends a fixed command to RobotService or to the trace helper.
        button.setText("InitTrc");
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                L.Trace.init(mActivity, TAG, "InitTrace is clicked");
            }
        });
        button = findViewById(R.id.mainButtonTestSms);
        button.setText("Incom");
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RobotService.control(mActivity, Str.NotifiactionScreenService, Str.incoming, null, true);
            }
        });
        button = findViewById(R.id.mainButtonTestMms);
        button.setText("InXms");
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RobotService.control(mActivity, Str.NotifiactionScreenService, Str.sms, null, true);
            }
        });
        button = findViewById(R.id.mainButtonTestSmsX);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A sample number string with brackets, dots, spaces, # and * is passed to the
                // phone lookup helpers under each flag combination shown.
                String test1 = "+010(129).3 4  56# *";
                L.PhoneLookup.getNameBest(mContext, test1);

                L.PhoneLookup.getPurePhoneNumber(test1, true, true);
                L.PhoneLookup.getPurePhoneNumber(test1, false, true);
                L.PhoneLookup.getPurePhoneNumber(test1, false, false);
            }
        });

        // The services are stopped before the permission check. The stop is sent whether or not
        // permission is later granted.
        RobotService.missedCallService(mContext, Str.stop, 0, 0, 0, 0, 0, TAG);
        RobotService.control(mContext, Str.NotifiactionScreenService, Str.stop, "", false);
        // Service starting is at the initializeLastTime();
        mMainPermission.check(MainPermission.REQUEST_ID_DEFAULT);
    }

    /**
     * Stores the XMS flag and updates its ON/OFF text. onResume calls it after notification access
     * has been granted.
     */
    private void setXmsFlag(Boolean value) {
        L.Pref.putBoolean(mContext, getString(R.string.pref_xmsflag), value);
        TextView textView = findViewById(R.id.mainTextViewXmsFlagValue);
        textView.setText(Str.getOnOff(value));
    }

    /**
     * Colors the XMS title and value white when the flag is on and "#ffc000" when it is off. It
     * runs on every resume and after the XMS dialog changes the flag.
     */
    private void setXmlFlagTextColor() {
        TextView textView;
        boolean xmsOn = L.Pref.getBoolean(mContext, getString(R.string.pref_xmsflag), false);
        String hex = "#ffffff";
        if (!xmsOn)  {
            hex = "#ffc000";
        }
        textView = findViewById(R.id.mainTextViewXmsFlagtTitle);
        textView.setTextColor(Color.parseColor(hex));
        textView = findViewById(R.id.mainTextViewXmsFlagValue);
        textView.setTextColor(Color.parseColor(hex));
    }

    // Finishes the initialization once the permission checks are done.
    private void initializeLastTime() {
        // Marks all permissions granted before checking notification access. The ringtone fallback
        // and the label below do not depend on the outcome of that check.
        L.Pref.putBoolean(mContext, C.prefPermissionAllGranted, true);
        String ringtoneTitle;
        ringtoneTitle = L.Pref.getString(mContext, getString(R.string.pref_ringtone), "");
        // An empty ringtone preference is replaced by the system default ringtone URI. If no
        // default exists, the empty string is stored again and displayRingtoneName receives "".
        if (ringtoneTitle.equals("")) {
            Uri defaultRingtone = L.Sys.getRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE);
            if (defaultRingtone != null) {
                ringtoneTitle = defaultRingtone.toString();
            }
            L.Pref.putString(mContext, getString(R.string.pref_ringtone), ringtoneTitle);
        }
        TextView textView = findViewById(R.id.mainTextViewRingtoneSelectedTitle);
        textView.setText(Application.displayRingtoneName(mActivity, ringtoneTitle));

        // Notification access is checked only after MissedCallTopView.checkPermission passes. When
        // it fails nothing else happens here, but onActivityResult calls this method again
        // whenever MissedCallTopView reports a handled result, so the check is retried then.
        if (!MissedCallTopView.checkPermission(mActivity)) {
        }
        else {
            boolean havePermission = NotificationMonitorService.checkPermission(mContext);
            if (havePermission) {
                mRequestNotificationServicePermission = false;
                L.Pref.putBoolean(mContext, C.prefPermissionAllGranted, true);
            }
            else {
                mRequestNotificationServicePermission = true;
                // The flag is set before the user is sent away, so that onResume can recheck
                // access when the user comes back.
                NotificationMonitorService.startPermission(mActivity, C.APP_MISSED_CALL);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to mMainPermission, whose onResultMainPermission either finishes the
        // activity or calls initializeLastTime.
        mMainPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void updateServiceFlag() {
        // Reads pref_serviceflag directly through mPrefs, so it needs the mPrefs assignment made
        // in onCreate.
        boolean bServiceFlag = mPrefs.getBoolean(getString(R.string.pref_serviceflag), false);
        String strServiceFlag = Str.getOnOff(bServiceFlag);
        TextView textView = findViewById(R.id.mainTextViewServiceFlagValue);
        textView.setText(strServiceFlag);
    }

    /**
     * Shows a boolean preference as ON/OFF and wires the edit icon to a two-item dialog. Picking
     * an item saves the value at once; the OK button only closes the dialog. The help icon shows
     * the title and summary strings.
     */
    private void setBooleanEventListener(int preferenceKey, int titleResouurceId, int settingResouurceId, int textViewId, int imageViewEdit, int imageViewHelp, int tableRowId) {
        boolean bFlag = mPrefs.getBoolean(getString(preferenceKey), false);
        String strFlag = Str.getOnOff(bFlag);

        final TextView textView = findViewById(textViewId);
        textView.setText(strFlag);

        ImageView imageView = findViewById(imageViewEdit);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                // The XMS flag needs the notification access permission first.
                if (preferenceKey == R.string.pref_xmsflag) {
                    boolean allowedFlag = NotificationMonitorService.checkPermission(mActivity);
                    if (!allowedFlag) {
                        NotificationMonitorService.startPermission(mActivity, C.APP_MISSED_CALL);
                        mRequestNotificationServicePermission = true;
                        return;
                    }
                }
                // The flag is read again at click time, not taken from the setup value, because
                // onResume or onNewIntent may have changed it since the listener was created.
                boolean bFlag = mPrefs.getBoolean(getString(preferenceKey), false);
                int checked = 0;
                if (bFlag)  {
                    checked = 1;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(titleResouurceId);
                builder.setIcon(R.drawable.ic_btn_edit_no_trim);
                builder.setSingleChoiceItems(mBooleanItemTitle, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean value = false;
                        // which is the dialog item index, so with mBooleanItemTitle index 1 (ON)
                        // saves true and index 0 (OFF) saves false.
                        if (which == 1) {
                            value = true;
                        }
                        L.Pref.putBoolean(mContext, getString(preferenceKey), value);
                        String strFlag = Str.getOnOff(value);
                        textView.setText(strFlag);
                        if (preferenceKey == R.string.pref_serviceflag) {
                            // On API 31 and later, switching the service flag also starts or stops
                            // RobotService right away. On older versions only the preference
                            // changes here.
                            if (L.isApi31OrLater()) {
                                if (value) {
                                    RobotService.control(mContext, Str.RobotStart, "", "", false);
                                } else {
                                    RobotService.control(mContext, Str.RobotStop, "", "", false);
                                }
                            }
                        }
                        if (preferenceKey == R.string.pref_xmsflag) {
                            setXmlFlagTextColor();
                        }
                    }
                });
                builder.setPositiveButton(R.string.dw_btn_ok, null);
                builder.show();
            }
        });

        imageView = findViewById(imageViewHelp);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                showDialogHelp(titleResouurceId, settingResouurceId);
            }
        });
    }

    /**
     * Shows a string preference as the title at the index of its stored value in the value array,
     * with "0" as the default. Picking an item commits the matching value string and updates the
     * label.
     */
    private void setEnumEventListener(int preferenceKey, int titleResouurceId, int settingResouurceId, int textViewId, int imageViewEdit, int imageViewHelp, String[] itemTitle, int arrayResouurceId, int tableRowId) {
        int selectedIndex = L.String.getIndexOfStringArray(mContext, preferenceKey, arrayResouurceId, "0");
        final TextView textView = findViewById(textViewId);
        textView.setText(itemTitle[selectedIndex]);

        ImageView imageView = findViewById(imageViewEdit);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                // The index is looked up again when the icon is clicked, so the dialog opens on
                // the value stored at that moment.
                int selectedIndex = L.String.getIndexOfStringArray(mContext, preferenceKey, arrayResouurceId, "0");
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(titleResouurceId);
                builder.setIcon(R.drawable.ic_btn_edit_no_trim);

                builder.setSingleChoiceItems(itemTitle, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor editor = mPrefs.edit();
                        // commit writes synchronously, so the value is on disk before the label
                        // changes and before anything else reads the key.
                        editor.putString(getString(preferenceKey), L.String.getValueFromStringArray(mContext, arrayResouurceId, which));
                        editor.commit();

                        textView.setText(itemTitle[which]);
                    }
                });
                builder.setPositiveButton(R.string.dw_btn_ok, null);
                builder.show();
            }
        });

        imageView = findViewById(imageViewHelp);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                showDialogHelp(titleResouurceId, settingResouurceId);
            }
        });
    }
    /**
     * Shows a phone-state bitmask as three on/off icons and edits it with a multi-choice dialog.
     * Each check or uncheck rebuilds the whole mask and saves it at once, so the OK button only
     * closes the dialog.
     */
    private void setEnumMultiEventListener(int preferenceKey, int defaultValue, int titleResouurceId, int settingResouurceId, int[] imageActionItem, int imageViewEdit, int imageViewHelp, String[] itemTitle, int tableRowId) {
        int phoneStateType = L.Pref.getInt(mContext, getString(preferenceKey), defaultValue);
        boolean[] selectedArray = Application.actionArray(phoneStateType);
        Application.setActionIcon(mActivity, imageActionItem, selectedArray);

        ImageView imageView = findViewById(imageViewEdit);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(titleResouurceId);
                builder.setIcon(R.drawable.ic_btn_edit_no_trim);

                builder.setMultiChoiceItems(itemTitle, selectedArray, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // The mask is read again from the preference before the one tapped item is
                        // flipped. Each click therefore builds on the stored state rather than on
                        // a copy made at setup.
                        boolean[] selectedArray = Application.actionArray(L.Pref.getInt(mContext, getString(preferenceKey), defaultValue));
                        selectedArray[which] = isChecked;

                        // bit 0: ringtone, bit 1: vibration, bit 2: flash
                        int phoneStateType = 0;
                        // Adding each bit constant at most once gives the same result as a bitwise
                        // OR. For example, ringtone and flash checked gives
                        // DEF_PHONESTATE_BIT_MELODY + DEF_PHONESTATE_BIT_FLASH.
                        if (selectedArray[0]) {
                            phoneStateType = phoneStateType + Application.DEF_PHONESTATE_BIT_MELODY;
                        }
                        if (selectedArray[1]) {
                            phoneStateType = phoneStateType + Application.DEF_PHONESTATE_BIT_VIBRATE;
                        }
                        if (selectedArray[2]) {
                            phoneStateType = phoneStateType + Application.DEF_PHONESTATE_BIT_FLASH;
                        }
                        L.Pref.putInt(mContext, getString(preferenceKey), phoneStateType);

                        // The saved mask is expanded back into an array so the icons show exactly
                        // what was stored.
                        selectedArray = Application.actionArray(phoneStateType);
                        Application.setActionIcon(mActivity, imageActionItem, selectedArray);
                    }
                });
                builder.setPositiveButton(R.string.dw_btn_ok, null);
                builder.show();
            }
        });

        imageView = findViewById(imageViewHelp);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                showDialogHelp(titleResouurceId, settingResouurceId);
            }
        });
    }

    /**
     * Shows a volume limit as a title and edits it with a seek bar that plays the alert sound at
     * each position. Slider index maps to volume as (index + 1) * 10, or index * 10 when zeroBased
     * is true. For example, index 4 stores "50" here.
     */
    private void setVolumeEventListener(int preferenceKey, int titleResouurceId, int settingResouurceId, int textViewId, int imageViewEdit, int imageViewHelp, int arrayResourceId, int arrayValueResourceId, int tableRowId, String defaultValue, boolean zeroBased) {
        final String[] itemTitle = getResources().getStringArray(arrayResourceId);
        int selectedIndex = L.String.getIndexOfStringArray(mContext, preferenceKey, arrayValueResourceId, defaultValue);
        final TextView textView = findViewById(textViewId);
        // The stored value selects the displayed title by its index in the value array. The title
        // array and the value array must therefore line up entry by entry.
        textView.setText(itemTitle[selectedIndex]);

        ImageView imageView = findViewById(imageViewEdit);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                int ringerMode = ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
                // In silent ringer mode the dialog is not opened; only a toast is shown, since a
                // preview could not be heard.
                if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    L.Toast.show(mContext, getString(R.string.toast_silent_mode_not_work), Toast.LENGTH_SHORT, Gravity.CENTER);
                    return;
                }

                int selectedIndex = L.String.getIndexOfStringArray(mContext, preferenceKey, arrayValueResourceId, defaultValue);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_volume, null);
                final TextView volumeTextView = linearLayout.findViewById(R.id.dialogVolumeText);
                volumeTextView.setText(itemTitle[selectedIndex]);
                SeekBar seekBar = linearLayout.findViewById(R.id.dialogVolumeSeekBar);
                // The slider range covers every index of the title array, so the value passed to
                // onProgressChanged can always index itemTitle.
                seekBar.setMax(itemTitle.length - 1);
                seekBar.setProgress(selectedIndex);
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                        volumeTextView.setText(itemTitle[value]);
                        textView.setText(itemTitle[value]);
                        int volume = (value + 1) * 10;
                        if (zeroBased) {
                            volume = value * 10;
                        }
                        // Every slider movement saves the volume right away, before any sound
                        // plays, so closing the dialog any way keeps the last position.
                        L.Pref.putString(mContext, getString(preferenceKey), Integer.toString(volume));
                        String filePathOrUri = L.Pref.getString(mContext, getString(R.string.pref_ringtone), null);
                        int ringtoneType = L.Pref.getInt(mContext, getString(R.string.pref_ringtonetype), -1);
                        // A notification sound is restarted at the new volume. Any other type
                        // keeps playing and only its volume is changed, or it is started if it is
                        // not playing yet.
                        if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
                            // Notification sounds are restarted at the new volume.
                            if (mRingtoneManager.isPlaying(mContext)) {
                                mRingtoneManager.stop(mContext, false);
                            }
                            mRingtoneManager.play(mContext, volume, filePathOrUri);
                        }
                        else {
                            if (!mRingtoneManager.isPlaying(mContext)) {
                                mRingtoneManager.play(mContext, volume, filePathOrUri);
                            }
                            else {
                                mRingtoneManager.setVolume(mContext, volume);
                            }
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {}
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {}
                });

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setTitle(titleResouurceId);
                builder.setIcon(R.drawable.ic_btn_edit_no_trim);
                builder.setView(linearLayout);
                builder.setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both OK and cancel stop the preview. onPause also stops it in case the
                        // activity leaves while the dialog is still open.
                        mRingtoneManager.stop(mContext, true);
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        mRingtoneManager.stop(mContext, true);
                    }
                });
                builder.show();
            }
        });

        imageView = findViewById(imageViewHelp);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                showDialogHelp(titleResouurceId, settingResouurceId);
            }
        });
    }

    /**
     * Shows the sleep time using displaySleepTime and edits it with the sleep-time dialog layout.
     * DEF_SLEEPTIME is the fallback both here and where onCreate seeds the key.
     */
    private void setSleepTimeEventListener(int preferenceKey, int titleResouurceId, int settingResouurceId, int textViewId, int imageViewEdit, int imageViewHelp, int tableRowId) {
        String value = mPrefs.getString(getString(preferenceKey), Application.DEF_SLEEPTIME);
        final TextView textView = findViewById(textViewId);
        textView.setText(Application.displaySleepTime(value));

        ImageView imageView = findViewById(imageViewEdit);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                final String value = mPrefs.getString(getString(preferenceKey), Application.DEF_SLEEPTIME);

                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_sleeptime, null);

                Application.putSleepTimeOnAlertDialog(linearLayout, value);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(titleResouurceId);
                builder.setIcon(R.drawable.ic_btn_edit_no_trim);
                builder.setView(linearLayout);
                builder.setNegativeButton(R.string.dw_btn_cancel, null);
                builder.setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The value is written to R.string.pref_sleeptime and then read back
                        // through preferenceKey. The two are the same key because onCreate passes
                        // pref_sleeptime to this method.
                        String value = Application.getSleepTimeFromAlertDialog(linearLayout);

                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString(getString(R.string.pref_sleeptime), value);
                        editor.commit();

                        value = mPrefs.getString(getString(preferenceKey), Application.DEF_SLEEPTIME);
                        textView.setText(Application.displaySleepTime(value));
                    }
                });

                builder.show();
            }
        });

        imageView = findViewById(imageViewHelp);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                showDialogHelp(titleResouurceId, settingResouurceId);
            }
        });
    }

    /**
     * Wraps the value in single quotes, so an empty exception text still shows as '' instead of a
     * blank label. For example, "abc" becomes 'abc'. Locale.ENGLISH keeps the formatting
     * independent of the device locale.
     */
    private String displayEditTextValue(String value) {
        String text = String.format(Locale.ENGLISH, "'%s'", value);
        return text;
    }

    /**
     * Edits a free-text preference in an input dialog. Cancel discards the edit, and OK stores the
     * text exactly as typed, including an empty string.
     */
    private void setEditTextEventListener(int preferenceKey, int titleResouurceId, int settingResouurceId, int textViewId, int imageViewEdit, int imageViewHelp, int tableRowId) {
        final String value = mPrefs.getString(getString(preferenceKey), "");
        final TextView textView = findViewById(textViewId);
        textView.setText(displayEditTextValue(value));

        ImageView imageView = findViewById(imageViewEdit);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                final String value = L.Pref.getString(mContext, getString(preferenceKey), "");
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.dialog_input_text, null);
                final EditText userInput = linearLayout.findViewById(R.id.dialogInputTextEditTextUserInput);
                userInput.setText(value);

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(titleResouurceId);
                builder.setIcon(R.drawable.ic_btn_edit_no_trim);
                builder.setView(linearLayout);
                builder.setNegativeButton(R.string.dw_btn_cancel, null);
                builder.setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = userInput.getText().toString();
                        // Saving here does not rerun overwriteExceptionListFlag, so changing the
                        // text does not change the exception-list flag.
                        L.Pref.putString(mContext, getString(preferenceKey), value);
                        textView.setText(displayEditTextValue(value));
                    }
                });
                builder.show();
            }
        });

        imageView = findViewById(imageViewHelp);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                showDialogHelp(titleResouurceId, settingResouurceId);
            }
        });
    }

    /**
     * Shows the selected ringtone's name and wires the edit icon to a choice between the ringtone
     * picker and the notification-sound picker. Both choices launch the picker with the stored URI
     * preselected.
     */
    private void setRingtoneEventListener(int preferenceKey, int titleResouurceId, int settingResouurceId, int textViewTitleId, int imageViewEdit, int imageViewHelp, int tableRowId) {
        String value = L.Pref.getString(mContext, getString(preferenceKey), "");
        // Fall back to the default sound when the saved ringtone can't be loaded.
        boolean bDefault = false;
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, Uri.parse(value));
        if (ringtone == null) {
            bDefault = true;
        }
        // When the stored URI cannot be loaded, the default URI for the stored ringtone type is
        // used and saved back. The label and later previews then use a sound that exists.
        if (bDefault) {
            int defaultRingtoneType = L.Pref.getInt(mContext, getString(R.string.pref_ringtonetype), RingtoneManager.TYPE_RINGTONE);
            Uri defaultRingtoneUri = RingtoneManager.getDefaultUri(defaultRingtoneType);
            value = defaultRingtoneUri.toString();
            L.Pref.putString(mContext, getString(preferenceKey), value);
        }

        TextView textView = findViewById(textViewTitleId);
        textView.setText(Application.displayRingtoneName(mContext, value));

        ImageView imageView = findViewById(imageViewEdit);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.pref_ringtonetype_title);
                builder.setMessage(R.string.pref_ringtonetype_summary);
                // Each button records its sound type in mSavedRingtoneType before launching the
                // picker. onActivityResult stores that type only if a sound is actually picked.
                builder.setPositiveButton(R.string.pref_ringtonetype_ringtone, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedRingtoneSoundUri = mPrefs.getString(getString(preferenceKey), "");
                        mSavedRingtoneType = RingtoneManager.TYPE_RINGTONE;
                        L.Util.startActivityForResultPickRingtone(mActivity, Application.REQ_CODE_PICK_RINGTONE, getString(R.string.pref_ringtone_title), mSavedRingtoneType, true, selectedRingtoneSoundUri);
                    }
                });
                builder.setNegativeButton(R.string.pref_ringtonetype_notification, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedRingtoneSoundUri = mPrefs.getString(getString(preferenceKey), "");
                        mSavedRingtoneType = RingtoneManager.TYPE_NOTIFICATION;
                        L.Util.startActivityForResultPickRingtone(mActivity, Application.REQ_CODE_PICK_RINGTONE, getString(R.string.pref_ringtone_title), mSavedRingtoneType, false, selectedRingtoneSoundUri);
                    }
                });
                builder.show();
            }
        });

        imageView = findViewById(imageViewHelp);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectedTableRow(tableRowId);
                showDialogHelp(titleResouurceId, settingResouurceId);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // Mirrors the service-flag dialog: on API 31 and later, RobotService is started again on
        // every resume while the flag is on.
        if (L.Pref.getBoolean(mContext, getString(R.string.pref_serviceflag), false) && L.isApi31OrLater()) {
            RobotService.control(mContext, Str.RobotStart, "", "", false);
        }
        mResumeFlag = true;
        updateServiceFlag();
        mTimer.resume();

        // Runs only after the user was sent to grant notification access. If access is now
        // granted, the XMS flag is turned on.
        if (mRequestNotificationServicePermission) {
            boolean havePermission = NotificationMonitorService.onResumeCheckPermission(mActivity);
            // if allowed, we can enable Xms service for instance.
            if (havePermission) {
                L.Pref.putBoolean(mContext, C.prefPermissionAllGranted, true);
                setXmsFlag(true);
            }
        }
        // Runs after the possible setXmsFlag call, so the colors match the final flag value.
        setXmlFlagTextColor();

        if (Application.isDebugMode(mContext)) {
            mLayoutDebug.setVisibility(View.VISIBLE);
        }
        else {
            mLayoutDebug.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Cleared before the preview is stopped and the timer paused, so other code that reads it
        // sees the activity as not resumed.
        mResumeFlag = false;
        Log.d(TAG, "onPause()");

        if (mRingtoneManager.isPlaying(mContext)) {
            mRingtoneManager.stop(mContext, true);
        }
        mTimer.pause();

        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // Debug mode selects a separate menu resource. onOptionsItemSelected handles the ids of
        // both menus.
        if (Application.isDebugMode(mContext)) {
            menuInflater.inflate(R.menu.activity_main_debug, menu);
        } else {
            menuInflater.inflate(R.menu.activity_main, menu);
        }
        return true;
    }

    /**
     * Appends ": ON" or ": OFF" to each additional-service title. Index 0 reads pref2_serviceflag
     * and index 1 reads pref3_serviceflag; for example, a title "X" with its flag on becomes "X:
     * ON".
     */
    private String[] getItemTitle() {
        String[] subMenu = getResources().getStringArray(R.array.additional_services);
        boolean bFlag = false;
        for (int i=0; i<subMenu.length; i++) {
            if (i == 0) {
                bFlag = L.Pref.getBoolean(mContext, getString(R.string.pref2_serviceflag), false);
            } else if (i == 1) {
                bFlag = L.Pref.getBoolean(mContext, getString(R.string.pref3_serviceflag), false);
            }
            String strFlag;
            strFlag = Str.getOnOff(bFlag);
            subMenu[i] += ": " + strFlag;
        }
        return subMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_add) {
            String[] subMenu = getItemTitle();
            new AlertDialog.Builder(mContext)
                    .setTitle(getString(R.string.popup_additional_service_title))
                    .setItems(subMenu, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int index) {
                            // Item index 0 opens Main2Activity and index 1 opens Main3Activity,
                            // matching the flags getItemTitle shows for each. Any other index does
                            // nothing.
                            switch (index) {
                                case 0:
                                    L.Util.startActivity(mContext, Main2Activity.class, null, null, null);
                                    break;
                                case 1:
                                    L.Util.startActivity(mContext, Main3Activity.class, null, null, null);
                                    break;
                            }
                        }
                    })
                    .show();
            return true;
        } else if (id == R.id.action_settings) {
            L.Util.startActivity(mContext, SettingsActivity.class, null, null, null);
            return true;
        } else if (id == R.id.action_appinfo) {
            L.Util.startActivity(mContext, AboutActivity.class, null, null, null);
            return true;
        } else if (id == R.id.action_see_other_apps) {
            SelfAdsActivity.checkAndStart(mContext, false, false);
            return true;
        } else if (id == R.id.action_go_to_appstore)	{
            L.Util.openAppStore(mContext, "com.lanvivel.missedcallalert", true);
            return true;
        } else if (id == R.id.action_recommend_through_sms)	{
            if (!L.Util.tellFriendBySMS(mContext, "com.lanvivel.missedcallalert", "", null)) {
                L.Toast.show(mContext, getString(R.string.toast_service_not_available), Toast.LENGTH_SHORT, Gravity.CENTER);
            }
            return true;
        }
        else return false;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Stops the orientation listener started by the first-run probe, then sets the status to
        // null so the next updateMainStatus hides the line.
        mOrientation.stop(mContext);
        L.Pref.putString(mContext, getString(R.string.pref_mainstatus), null);

        super.onDestroy();
    }

    /**
     * Offers change, delete and cancel for the user picture. Change starts the photo picker, which
     * leads to the crop step. Delete clears the stored path and redraws the picture view. Cancel,
     * at index 2, matches no case and only closes the menu.
     */
    private void showDialogPictureMenu(File outputFile) {
        String[] subMenu = {getString(R.string.dw_btn_change), getString(R.string.dw_btn_delete), getString(R.string.dw_btn_cancel)};
        int pictureKey = R.string.pref_userpicturesetting_title;
        new AlertDialog.Builder(mContext)
                .setTitle(pictureKey)
                .setIcon(R.drawable.ic_btn_edit_no_trim)
                .setItems(subMenu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int index) {
                        Uri destinationUri = Uri.fromFile(outputFile);
                        switch (index) {
                            case 0:
                                // Launch the photo picker and allow the user to choose an image.
                                photoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
                                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                                        .build());
                                break;
                            case 1:
                                // Only the stored path is emptied; the file itself stays on disk.
                                // setImageView is then called to redraw the picture view.
                                L.FileDB.putString(mContext, Str.userPictureFilePath, "");
                                Application.setImageView(mActivity, R.id.mainImageViewPicture, 0);
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Handles the crop result. On success the cropped image is loaded, saved into mOutputFile, and
     * only then is its path stored and the view redrawn, so the stored path never points to an
     * unwritten file. Any exception during these steps is printed and the stored path is left
     * unchanged.
     */
    private final ActivityResultLauncher<CropImageContractOptions> cropImageLauncher =
        registerForActivityResult(
                new CropImageContract(),
                result -> {
                    if (result.isSuccessful()) {
                        // use the returned uri
                        try {
                            Uri uriContent = result.getUriContent();
                            Bitmap bitmap = L.Image.loadFromUri(mContext, uriContent);
                            L.Image.saveBitmap(bitmap, mOutputFile);
                            L.FileDB.putString(mContext, Str.userPictureFilePath, mOutputFile.getPath());
                            Application.setImageView(mActivity, R.id.mainImageViewPicture, 0);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // an error occurred
                        Exception exception = result.getError();
                        if (exception != null) {
                            exception.printStackTrace();
                        }
                    }
                });

    /**
     * A null URI means the picker closed without a choice, and nothing happens. A picked image
     * goes straight to the cropper, locked to a 6:4 ratio to match the frame resized in onCreate.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
        uri -> {
            if (uri != null) {
                // Crop the picked image to a 6:4 ratio.
                CropImageOptions cropImageOptions = new CropImageOptions();
                cropImageOptions.fixAspectRatio = true;
                cropImageOptions.aspectRatioX = 6;
                cropImageOptions.aspectRatioY = 4;
                cropImageOptions.guidelines = CropImageView.Guidelines.ON;
                CropImageContractOptions cropImageContractOptions = new CropImageContractOptions(uri, cropImageOptions);
                cropImageLauncher.launch(cropImageContractOptions);
            }
        });


    /**
     * Shows a help dialog. Both arguments are string resource ids, for the title and the message.
     */
    void showDialogHelp(int key, int value) {
        new AlertDialog.Builder(mContext)
                .setTitle(key)
                .setIcon(R.drawable.ic_btn_help_no_trim)
                .setMessage(value)
                .setPositiveButton(R.string.dw_btn_ok, null)
                .show();
    }
    /**
     * Like showDialogHelp, but pressing OK also highlights the SKT row.
     */
    void showDialogSKTT(int key, int value) {
        new AlertDialog.Builder(mContext)
                .setTitle(key)
                .setIcon(R.drawable.ic_btn_help_no_trim)
                .setMessage(value)
                .setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        selectedTableRow(R.id.mainTableRowSKTFlag);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The type chosen before the ringtone picker's launch is saved only when the picker returns
        // OK with a non-null URI.
        if (requestCode == Application.REQ_CODE_PICK_RINGTONE) {
            // ringtone picker
            if (resultCode == RESULT_OK) {
                // A picked URI is saved together with the type recorded when the picker was
                // launched. The label is updated immediately, without waiting for the next
                // onCreate.
                Uri intentUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                if (intentUri != null) {
                    String filePathOrUri = intentUri.toString();
                    L.Pref.putString(mContext, getString(R.string.pref_ringtone), filePathOrUri);
                    L.Pref.putInt(mContext, getString(R.string.pref_ringtonetype), mSavedRingtoneType);
                    String ringtoneTitle = Application.displayRingtoneName(mContext, filePathOrUri);

                    TextView textView = findViewById(R.id.mainTextViewRingtoneSelectedTitle);
                    textView.setText(ringtoneTitle);
                }
            }
        }
        else if (requestCode != 203) {
            if (MissedCallTopView.onActivityResult(mActivity, requestCode, resultCode, intent)) {
                initializeLastTime();
            }
        }
    }

    /**
     * Highlights one settings row with a rounded colored background. Any row highlighted before is
     * cleared first. For example, tapping row B while row A is highlighted makes A transparent and
     * B colored, with mSelectedTableRowId then holding B's id.
     */
    void selectedTableRow(int tableRowId) {
        Log.e(TAG, "selectedTableRow(): tableRowId=" + tableRowId);
        if (mSelectedTableRowId > 0) {
            unselectedTableRow();
        }
        mSelectedTableRowId = tableRowId;
        TableRow tableRow = findViewById(tableRowId);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#30a9d3"));
        shape.setCornerRadius(5);
        tableRow.setBackgroundDrawable(shape);
    }
    void unselectedTableRow() {
        Log.e(TAG, "unselectedTableRow(): mSelectedTableRowId=" + mSelectedTableRowId);
        // Resource ids are positive, so 0 means no row is highlighted and the call does nothing.
        if (mSelectedTableRowId > 0) {
            TableRow tableRow = findViewById(mSelectedTableRowId);
            tableRow.setBackgroundColor(Color.TRANSPARENT);
            mSelectedTableRowId = 0;
        }
    }

    /**
     * Uses the SENSOR_DELAY_UI rate. The field initializer runs during construction, so the object
     * exists before onCreate starts the probe, even though it is declared last.
     */
    private Lanvivel2SensorOrientation mOrientation = new Lanvivel2SensorOrientation(SensorManager.SENSOR_DELAY_UI) {
        @Override
        public void onChanged(boolean isAvailable, float azimuth, float pitch, float roll) {
            // Records whether the orientation sensors answered. The face-down and face-up rows are
            // shown only when this is true.
            L.Pref.putBoolean(mContext, Str.sensorAvailableFlag, isAvailable);
            changeLayoutBySensorStatus();
        }
    };
}
