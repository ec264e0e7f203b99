/*
 * Implements a settings screen in which each table row shows one stored preference with an edit
 * icon and a help icon. The setup helpers called from onCreate read the stored value into the
 * row's label and attach click listeners, and each edit dialog writes the new value back and
 * refreshes the label straight away. Tapping any icon first highlights its row through
 * selectedTableRow, and only one row stays highlighted. A user picture runs through two launchers:
 * the photo picker feeds the 6:4 cropper, which saves into mOutputFile and records the path. Work
 * that waits on a system settings screen is parked in mResumeRunnable and finished in onResume,
 * and any ringtone preview is stopped in onPause.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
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

import java.io.File;
import java.util.Locale;

public class Main3Activity extends AppCompatActivity {
	private final String TAG = "Main3Activity";

	/**
	 * Captured as fields because inside the many anonymous listeners below `this` refers to the
	 * listener, not the activity.
	 */
	private Context mContext = this;
	private Activity mActivity = this;

	private SharedPreferences mPrefs = null;

	private LinearLayout mLayoutDebug = null;

	/**
	 * Set true in onResume and false in onPause, so it tells whether this screen is in the
	 * foreground; it is static, so every instance shares it.
	 */
	static boolean mResumeFlag = false;
	/**
	 * Deferred step for a permission the user must grant in another screen; onResume runs it once
	 * and then clears it.
	 */
	private Runnable mResumeRunnable = null;

	// For User Picture
	private boolean mPickedImageCopyFlag = false;
	/**
	 * Target file for the cropped user picture, created in onCreate; both picture click handlers
	 * do nothing while it is null.
	 */
	private File mOutputFile = null;

	// 選択されたテーブル行
	private int mSelectedTableRowId = 0;

	/**
	 * A result is acted on only for REQUEST_ID_DEFAULT. Permissions already granted always fill in
	 * the default ringtone. An answer to the request does so only when the permission was granted
	 * and otherwise ends the app.
	 */
	private MainPermission mMainPermission = new MainPermission(this) {
		@Override
		public void onResultMainPermission(int what, int requestId, boolean isGranted) {
			if (requestId == MainPermission.REQUEST_ID_DEFAULT) {
				if (what == MainPermission.PERMISSION_ALREADY_GRANTED) {
					initializeLastTime();
				} else if (what == MainPermission.PERMISSION_REQUEST_RESULT) {
					// 実行時権限取得確認
					if (!isGranted) {	// NOT OK
						// 権限なしの場合は、アプリを終了する
						L.finishByPermission(mActivity);
					} else {
						initializeLastTime();
					}
				}
			}
		}
	};

	/**
	 * Filled from string-array resources in onCreate and null before that, so listener setup has
	 * to happen after loading.
	 */
	String[] mAlertTypeItemTitle = null;
	String[] mAlertIntervalItemTitle = null;
	String[] mAlertCountItemTitle = null;
	String[] mSmartAlertItemTitle = null;
	/**
	 * Index 0 is OFF and 1 is ON, which matches the boolean dialog mapping `which == 1` to true
	 * and a stored true to position 1.
	 */
	String[] mBooleanItemTitle = {"OFF", "ON"};

	/**
	 * Plays the alert preview while the volume slider moves; created in onCreate and stopped on
	 * OK, cancel and onPause.
	 */
	private Lanvivel2RingtoneManager mRingtoneManager = null;

	/**
	 * On success, the cropped image is decoded from the result URI, written to mOutputFile, its
	 * path is stored under userPictureFilePath3 and the picture view is redrawn; an exception at
	 * any step skips the steps after it.
	 */
	private final ActivityResultLauncher<CropImageContractOptions> cropImageLauncher = registerForActivityResult(
			new CropImageContract(), result -> {
				if (result.isSuccessful()) {
					try {
						// The image was successfully cropped, and you now have a URI to the cropped image
						Uri croppedImageUri = result.getUriContent();
						// Load the bitmap from the URI
						Bitmap croppedBitmap = L.Image.loadFromUri(mContext, croppedImageUri);
						// Save the cropped bitmap to the file
						L.Image.saveBitmap(croppedBitmap, mOutputFile);
						// Recorded only after saveBitmap returned, so the stored path is written
						// only once the save has finished without an exception.
						L.FileDB.putString(mContext, Str.userPictureFilePath3, mOutputFile.getPath());
						Application.setImageView3(mActivity, R.id.main3ImageViewPicture);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// An error occurred or the operation was canceled
					Exception exception = result.getError();
		            // Cancelling the cropper can leave the error null, so it is checked before
		            // printing.
		            if (exception != null) {
		                exception.printStackTrace();
		            }
				}
			}
	);

	/**
	 * The picker delivers a null URI when the user leaves without choosing, and then nothing
	 * happens; a chosen image goes straight into the cropper.
	 */
	private final ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher =
		registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
			if (uri != null) {
				// Configure the CropImageOptions
				CropImageOptions options = new CropImageOptions();
				options.fixAspectRatio = true;
				// A 6:4 crop matches the 6.0f by 4.0f ratio given to the picture frame in
				// onCreate.
				options.aspectRatioX = 6;
				options.aspectRatioY = 4;
				options.guidelines = CropImageView.Guidelines.ON;
				// Configure the CropImageContractOptions with the Uri and the options
				CropImageContractOptions contractOptions = new CropImageContractOptions(uri, options);
				// Launch the image cropper
				cropImageLauncher.launch(contractOptions);
			}
		});

	/**
	 * Handles intents delivered to the running activity: Str.stop shuts down both services,
	 * Str.updateServiceFlag refreshes the service flag label and highlights its row, and any other
	 * event value is ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		Log.d(TAG, "onNewIntent() ...");
		String eventKey = intent.getStringExtra(Str.event);
		// An intent without the event extra is not a command for this screen.
		if (eventKey == null) {
			return;
		}
		if (eventKey.equals(Str.stop)) {
			// サービス停止
			RobotService.missedCallService(mContext, Str.stop, 0, 0, 0, 0, 0, TAG);
			RobotService.control(mContext, Str.NotifiactionScreenService, Str.stop, "", false);
		} else if (eventKey.equals(Str.updateServiceFlag)) {
			// 通知から、サービスON-OFFをしたとき
			updateServiceFlag();
			// サービスフラグが選択されたテーブル行にして終了
			selectedTableRow(R.id.main3TableRowServiceFlag);
		}
	}

    /**
     * The order of steps matters: the ringtone manager, title arrays and output file exist before
     * the row setup that uses them, defaults are stored before rows read them, and the permission
     * check runs last.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d(TAG, "onCreate() ...");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);

		mRingtoneManager = new Lanvivel2RingtoneManager(mContext);

		// setEnumMultiEventListener below receives mAlertTypeItemTitle, so these must be loaded
		// first.
		mAlertTypeItemTitle = getResources().getStringArray(R.array.alerttype);
		mAlertIntervalItemTitle = getResources().getStringArray(R.array.alertinterval);
		mAlertCountItemTitle = getResources().getStringArray(R.array.alertcount);
		mSmartAlertItemTitle = getResources().getStringArray(R.array.smartalert);

		// User Picture
		// Output Fileは必要
		mOutputFile = L.File.createFile(L.File.getExtDir(mContext, Environment.DIRECTORY_PICTURES), Application.DEF_FILE_NAME_USER_PICTURE3);


		// Rows read their initial values through this instance, while edits are written through
		// L.Pref.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		// サービスフラグが無いときは初期値を保存
        if (!mPrefs.contains(getString(R.string.pref3_serviceflag))) {
            // Default値
			L.Pref.putBoolean(mContext, getString(R.string.pref3_serviceflag), false);
			// Only the service flag key is tested, so these defaults are written together with it
			// the first time; a store that already has the flag never gets them rewritten, and
			// readers fall back to their own default arguments.
			L.Pref.putString(mContext, getString(R.string.pref3_alertvolumelimit), Application.DEF_MAX_VOLUME);
			L.Pref.putBoolean(mContext, getString(R.string.pref3_ignoresilentflag), false);
			// The volume preview compares this type with TYPE_NOTIFICATION to choose between
			// restarting playback and only changing its volume.
			L.Pref.putInt(mContext, getString(R.string.pref3_ringtonetype), RingtoneManager.TYPE_RINGTONE);
			L.Pref.putString(mContext, getString(R.string.pref3_remotecontrolmessage), getString(R.string.pref3_remotecontrolmessage_defaultvalue));
			// This mask uses the same bit layout as setEnumMultiEventListener: bit 1 is item 0,
			// bit 2 is item 1 and bit 4 is item 2. The default (1|2) starts with the first two
			// alert types checked and the third unchecked.
			L.Pref.putInt(mContext, getString(R.string.pref3_phonestate_default), Application.DEF_PHONESTATE_DEFAULT);

        }


		// User Picture
		FrameLayout frameLayoutPicture = findViewById(R.id.main3FrameLayoutPicture);
		// Sizes the frame to the same 6:4 ratio the cropper enforces.
		L.Util.adjustFrameLayoutToDefaultDisplay(this, frameLayoutPicture, 6.0f, 4.0f, -20);
		// Shows the currently recorded picture, or whatever setImageView3 shows when no path is
		// stored.
		Application.setImageView3(this, R.id.main3ImageViewPicture);


		// Main Picture Image
		findViewById(R.id.main3ImageViewPicture).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the picture itself opens the same change/delete menu as the row's edit
				// icon.
				if (mOutputFile != null) {
					// ピクチャーをテーブル行選択
					selectedTableRow(R.id.main3TableRowUserPictureSetting);
					showDialogPictureMenu(mOutputFile);
				}
			}
		});

		// User Picture
		findViewById(R.id.main3ImageViewUserPictureSettingEdit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOutputFile != null) {
					// ピクチャーをテーブル行選択
					selectedTableRow(R.id.main3TableRowUserPictureSetting);
					showDialogPictureMenu(mOutputFile);
				}
			}
		});

		// User Picture
		findViewById(R.id.main3ImageViewUserPictureSettingHelp).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// ピクチャーをテーブル行選択
				selectedTableRow(R.id.main3TableRowUserPictureSetting);
				// Help uses the same dialog as every other row.
				showDialogHelp(R.string.pref_userpicturesetting_title, R.string.pref_userpicturesetting_summary);
			}
		});

		// Debug Layout
		mLayoutDebug = findViewById(R.id.main3LayoutDebug);

		// Service Flag
		setBooleanEventListener(R.string.pref3_serviceflag,
				R.string.pref_serviceflag_title, R.string.pref_serviceflag_summary,
				R.id.main3TextViewServiceFlagValue, R.id.main3ImageViewServiceFlagEdit, R.id.main3ImageViewServiceFlagHelp, R.id.main3TableRowServiceFlag);


		// Phone State Default
		setEnumMultiEventListener(R.string.pref3_phonestate_default, Application.DEF_PHONESTATE_DEFAULT,
				R.string.pref_phonestate_default_title, R.string.pref_phonestate_default_summary_basic,
				new int[]{R.id.main3ImageViewPhoneStateDefaultRingtone, R.id.main3ImageViewPhoneStateDefaultVibration, R.id.main3ImageViewPhoneStateDefaultFlash},
				R.id.main3ImageViewPhoneStateDefaultEdit, R.id.main3ImageViewPhoneStateDefaultHelp,
				mAlertTypeItemTitle, R.id.main3TableRowPhoneStateDefault);

		// Alert Volume Limit
		setVolumeEventListener(R.string.pref3_alertvolumelimit,
				R.string.pref_alertvolumelimit_title, R.string.pref_alertvolumelimit_summary,
				R.id.main3TextViewAlertVolumeLimitValue, R.id.main3ImageViewAlertVolumeLimitEdit, R.id.main3ImageViewAlertVolumeLimitHelp,
				R.array.alertvolumelimit, R.array.alertvolumelimit_value, R.id.main3TableRowAlertVolumeLimit, Application.DEF_MAX_VOLUME, false);

		// Ignore Silent Flag
		setBooleanEventListener(R.string.pref3_ignoresilentflag,
				R.string.pref_ignoresilentflag_title, R.string.pref_ignoresilentflag_summary,
				R.id.main3TextViewIgnoreSilentFlagValue, R.id.main3ImageViewIgnoreSilentFlagEdit, R.id.main3ImageViewIgnoreSilentFlagHelp, R.id.main3TableRowIgnoreSilentFlag);


		// Remote Control Message
		setEditTextEventListener(R.string.pref3_remotecontrolmessage,
				R.string.pref_remotecontrolmessage_title, R.string.pref_remotecontrolmessage_summary,
				R.id.main3TextViewRemoteControlMessageTitle, R.id.main3ImageViewRemoteControlMessageEdit, R.id.main3ImageViewRemoteControlMessageHelp, R.id.main3TableRowRemoteControlMessage);

		// Test Call
		Button btnTestCall = findViewById(R.id.main3ButtonTestCall);
		// These buttons sit in the debug layout, whose visibility onResume sets from isDebugMode.
		btnTestCall.setText("InitTrc");
		btnTestCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});

		// Test SMS
		Button btnTestSms = findViewById(R.id.main3ButtonTestSms);
		// The "PopUp" button hands control to FindPhoneActivity.
		btnTestSms.setText("PopUp");
		btnTestSms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// FIND PHONE
				FindPhoneActivity.control(mActivity);
			}
		});

		// Test MMS
		Button btnTestMms = findViewById(R.id.main3ButtonTestMms);
		btnTestMms.setText("InXms");
		btnTestMms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});

		// Test SMS X
		Button btnTestSmsX = findViewById(R.id.main3ButtonTestSmsX);
		btnTestSmsX.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
			}
		});

		// The same two stop calls as the Str.stop event in onNewIntent, run every time the
		// activity is created.
		RobotService.missedCallService(mContext, Str.stop, 0, 0, 0, 0, 0, TAG);
		RobotService.control(mContext, Str.NotifiactionScreenService, Str.stop, "", false);


		// Permission Check
		mMainPermission.check(MainPermission.REQUEST_ID_DEFAULT);

    }


	/**********************************************
	 * Initialize Last Time
	 * 着信音が未設定ならデフォルト着信音を保存
	 **********************************************/
	private void initializeLastTime() {
		// An empty string counts as unset, so a ringtone the user already chose is kept and only a
		// missing one is filled with the system default ringtone URI.
		if (L.Pref.getString(mContext, getString(R.string.pref3_ringtone), "").equals("")) {
			String defaultUri = Settings.System.DEFAULT_RINGTONE_URI.toString();
			L.Pref.putString(mContext, getString(R.string.pref3_ringtone), defaultUri);
		}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// MainPermission turns the raw result into a call to onResultMainPermission with
		// PERMISSION_REQUEST_RESULT.
		mMainPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}


	/***************************************************************
	 * Service Flag更新
	 ***************************************************************/
	private void updateServiceFlag() {
		// Called from onResume and onNewIntent, so the label follows changes made from the
		// notification while the screen was away.
		boolean serviceFlag = mPrefs.getBoolean(getString(R.string.pref3_serviceflag), false);
		String displayValue = Str.getOnOff(serviceFlag);
		TextView textView = findViewById(R.id.main3TextViewServiceFlagValue);
		textView.setText(displayValue);
	}


	/*****************************************************************************
	 * Boolean イベントリスナーセット
	 *****************************************************************************/
	private void setBooleanEventListener(final int preferenceId, final int preferenceTitleId, final int preferenceSummaryId,
															 final int prefId,
															 final int imageViewEditId, final int imageViewHelpId,
															 final int tableRowId) {
	    // Initialize and Set Display Value
	    boolean booleanValue = mPrefs.getBoolean(getString(preferenceId), false);
	    // The row label is set once from the stored boolean, false when absent, and afterwards
	    // changed only by the dialog or the deferred runnable.
	    String displayValue = Str.getOnOff(booleanValue);
	    // Set View
		final TextView textView = findViewById(prefId);
	    textView.setText(displayValue);

	    // IMAGE VIEW	- EDIT
	    final ImageView imageViewEdit = findViewById(imageViewEditId);
	    // Two flags need extra steps before the dialog appears; either step can end the click
	    // without showing it.
	    imageViewEdit.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
				// テーブル行を選択
				selectedTableRow(tableRowId);

	            // Without notification access, the settings screen is opened and the click ends
	            // here; when the user returns, the runnable re-checks access and turns the flag ON
	            // directly, without the dialog.
	            if (preferenceId == R.string.pref3_serviceflag) {
	                // Notificationアクセスを許可されているかチェック
                    boolean existsNotificationAccess = false;
                    if (NotificationMonitorService.checkPermission(mActivity)) {
                        existsNotificationAccess = true;
                    }
                    if (!existsNotificationAccess) {
                        // ユーザーに対してNotificationアクセス許可ダイアログを表示する
                        NotificationMonitorService.startPermission(mActivity, C.APP_FIND_PHONE);
                        // Resume UI Processing
                        mResumeRunnable = new Runnable() {
                            @Override
                            public void run() {
                                // Access is checked again because the user may have left the
                                // settings screen without granting it; then the flag stays as it
                                // was and the user must tap again.
                                boolean existsNotificationAccess = false;
                                if (NotificationMonitorService.checkPermission(mActivity)) {
                                    existsNotificationAccess = true;
                                }
                                if (!existsNotificationAccess) {
                                    return;
                                }
                                // 設定を更新 & 表示更新
                                L.Pref.putBoolean(mContext, getString(preferenceId), true);
                                // Only ON is possible here, since the runnable exists only to
                                // finish enabling the flag.
                                String displayValue = Str.getOnOff(true);
                                textView.setText(displayValue);
                            }
                        };

                        // 処理を中断し、ユーザーによるNotificationアクセス許可待ちとする
                        return;
                    }
                }

	            // A false return from startPermission ends the click before the dialog; true lets
	            // the normal ON/OFF dialog follow.
	            if (preferenceId == R.string.pref3_ignoresilentflag) {
				    Log.d(TAG, "setBooleanEventListener(): pref3_ignoresilentflag");

					// ユーザー許可ダイアログを表示するようにする
					if (!MainPermissionSilent.startPermission(mActivity)) {
						return;
					}

                }

	            // Default Position
	            int position = 0;
	            // Read fresh on each click, so the dialog reflects changes made after setup, such
	            // as the deferred runnable.
	            if (mPrefs.getBoolean(getString(preferenceId), false)) {
	                position = 1;
	            }
	            // Show Dialog
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(preferenceTitleId);
				dialog.setIcon(R.drawable.ic_btn_edit_no_trim);
				// Each tap saves at once; OK only closes the dialog, and dismissing it does not
				// undo a tap already made.
				dialog.setSingleChoiceItems(mBooleanItemTitle, position, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						// save
                        boolean value = false;
                        // Any `which` other than 1 means OFF.
                        if (which == 1) {
                            value = true;
                        }
						L.Pref.putBoolean(mContext, getString(preferenceId), value);
						// view set
                        String newDisplayValue = Str.getOnOff(value);
						textView.setText(newDisplayValue);
					}
				});

				// A null listener makes OK only dismiss the dialog.
				dialog.setPositiveButton(R.string.dw_btn_ok, null);
				dialog.show();

			}
	    });

	    // IMAGE VIEW - HELP
	    final ImageView imageViewHelp = findViewById(imageViewHelpId);
	    // Help also highlights the row so the user sees which setting it explains.
	    imageViewHelp.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
				// テーブル行を選択
				selectedTableRow(tableRowId);
				showDialogHelp(preferenceTitleId, preferenceSummaryId);
			}
	    });
	}


	/*****************************************************************************
	 * ENUM イベントリスナーセット
	 *****************************************************************************/
	private void setEnumEventListener(final int preferenceId, final int preferenceTitleId, final int preferenceSummaryId,
														final int textViewId, final int imageViewEditId, final int imageViewHelpId,
														final String[] itemTitle, final int itemsArrayResourceId, final int tableRowId) {
	    // Initialize and Set Display Value
		final int position = L.String.getIndexOfStringArray(mContext, preferenceId, itemsArrayResourceId, "0");
	    final TextView textView = findViewById(textViewId);
	    textView.setText(itemTitle[position]);

	    // IMAGE VIEW	- EDIT
	    ImageView imageViewEdit = findViewById(imageViewEditId);
	    imageViewEdit.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
				// テーブル行を選択
				selectedTableRow(tableRowId);

	            // Default Position
	            int position = L.String.getIndexOfStringArray(mContext, preferenceId, itemsArrayResourceId, "0");
	            // Show Dialog
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(preferenceTitleId);
				dialog.setIcon(R.drawable.ic_btn_edit_no_trim);
				// The position is looked up again on each open, so the dialog starts from the
				// latest stored value, not the one captured at setup.
				dialog.setSingleChoiceItems(itemTitle, position, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						SharedPreferences.Editor editor = mPrefs.edit();
						// Stores the value-array entry at `which`, not the displayed title; commit
						// writes synchronously before the label changes.
						editor.putString(getString(preferenceId), L.String.getValueFromStringArray(mContext, itemsArrayResourceId, which));
						editor.commit();
						textView.setText(itemTitle[which]);
					}
				});

				dialog.setPositiveButton(R.string.dw_btn_ok, null);
				dialog.show();

			}
	    });

	    // IMAGE VIEW - HELP
	    ImageView imageViewHelp = findViewById(imageViewHelpId);
	    imageViewHelp.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
				// テーブル行を選択
				selectedTableRow(tableRowId);
				showDialogHelp(preferenceTitleId, preferenceSummaryId);
			}
	    });
	}


	/*****************************************************************************
	 * ENUM Multi イベントリスナーセット
	 *****************************************************************************/
	private void setEnumMultiEventListener(final int preferenceId, final int defaultValue, final int preferenceTitleId, final int preferenceSummaryId,
																				final int[] viewItemId, final int imageViewEditId, final int imageViewHelpId,
																				final String[] itemTitle, final int tableRowId) {
	    // Initialize and Set Display Value
		final boolean[] itemChecked = Application.actionArray(L.Pref.getInt(mContext, getString(preferenceId), defaultValue));
		// ICON
		Application.setActionIcon(mActivity, viewItemId, itemChecked);

		// Dialog Selecting
	    ImageView imageViewEdit = findViewById(imageViewEditId);
	    // The dialog starts from the itemChecked array read at setup, while each toggle saves from
	    // a fresh read of the stored mask.
	    imageViewEdit.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				// テーブル行を選択
				selectedTableRow(tableRowId);

				// Dialog
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(preferenceTitleId);
				dialog.setIcon(R.drawable.ic_btn_edit_no_trim);
				dialog.setMultiChoiceItems(itemTitle, itemChecked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// select -> save -> get
						boolean[] storeActionArray = Application.actionArray(L.Pref.getInt(mContext, getString(preferenceId), defaultValue));
						storeActionArray[which] = isChecked;
						int flag = 0;
						if (storeActionArray[0]) {
							flag |= Application.DEF_PHONESTATE_BIT_MELODY;
						}
						if (storeActionArray[1]) {
							flag |= Application.DEF_PHONESTATE_BIT_VIBRATE;
						}
						if (storeActionArray[2]) {
							flag |= Application.DEF_PHONESTATE_BIT_FLASH;
						}
						// Saved on every toggle, so OK only closes the dialog.
						L.Pref.putInt(mContext, getString(preferenceId), flag);

						// Icons are redrawn from the mask just written, so they match the store
						// rather than the dialog's checkboxes.
						boolean[] actionArray = Application.actionArray(flag);
						// ICON
						Application.setActionIcon(mActivity, viewItemId, actionArray);
					}
				});

				dialog.setPositiveButton(R.string.dw_btn_ok, null);
				dialog.show();

			}
	    });

	    // IMAGE VIEW - HELP
	    ImageView imageViewHelp = findViewById(imageViewHelpId);
	    imageViewHelp.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
				// テーブル行を選択
				selectedTableRow(tableRowId);
				showDialogHelp(preferenceTitleId, preferenceSummaryId);
			}
	    });

	}


	/*****************************************************************************
	 * Volume イベントリスナーセット
	 *****************************************************************************/
	private void setVolumeEventListener(final int preferenceId, final int preferenceTitleId, final int preferenceSummaryId,
														final int textViewId, final int imageViewEditId, final int imageViewHelpId,
														final int itemsArrayResId, final int itemsArrayResValue, final int tableRowId,
														final String defaultValueString, final boolean zeroFlag) {
		// Titles come from the display array, while stored values are matched against the separate
		// value array.
		final String[] itemTitle = getResources().getStringArray(itemsArrayResId);

		// Initialize and Set Display Value
		int index = L.String.getIndexOfStringArray(mContext, preferenceId, itemsArrayResValue, defaultValueString);
	    final TextView textView = findViewById(textViewId);
	    // The display index must be valid for itemTitle, which again needs the two arrays to line
	    // up.
	    textView.setText(itemTitle[index]);

	    // IMAGE VIEW	- EDIT
	    ImageView imageViewEdit = findViewById(imageViewEditId);
	    imageViewEdit.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
				// テーブル行を選択
				selectedTableRow(tableRowId);

				// マナーモードは音量変更を行っても効果がない旨のメッセージ
				AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
				int ringerMode = audioManager.getRingerMode();
				// In silent ringer mode a preview cannot be heard, so a toast explains this and no
				// dialog opens.
				if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
					L.Toast.show(mContext, getString(R.string.toast_silent_mode_not_work), Toast.LENGTH_SHORT, Gravity.CENTER);
					// マナーモードは音量変更を行わせない
					return;
				}

	            // Default Position
				int position = L.String.getIndexOfStringArray(mContext, preferenceId, itemsArrayResValue, defaultValueString);

	        	// カスタムDialog
	        	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	// Inflated with no parent because the AlertDialog attaches it through setView.
	        	LinearLayout dialogLayout = (LinearLayout)inflater.inflate(R.layout.dialog_volume, null);

	        	final TextView dialogTextView = dialogLayout.findViewById(R.id.dialogVolumeText);
	        	dialogTextView.setText(itemTitle[position]);

	        	SeekBar seekBar = dialogLayout.findViewById(R.id.dialogVolumeSeekBar);
	        	// A maximum of length - 1 keeps every progress value a valid index into itemTitle.
	        	seekBar.setMax(itemTitle.length - 1);
	        	// Progress is set before the listener is attached, so setting the starting
	        	// position neither saves nor plays anything.
	        	seekBar.setProgress(position);
	        	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	        		@Override
	        		public void onProgressChanged(SeekBar seekBar, int iProgress, boolean bFromUser) {
	        			// テキストを変更
	        			dialogTextView.setText(itemTitle[iProgress]);
	        			// The row label changes live along with the dialog text, because the value
	        			// is saved on every step.
	        			textView.setText(itemTitle[iProgress]);

	        			// ボリューム設定
						int volume = ((iProgress + 1) * 10);
	        			// With zeroFlag false, progress 0 stores 10 and progress 4 stores 50; with
	        			// zeroFlag true they store 0 and 40. The last position stays saved whether
	        			// the dialog ends by OK or by cancel.
	        			if (zeroFlag) {
							volume = (iProgress * 10);
						}
	        			// Stored as a string, the same form as the DEF_MAX_VOLUME default and the
	        			// value array it is matched against.
	        			L.Pref.putString(mContext, getString(preferenceId), Integer.toString(volume));


	        			// 着信音再生テスト
	        			String alertUri = L.Pref.getString(mContext, getString(R.string.pref3_ringtone), null);

						// A missing type reads as -1 and takes the non-notification path.
						int nRingType = L.Pref.getInt(mContext, getString(R.string.pref3_ringtonetype), -1);
						// A notification sound preview is stopped and restarted at the new
						// volume on every step. For any other type, a preview that is already
						// playing only has its volume changed.
						if (nRingType == RingtoneManager.TYPE_NOTIFICATION) {
							if (mRingtoneManager.isPlaying(mContext)) {
								// 再生中のときは止める
								mRingtoneManager.stop(mContext, false);
							}
							mRingtoneManager.play(mContext, volume, alertUri);
						} else {
							if (mRingtoneManager.isPlaying(mContext)) {
								mRingtoneManager.setVolume(mContext, volume);
		        			} else {
								mRingtoneManager.play(mContext, volume, alertUri);
							}
						}
	        		}

		       		@Override
	        		public void onStartTrackingTouch(SeekBar seekBar) {}

	        		@Override
	        		public void onStopTrackingTouch(SeekBar seekBar) {}
	        	});

	            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	            builder.setTitle(preferenceTitleId);
	            builder.setIcon(R.drawable.ic_btn_edit_no_trim);
	            builder.setView(dialogLayout);
	            // OK and cancel both stop the preview; the volume itself was already saved while
	            // sliding.
	            builder.setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRingtoneManager.stop(mContext, true);
					}
	            });
				// Covers back press and outside taps, which skip the positive button.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						mRingtoneManager.stop(mContext, true);
					}
				});
	            builder.show();

			}
	    });

	    // IMAGE VIEW - HELP
	    ImageView imageViewHelp = findViewById(imageViewHelpId);
	    imageViewHelp.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
				// テーブル行を選択
				selectedTableRow(tableRowId);
				showDialogHelp(preferenceTitleId, preferenceSummaryId);
			}
	    });
	}


	/**
	 * Wraps the text in single quotes with a fixed locale, so "abc" shows as 'abc' and an empty
	 * message shows as ''.
	 */
	private String displayEditTextValue(final String inputValue) {
		final String OUT_FORMAT = "'%s'";
		return String.format(Locale.ENGLISH, OUT_FORMAT, inputValue);
	}


	/***************************************************************************************************
	 * EditText イベントリスナーセット
	 ***************************************************************************************************/
	private void setEditTextEventListener(final int preferenceId, final int preferenceTitleId, final int preferenceSummaryId,
														final int textViewId, final int imageViewEditId, final int imageViewHelpId,
														final int tableRowId) {
	    // Initialize and Set Display Value
	    String inputValue = mPrefs.getString(getString(preferenceId), "");
	    // Quoting makes an empty or space-only message visible in the row.
	    final String displayValue = displayEditTextValue(inputValue);
	    // Set View
	    final TextView textView = findViewById(textViewId);
	    textView.setText(displayValue);

	    // IMAGE VIEW - EDIT
	    final ImageView imageViewEdit = findViewById(imageViewEditId);
	    imageViewEdit.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
				// テーブル行を選択
				selectedTableRow(tableRowId);

	            // Read fresh on each open, so the field starts with the last saved text.
	            String inputValue = L.Pref.getString(mContext, getString(preferenceId), "");
	        	// カスタムDialog
	        	LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	final LinearLayout dialogLayout = (LinearLayout)inflater.inflate(R.layout.dialog_input_text, null);

	            final EditText userInput = dialogLayout.findViewById(R.id.dialogInputTextEditTextUserInput);
	            userInput.setText(inputValue);

	            AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(preferenceTitleId);
				dialog.setIcon(R.drawable.ic_btn_edit_no_trim);
				dialog.setView(dialogLayout);
				// Cancel discards the edit; only OK writes.
				dialog.setNegativeButton(R.string.dw_btn_cancel, null);
				dialog.setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Saved exactly as typed, with no trimming, and an empty string is
						// accepted.
						String value = userInput.getText().toString();
						L.Pref.putString(mContext, getString(preferenceId), value);
						// Set Text View
						String displayValue = displayEditTextValue(value);
						textView.setText(displayValue);
					}
				});
				dialog.show();
			}
	    });

	    // IMAGE VIEW - HELP
	    ImageView imageViewHelp = findViewById(imageViewHelpId);
	    imageViewHelp.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
				// テーブル行を選択
				selectedTableRow(tableRowId);
				showDialogHelp(preferenceTitleId, preferenceSummaryId);
			}
	    });

	}



	@Override
	public void onResume() {
		// The flag label is refreshed before the deferred runnable runs, so a runnable that
		// enables the flag has the last word on the label.
		super.onResume();
		Log.d(TAG, "onResume()");
		mResumeFlag = true;

		// ONOFF
        updateServiceFlag();

	    // 設定UI再度表示
        if (mResumeRunnable != null) {
            mResumeRunnable.run();
            // Cleared after one run, so returning again later does not repeat a stale action.
            mResumeRunnable = null;
		}


		// デバッグレイアウト更新
		if (Application.isDebugMode(mContext)) {
			// Re-evaluated on each resume, so a debug-mode change made elsewhere shows on return.
			mLayoutDebug.setVisibility(View.VISIBLE);
		} else {
			mLayoutDebug.setVisibility(View.GONE);
		}
	}


	@Override
	public void onPause() {
		mResumeFlag = false;
		Log.d(TAG, "onPause()");
		// Stops the preview so the ringtone does not keep playing after the screen is left
		// mid-dialog.
		if (mRingtoneManager.isPlaying(mContext)) {
			mRingtoneManager.stop(mContext, true);
		}
		super.onPause();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main3, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Only the app-info item is handled; other ids return false and go to default handling.
		if (id == R.id.action_appinfo) {
	        // アプリ情報ダイアログ
	        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
			dialog.setTitle(getString(R.string.action_appinfo));
			dialog.setIcon(R.drawable.ic_btn_help_no_trim);
			dialog.setMessage(getString(R.string.app3_description));
			dialog.setPositiveButton(R.string.dw_btn_ok, null);
			dialog.show();
			return true;
		}
		return false;
	}


	@Override
	public void onDestroy() {
		// Only logs; the services are stopped in onCreate and by the stop event, not here.
		Log.d(TAG, "onDestroy");
		super.onDestroy();
	}


    /**
     * Menu positions 0, 1 and 2 are change, delete and cancel, and cancel falls through to the
     * empty default.
     */
    private void showDialogPictureMenu(File outputFile) {
		final String[] items = {getString(R.string.dw_btn_change), getString(R.string.dw_btn_delete), getString(R.string.dw_btn_cancel)};
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(getString(R.string.pref_userpicturesetting_title));
		dialog.setIcon(R.drawable.ic_btn_edit_no_trim);
		dialog.setItems(items, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
				Uri fileUri = Uri.fromFile(outputFile);
				switch (which) {
				case 0:	// change
					// Launch the photo picker and allow the user to choose only images.
					photoPickerLauncher.launch(new PickVisualMediaRequest.Builder()
							.setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
							.build());
					// Change starts the picker, limited to images, and the photo picker callback
					// then hands off to the cropper.
					break;
				case 1:	// delete
					// Delete clears only the stored path and redraws the view; the file at
					// outputFile is not touched here.
					L.FileDB.putString(mContext, Str.userPictureFilePath3, "");
					Application.setImageView3(mActivity, R.id.main3ImageViewPicture);
					break;
				default:
				}
			}
        });
		dialog.show();
	}


	/**************
	 * ヘルプ表示
	 *************/
	void showDialogHelp(int titleId, int connentsId) {
        // Shared by every row's help icon and by the picture help icon.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle(titleId);
		dialog.setIcon(R.drawable.ic_btn_help_no_trim);
		dialog.setMessage(connentsId);
		dialog.setPositiveButton(R.string.dw_btn_ok, null);
		dialog.show();
	}


	// Result
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results carrying the silent-permission request code are passed on to
		// MainPermissionSilent.
		if (requestCode != 203 && requestCode == C.ACTION_MANAGE_SILENT_PERMISSION_REQUEST_CODE) {
			MainPermissionSilent.onActivityResult(mActivity, requestCode, resultCode, data);
		}
	}


	/******************************
	 * テーブル行選択
	 ******************************/
	void selectedTableRow(int tableRowId) {
		Log.e(TAG, "selectedTableRow(): tableRowId=" + tableRowId);
		// Ids above zero mean a row is highlighted, so the previous one is cleared before the new
		// one is painted.
		if (mSelectedTableRowId > 0) {
			unselectedTableRow();
		}
		mSelectedTableRowId = tableRowId;
		final TableRow view = findViewById(mSelectedTableRowId);
		// A fresh rounded drawable is created for each selection and replaced when another row is
		// chosen.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Color.parseColor("#30a9d3"));
		gradientDrawable.setCornerRadius(5);	// corner radius
		view.setBackgroundDrawable(gradientDrawable);
	}


	/******************************
	 * テーブル行 選択解除
	 ******************************/
	void unselectedTableRow() {
		Log.e(TAG, "unselectedTableRow(): mSelectedTableRowId=" + mSelectedTableRowId);
		// With nothing selected this does nothing; otherwise the row becomes transparent and the
		// stored id is reset to 0.
		if (mSelectedTableRowId > 0) {
			final TableRow view = findViewById(mSelectedTableRowId);
			view.setBackgroundColor(Color.TRANSPARENT);
			mSelectedTableRowId = 0;
		}
	}

}
