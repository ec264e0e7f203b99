/*
 * Holds constants and static helpers shared by the app's screens and services. The central path is
 * the run gate: checkRunFlag reads the service, call and message preferences, whether related
 * packages are installed and the sleep window, records the first refusal reason through
 * writeMainStatus, and returns whether an alert may proceed. checkRunFlag2 is a shorter gate over
 * a second set of preferences. Other helpers turn missed counts into notification text, convert
 * sleep windows between the "HHMM-HHMM" preference string and four spinners, map action bit flags
 * to icons, and load stored user pictures with fallbacks to bundled drawables.
 */
package com.lanvivel.missedcallalert;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Locale;

public class Application
{
	static String TAG = "Application";
	
	public static final String  DEF_FILE_NAME_USER_PICTURE         = "LanvivelUserPicture.jpg";
	public static final String  DEF_FILE_NAME_USER_PICTURE2        = "LanvivelUserPicture2.jpg";
	public static final String  DEF_FILE_NAME_USER_PICTURE3        = "LanvivelUserPicture3.jpg";
	public static final String  DEF_MIN_VOLUME                     = "0";
	public static final String  DEF_MAX_VOLUME                     = "100";
	/**
	 * Default sleep window in the "HHMM-HHMM" form that displaySleepTime and
	 * putSleepTimeOnAlertDialog parse; this one reads as 22:00 to 08:00.
	 */
	public static final String  DEF_SLEEPTIME                      = "2200-0800";
	public static boolean       mSelfBannerClicked                 = false;

	public static final int MSG_REGISTER                           = 1000;
	public static final int MSG_UNREGISTER                         = 1001;
	public static final int MSG_ALERT_TIME_EXPIRED                 = 1010;
	public static final int MSG_ALERT_STOP                         = 1011;
	public static final int MSG_ALERT_TICK                         = 1012;

	public static final int REASON_CODE_DEFAULT                    = 1000;
	public static final int REASON_CODE_FRONT_DOWN                 = 1001;
	public static final int REASON_CODE_FRONT_UP                   = 1002;
	public static final int REASON_CODE_POWERKEY_EVENT             = 1003;
	public static final int Z_THRESHOLD_TIME                       = 2000;
	public static final float Z_THRESHOLD_DEGREE                   = 15.0f;
	
	/**
	 * Action mask bits read by actionArray are 0x01 melody, 0x02 vibrate and 0x04 flash, so
	 * DEF_PHONESTATE_DEFAULT is 0x03, melody plus vibrate. FACEDOWN (0x00) and FACEUP (0x02) take
	 * values from the same numeric range as these bits.
	 */
	public static final int DEF_PHONESTATE_FACEDOWN                = 0x00;  // 00
	public static final int DEF_PHONESTATE_BIT_MELODY              = 0x01;  // 01
	public static final int DEF_PHONESTATE_FACEUP                  = 0x02;  // 10
	public static final int DEF_PHONESTATE_BIT_VIBRATE             = 0x02;  // 10
	public static final int DEF_PHONESTATE_DEFAULT                 = DEF_PHONESTATE_BIT_MELODY | DEF_PHONESTATE_BIT_VIBRATE;
	public static final int DEF_PHONESTATE_BIT_FLASH               = 0x04;  //100

	public static final int REQ_CODE_PICK_IMAGE                    = 1;
	public static final int REQ_CODE_CROP_IMAGE                    = 2;
	public static final int REQ_CODE_PICK_RINGTONE                 = 3;
	static int ID_MISSED_CALL                                      = 2;
	static int ID_FIND_PHONE                                       = 3;

	/**
	 * True when the installed build is debuggable, tested through the FLAG_DEBUGGABLE bit of
	 * ApplicationInfo.flags.
	 */
	static boolean isDebugMode(Context context)
	{
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
	
	static boolean isTestDevice(Context context)
	{
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
		// Returns true only when the device's ANDROID_ID equals the one fixed string.
		if(android_id.equals("fc42b5ef09d14a3c") != true) return false;		
		return true;
	}

	/**
	 * Returns a two-element array of title then body text. Any nonzero user-message count takes
	 * priority over calls and messages. Otherwise the call and message counts pick calls only,
	 * calls plus messages, or messages only; for example 2 calls and 1 message give the combined
	 * title and a body made of the call format, ", ", then the message format. When all counts are
	 * zero both entries stay empty strings.
	 */
	static String[] displayMissedCallInfo(Context context, long missedCallCount, long missedMessageCount, long userMessageCount)
	{		
		String[] callMessageInfo = new String[2];
		callMessageInfo[0] = "";
		callMessageInfo[1] = "";
		
		if(userMessageCount == 0)
		{
			if((missedCallCount > 0) && (missedMessageCount == 0))
			{
				callMessageInfo[0] = context.getString(R.string.notification_call_reminder);
				// Locale.ENGLISH fixes how the count is formatted regardless of the device locale.
				callMessageInfo[1] = String.format(Locale.ENGLISH, context.getString(R.string.notification_call_reminder_format), missedCallCount);
			}
			else if((missedCallCount > 0) && (missedMessageCount > 0))
			{
				callMessageInfo[0] = context.getString(R.string.notification_call_message_reminder);
				callMessageInfo[1] = String.format(Locale.ENGLISH, context.getString(R.string.notification_call_reminder_format), missedCallCount) +
									   ", " + String.format(Locale.ENGLISH, context.getString(R.string.notification_message_reminder_format), missedMessageCount);
			}
			else if((missedCallCount == 0) && (missedMessageCount > 0))
			{
				callMessageInfo[0] = context.getString(R.string.notification_message_reminder);
				callMessageInfo[1] = String.format(Locale.ENGLISH, context.getString(R.string.notification_message_reminder_format), missedMessageCount);
			}
		}		
		else
		{
			callMessageInfo[0] = context.getString(R.string.notification_user_message_reminder);
			callMessageInfo[1] = String.format(Locale.ENGLISH, context.getString(R.string.notification_user_message_reminder_format), userMessageCount);
		}

		return callMessageInfo;
	}
	
	/**
	 * Checks run in a fixed order, and the first one that fails returns false. isSmsChecking picks
	 * whether the call flag or the message flag is required and whether the related-package checks
	 * apply. When isUIThread is true the refusal reason and the name of the blocking setting are
	 * passed to writeMainStatus, which keeps only the first reason stored.
	 */
	static boolean checkRunFlag(Context context, boolean isSmsChecking, boolean isUIThread)
	{
		boolean serviceFlag = L.Pref.getBoolean(context, context.getString(R.string.pref_serviceflag), false);
		Log.e(TAG, "checkRunFlag(): pref_serviceflag=" + serviceFlag);
		if(serviceFlag != true)
		{
			if(isUIThread == true) Application.writeMainStatus(context, context.getString(R.string.status_no_action_by_settings), context.getString(R.string.pref_serviceflag_title));

			return false;
		}

		boolean callFlag = L.Pref.getBoolean(context, context.getString(R.string.pref_callflag), false);
		Log.e(TAG, "checkRunFlag(): pref_callflag=" + callFlag);
		// Call checks require the call flag; message checks skip this test.
		if((isSmsChecking != true) && (callFlag != true))
		{
			if(isUIThread == true) Application.writeMainStatus(context, context.getString(R.string.status_no_action_by_settings), context.getString(R.string.pref_callflag_title));

			return false;
		}

		boolean xmsFlag = L.Pref.getBoolean(context, context.getString(R.string.pref_xmsflag), false);
		Log.e(TAG, "checkRunFlag(): pref_callflag=" + xmsFlag);
		if((isSmsChecking == true) && (xmsFlag != true))
		{
			if(isUIThread == true) Application.writeMainStatus(context, context.getString(R.string.status_no_action_by_settings), context.getString(R.string.pref_xmsflag_title));

			return false;
		}

		// check existence of LOCK_FILE_VIP_SMS_ALERT2_SERVICE
		boolean vipSmsAlert2Exist = isLockFileExist(context, C.LOCK_FILE_VIP_SMS_ALERT2_SERVICE);
		Log.e(TAG, "checkRunFlag(): LOCK_FILE_VIP_SMS_ALERT2_SERVICE=" + vipSmsAlert2Exist);
		// For message checks only, an installed package named by either lock constant blocks this
		// app's alert.
		if((isSmsChecking == true) && (vipSmsAlert2Exist == true))
		{
			if(isUIThread == true) Application.writeMainStatus(context, context.getString(R.string.status_no_action_by_function), context.getString(R.string.screen_vipsmsalert2_running));

			return false;
		}

		// check existence of LOCK_FILE_VIP_SMS_ALERT3_SERVICE
		boolean vipSmsAlert3Exist = isLockFileExist(context, C.LOCK_FILE_VIP_SMS_ALERT3_SERVICE);
		Log.e(TAG, "checkRunFlag(): LOCK_FILE_VIP_SMS_ALERT3_SERVICE=" + vipSmsAlert3Exist);
		if((isSmsChecking == true) && (vipSmsAlert3Exist == true))
		{
			if(isUIThread == true) Application.writeMainStatus(context, context.getString(R.string.status_no_action_by_function), context.getString(R.string.screen_vipsmsalert3_running));

			return false;
		}
		
		// check sleep time
		boolean sleepFlag = L.Pref.getBoolean(context, context.getString(R.string.pref_sleepflag), false);
		Log.e(TAG, "checkRunFlag(): pref_sleepflag=" + sleepFlag);
		if(sleepFlag == true)
		{
			String sleepTime = L.Pref.getString(context, context.getString(R.string.pref_sleeptime), "");
			Log.d(TAG, "checkrunFlag(): sleeptime=" + sleepTime);

			// An empty sleep-time preference turns the window off even when the sleep flag is set.
			if(sleepTime.equals("") == false)
			{
				String[] splitTime = sleepTime.split("-");
				// splitTime holds the start and end strings, such as "2200" and "0800"; a
				// non-empty result from getCurrentTimeInRange is treated as the current time
				// falling inside the window.
				String currentTime = L.Time.getCurrentTimeInRange(splitTime[0], splitTime[1]);

				Log.d(TAG, "checkrunFlag(): start=" + splitTime[0] + " " + "current=" + currentTime +" " + "end=" + splitTime[1]);

				if(currentTime.equals("") == false)
				{
					Log.e(TAG, "checkrunFlag(): sleep mode runs !!!");

					if(isUIThread == true) Application.writeMainStatus(context, context.getString(R.string.status_no_action_by_settings), context.getString(R.string.pref_sleepflag_title));

					// If this is main thread and not resumed, Toast must be posted.
					if((MainActivity.mResumeFlag == false) && (isUIThread == true))
					{
						L.Toast.show(context,
								context.getString(R.string.toast_sleeptime_on), Toast.LENGTH_SHORT,
								Gravity.CENTER);
					}

					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Applies the same service-flag and sleep-window logic as checkRunFlag but on the pref2_ keys.
	 * It has no call, message or package checks and writes no status; callerName only appears in
	 * the log.
	 */
	static boolean checkRunFlag2(Context context, String callerName)
	{
		boolean serviceFlag = L.Pref.getBoolean(context, context.getString(R.string.pref2_serviceflag), false);
		Log.e(TAG, "checkRunFlag2(" + callerName + "): pref2_serviceflag=" + serviceFlag);
		if(serviceFlag != true)
		{
			return false;
		}
		
		// check sleep time
		boolean sleepFlag = L.Pref.getBoolean(context, context.getString(R.string.pref2_sleepflag), false);
		Log.e(TAG, "checkRunFlag2(): pref2_sleepflag=" + sleepFlag);
		if(sleepFlag == true)
		{
			String sleepTime = L.Pref.getString(context, context.getString(R.string.pref2_sleeptime), "");
			Log.d(TAG, "checkrunFlag2(): sleeptime2=" + sleepTime);

			if(sleepTime.equals("") == false)
			{
				String[] splitTime = sleepTime.split("-");
				String currentTime = L.Time.getCurrentTimeInRange(splitTime[0], splitTime[1]);

				Log.d(TAG, "checkrunFlag2(): start=" + splitTime[0] + " " + "current=" + currentTime +" " + "end=" + splitTime[1]);

				if(currentTime.equals("") == false)
				{
					Log.e(TAG, "checkrunFlag2(): sleep mode runs !!!");

					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Chooses a default drawable from the view ID and alert type, with MMS overriding the
	 * view-based choice, then loads the picture path stored under the matching key. An empty path,
	 * or a file that BitmapFactory cannot decode and so returns null, falls back to the default
	 * drawable.
	 */
	public static void setImageView(Activity activity, int viewId, int alert_type)
	{
		ImageView picture = activity.findViewById(viewId);
		int defRid = R.drawable.bg_main;

		if(viewId == R.id.missedCallImageViewPicture) defRid = R.drawable.bg_missed_call;
		if(alert_type == C.TYPE_MMS) defRid = R.drawable.bg_user_message;

		String path = L.FileDB.getString(activity, Str.userPictureFilePath, "");
		// MMS alerts read the second picture path; every other type reads the first.
		if(alert_type == C.TYPE_MMS) path = L.FileDB.getString(activity, Str.userPictureFilePath2, "");

		if(path.equals("") == true)
		{
			picture.setImageResource(defRid);
		}
		else
		{
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if(bitmap == null) picture.setImageResource(defRid);
			else picture.setImageBitmap(bitmap);
		}
	}

    /**
     * Follows the same fallback rule as setImageView, using the third picture path and the
     * find-phone default drawable.
     */
    public static void setImageView3(Activity activity, int viewId)
	{
		ImageView picture = activity.findViewById(viewId);
		int defRid = R.drawable.bg_find_phone;

		String path = L.FileDB.getString(activity, Str.userPictureFilePath3, "");

		if(path.equals("") == true)
		{
			picture.setImageResource(defRid);
		}
		else
		{
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if(bitmap == null) picture.setImageResource(defRid);
			else picture.setImageBitmap(bitmap);
		}
	}

	/**
	 * True when more than timeout plus margin milliseconds have passed since standardTime. That
	 * limit is 600000 + 60000 = 660000 ms in normal builds and 30000 ms in debug builds. For
	 * example, a standardTime exactly 11 minutes ago gives a diffTime of 660000, which is not
	 * greater than the limit, so the result is false until that point has passed.
	 */
	static boolean isExceedScreenOffTimeout(Context context, long standardTime)
	{
		long diffTime = System.currentTimeMillis() - standardTime;
		int screenOffTimeOut = (isDebugMode(context) == true)? 30000 : 600000; // 10 minutes actual setup, 30 seconds in debug mode
		int margin = (isDebugMode(context) == true)? 0 : 60000;    // 1 minute margin, none in debug mode
		boolean result = false;

		if((screenOffTimeOut > 0) && (diffTime > (screenOffTimeOut + margin))) result = true;
		Log.e(TAG, "isExceedScreenOffTimeout(): diffTime=" + diffTime +
				", screenOffTimeOut=" + screenOffTimeOut + ", margin=" + margin + ", result=" + result);

		return result;
	}
	
	/**
	 * Turns "HHMM-HHMM" into "HH:MM~HH:MM" by dividing by 100 and taking the remainder. For
	 * example, "2200-0800" parses to 2200 and 800, giving "22:00~08:00". Input without a "-" fails
	 * on the second index, and non-digit text throws NumberFormatException.
	 */
	static String displaySleepTime(String time)
	{
		String absoluteTime;
		String[] splitTime = time.split("-");
		
		int start = Integer.parseInt(splitTime[0]);
		int end = Integer.parseInt(splitTime[1]);

		absoluteTime = String.format(Locale.KOREA, "%02d:%02d~%02d:%02d",
				start/100, start%100, end/100, end%100);

		return absoluteTime;
	}

	/**
	 * Builds the "HHMM-HHMM" string from spinner positions: an hour spinner's position is the
	 * hour, and each minute position is a 5-minute step. For example, positions 22 and 6 give 2200
	 * + 30 = 2230, and four-digit padding turns 8:05 into "0805".
	 */
	static String getSleepTimeFromAlertDialog(LinearLayout ll)
	{
		
		Spinner startHourSpinner = ll.findViewById(R.id.sleepTimeSpinnerStartHour);
		Spinner startMinSpinner = ll.findViewById(R.id.sleepTimeSpinnerStartMin);
		Spinner endHourSpinner = ll.findViewById(R.id.sleepTimeSpinnerEndHour);
		Spinner endMinSpinner = ll.findViewById(R.id.sleepTimeSpinnerEndMin);
		
		int startTime = startHourSpinner.getSelectedItemPosition()*100 +
						startMinSpinner.getSelectedItemPosition()*5;
		int endTime = endHourSpinner.getSelectedItemPosition()*100 +
					  endMinSpinner.getSelectedItemPosition()*5;

        return String.format("%04d-%04d", startTime, endTime);
	}
	
	/**
	 * Reverses getSleepTimeFromAlertDialog: "2230-0805" selects hour 22, minute position 30/5 = 6,
	 * hour 8 and minute position 1. Minutes that are not a multiple of 5 round down to the lower
	 * position.
	 */
	static void putSleepTimeOnAlertDialog(LinearLayout ll, String sleepTime)
	{
		Spinner startHourSpinner = ll.findViewById(R.id.sleepTimeSpinnerStartHour);
		Spinner startMinSpinner = ll.findViewById(R.id.sleepTimeSpinnerStartMin);
		Spinner endHourSpinner = ll.findViewById(R.id.sleepTimeSpinnerEndHour);
		Spinner endMinSpinner = ll.findViewById(R.id.sleepTimeSpinnerEndMin);
		
		String[] splitTimes = sleepTime.split("-");
		
		int startTime = Integer.parseInt(splitTimes[0]);
		int endTime = Integer.parseInt(splitTimes[1]);
		
		startHourSpinner.setSelection(startTime / 100);
		startMinSpinner.setSelection((startTime % 100) / 5);
		endHourSpinner.setSelection(endTime / 100);
		endMinSpinner.setSelection((endTime % 100) / 5);
		
		return;
	}
	
    /**
     * Returns the ringtone title wrapped in single quotes. A null uri, or one that resolves to no
     * Ringtone, yields the localized default label only for the system default ringtone URI, and
     * otherwise yields two quotes around an empty name.
     */
    public static String displayRingtoneName(Context context, String uri)
    {
    	Ringtone tone = null;
    	
    	if(uri != null) tone = RingtoneManager.getRingtone(context, Uri.parse(uri));

    	// without a resolved ringtone, only the default ringtone uri gets a name
    	String ringtoneName = (tone != null)? tone.getTitle(context) : 
    							((uri != null) && (uri.equals(Settings.System.DEFAULT_RINGTONE_URI.toString()) == true))? context.getString(R.string.pref_ringtone_default) : "";

    	return String.format(Locale.ENGLISH, "\'%s\'", ringtoneName);
    }

    // get actions array from given flags
 	public static boolean[] actionArray(int flags)
 	{
 		boolean[] actions = { false, false, false }; // ring, vibrate, flash order

 		// Each bit is tested on its own, so 0x03 gives {true, true, false} and 0x07 gives all
 		// true.
 		if((flags & Application.DEF_PHONESTATE_BIT_MELODY) > 0) actions[0] = true;
 		if((flags & Application.DEF_PHONESTATE_BIT_VIBRATE) > 0) actions[1] = true;
 		if((flags & Application.DEF_PHONESTATE_BIT_FLASH) > 0) actions[2] = true;

 		return actions;
 	}

 	// set action icons from given action array
     public static void setActionIcon(Activity activity, int[] actionViews, boolean[] actions)
     {
         // Index i of actionViews and of actions must follow the ring, vibrate, flash order
         // produced by actionArray. The switch ignores positions above 2, and actions must be at
         // least as long as actionViews.
         for(int i = 0; i < actionViews.length; i++)
         {
             switch(i)
             {
                 case 0:
                 {
                     ImageView actionImage = activity.findViewById(actionViews[i]);
                     if(actions[i] == true) actionImage.setImageResource(R.drawable.dw_icon_soundon_48x48);
                     else actionImage.setImageResource(R.drawable.dw_icon_thinminus_48x48);
                     break;
                 }
                 case 1:
                 {
                     ImageView actionImage = activity.findViewById(actionViews[i]);
                     if(actions[i] == true) actionImage.setImageResource(R.drawable.dw_icon_vibration_48x48);
                     else actionImage.setImageResource(R.drawable.dw_icon_thinminus_48x48);
                     break;
                 }
                 case 2:
                 {
                	 ImageView actionImage = activity.findViewById(actionViews[i]);
                     if(actions[i] == true) actionImage.setImageResource(R.drawable.dw_icon_flash_48x48);
                     else actionImage.setImageResource(R.drawable.dw_icon_thinminus_48x48);
                     break;
                 }
             }
         }

         return;
     }

 	/**
 	 * Keeps only the first status: while pref_mainstatus holds any value the call returns without
 	 * overwriting it, so a later reason cannot replace an earlier one.
 	 */
 	public static void writeMainStatus(Context context, String status, String value)
 	{
 		String prevValue = L.Pref.getString(context, context.getString(R.string.pref_mainstatus), null);
 		String newValue;
 		
 		if(prevValue != null)
 		{
 			Log.e(TAG, "writeMainStatus(): prev=" + prevValue + "(new=" + value + ")");
 			return;
 		}
 		
 		String currentTime = L.Time.getDateString(0, true, false);
 		// The value is stored as a small HTML fragment: italic time and status, a line break, then
 		// the value.
 		newValue = String.format(Locale.ENGLISH, "<I>%s %s<br>%s</I>", currentTime, status, value);

 		L.Pref.putString(context, context.getString(R.string.pref_mainstatus), newValue);
 	}
 	
    /**
     * Notification channels exist only from Android O, so older versions return at once. An
     * existing channel with this ID is left unchanged, so repeated calls create it only once.
     */
    static void createNotificationChannel(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager mgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr.getNotificationChannel(C.NOTIFICATION_CHANNEL_ID) != null)
            return;
        NotificationChannel channel =
                new NotificationChannel(
                        C.NOTIFICATION_CHANNEL_ID,
                        C.NOTIFICATION_CHANNEL_NAME,
                        NotificationManager.IMPORTANCE_HIGH);
		mgr.createNotificationChannel(channel);
    }

    public static boolean isAirplaneMode(Context context) {
        // Reads the global airplane-mode setting, treating a missing value as 0, which means off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * Matches the name, ignoring case, against the two lock constants and checks whether the
     * matching package is installed; no file is read. Any other name, or an uninstalled package,
     * returns false.
     */
    public static boolean isLockFileExist(Context context, String serviceFileName) {
        if(serviceFileName.equalsIgnoreCase(C.LOCK_FILE_VIP_SMS_ALERT2_SERVICE))
            if(L.Sys.isInstalledApplication(context, C.PKG_NAME_VIP_SMS_ALERT2) == true)
                return true;
        if(serviceFileName.equalsIgnoreCase(C.LOCK_FILE_VIP_SMS_ALERT3_SERVICE))
            if(L.Sys.isInstalledApplication(context, C.PKG_NAME_VIP_SMS_ALERT3) == true)
                return true;

        return false;
    }

    /**
     * When the named package is installed, this records a status and returns true. isUIThread is
     * not consulted, so the status is written on any thread.
     */
    static boolean isMissedCallAlertPlus(Context context, boolean isUIThread)
    {
        if(L.Sys.isInstalledApplication(context, "com.lanvivel.missedcallalertplus") == true)
        {
            Application.writeMainStatus(context, context.getString(R.string.status_no_action_by_function), context.getString(R.string.screen_missedcallalertplus_running));
            return true;
        }

        return false;
    }

	/**
	 * True when packageName equals, ignoring case, either of the two listed messaging package
	 * names; a null packageName throws NullPointerException.
	 */
	static boolean checkOriginalMessageingApp(String packageName) {
        String[] originalMessagingAppArray = new String[] { "com.google.android.apps.messaging", "com.android.messaging" };

        boolean result = false;
        for(int i = 0; i < originalMessagingAppArray.length; i++) {
            if(packageName.equalsIgnoreCase(originalMessagingAppArray[i]) == true) {
                result = true;
                break;
            }
        }

        return result;
    }
}
