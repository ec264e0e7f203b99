package com.lanvivel.missedcallalert.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Runtime permissions of one activity. The result of request arrives in the activity's
 * onRequestPermissionsResult, which hands it on here.
 */
public class Lanvivel2Permission {
	final String TAG = "Lanvivel2Permission";
	private final int REQUEST_CODE = 1;
	private Activity mActivity;

	public Lanvivel2Permission( Activity activity ) {
		mActivity = activity;
	}

	/**
	 * Those of permissions not granted yet, null when all are.
	 */
	public String[] check( String[] permissions ) {
		ArrayList<String> denied = new ArrayList<>();
		for( String permission : permissions ) {
			if( ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED ) {
				denied.add(permission);
			}
		}
		Log.d(TAG, "check(): denied=" + denied);
		return denied.isEmpty() ? null : denied.toArray(new String[0]);
	}

	public void request( String[] permissions ) {
		ActivityCompat.requestPermissions(mActivity, permissions, REQUEST_CODE);
	}

	/**
	 * True when this is the answer to request and every permission was granted.
	 */
	public boolean onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults ) {
		if( requestCode != REQUEST_CODE || grantResults.length == 0 ) {
			return false;
		}
		for( int result : grantResults ) {
			if( result != PackageManager.PERMISSION_GRANTED ) {
				return false;
			}
		}
		return true;
	}
}
