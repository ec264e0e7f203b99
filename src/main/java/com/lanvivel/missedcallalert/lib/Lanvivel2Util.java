package com.lanvivel.missedcallalert.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CallLog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanvivel.missedcallalert.R;

public class Lanvivel2Util {
	final String TAG = "Lanvivel2Util";

	public Lanvivel2Util() {

	}

	/**
	 * extraName/extraValue add one extra and flags adds intent flags, each when not null. A
	 * context that is not an Activity starts it in a new task.
	 */
	public void startActivity( Context context, Class<?> cls, String extraName, String extraValue, Integer flags ) {
		Intent intent = new Intent(context, cls);
		if( extraName != null ) {
			intent.putExtra(extraName, extraValue);
		}
		if( flags != null ) {
			intent.addFlags(flags);
		}
		if( !(context instanceof Activity) ) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * "" when no activity answers or the user has chosen no default (the system chooser, package
	 * "android", answers then).
	 */
	public String getDefaultPackageName( Context context, Intent intent ) {
		ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if( info == null || info.activityInfo == null || info.activityInfo.packageName.equals("android") ) {
			return "";
		}
		return info.activityInfo.packageName;
	}

	/**
	 * Width is the display width plus marginDp (negative narrows it), height follows the
	 * ratioX:ratioY aspect: 6:4 on a 1080 px display with margin 0 gives 1080 x 720.
	 */
	public void adjustFrameLayoutToDefaultDisplay( Activity activity, FrameLayout frameLayout, float ratioX, float ratioY, int marginDp ) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels + (int) dp2px(activity, marginDp);
		ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
		params.width = width;
		params.height = (int) (width * ratioY / ratioX);
		frameLayout.setLayoutParams(params);
	}

	public float dp2px( Context context, int dp ) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * The picked URI comes back in onActivityResult as RingtoneManager.EXTRA_RINGTONE_PICKED_URI.
	 * An empty existingUri marks nothing as selected.
	 */
	public void startActivityForResultPickRingtone( Activity activity, int requestCode, String title, int ringtoneType, boolean showDefault, String existingUri ) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, title);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, ringtoneType);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, showDefault);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, existingUri.isEmpty() ? null : Uri.parse(existingUri));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * The store app's page of the package, or the web page when no store app answers.
	 */
	public void openAppStore( Context context, String packageName, boolean newTask ) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		if( newTask ) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(intent);
		}
	}

	/**
	 * Opens an SMS compose screen to number whose text is the package's store link, after text
	 * when given. False when no app can send it.
	 */
	public boolean tellFriendBySMS( Context context, String packageName, String number, String text ) {
		String link = "https://play.google.com/store/apps/details?id=" + packageName;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
		intent.putExtra("sms_body", text == null ? link : text + " " + link);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "tellFriendBySMS(): " + e);
			return false;
		}
	}

	public boolean localeEqualsKorea( Context context ) {
		return new Lanvivel2Sys().getLanguage(context).equalsIgnoreCase("ko");
	}

	/**
	 * The call log, in dialerPackage when it is given.
	 */
	public void openCallLog( Context context, String dialerPackage ) {
		Intent intent = new Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if( dialerPackage != null && !dialerPackage.isEmpty() ) {
			intent.setPackage(dialerPackage);
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "openCallLog(): " + e);
		}
	}

	/**
	 * The default messaging app.
	 */
	public void openXmsBox( Context context ) {
		Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "openXmsBox(): " + e);
		}
	}

	public String getTag( Object object ) {
		return object.getClass().getSimpleName();
	}

	public String bool2OnOff( Context context, boolean flag ) {
		return context.getString(flag ? R.string.dw_btn_on : R.string.dw_btn_off);
	}
}
