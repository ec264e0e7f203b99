/*
 * Holds one shared instance of each helper class in static fields, so code calls them as L.Util,
 * L.Pref and so on, and adds a few app-wide static routines. These routines build an image crop
 * intent, move up to three saved user pictures from an old external directory into the pictures
 * directory, re-arm an hourly alarm aimed at SmartManagerReceiver, test the API level, and show a
 * dialog that restarts or closes the app after a permission problem. They share no state beyond
 * these helpers and the preference and file stores they read and write.
 */
package com.lanvivel.missedcallalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.lanvivel.missedcallalert.lib.Lanvivel2Accessibility;
import com.lanvivel.missedcallalert.lib.Lanvivel2Alarm;
import com.lanvivel.missedcallalert.lib.Lanvivel2App;
import com.lanvivel.missedcallalert.lib.Lanvivel2Dialer;
import com.lanvivel.missedcallalert.lib.Lanvivel2File;
import com.lanvivel.missedcallalert.lib.Lanvivel2FileDB;
import com.lanvivel.missedcallalert.lib.Lanvivel2Image;
import com.lanvivel.missedcallalert.lib.Lanvivel2PhoneLookup;
import com.lanvivel.missedcallalert.lib.Lanvivel2Pref;
import com.lanvivel.missedcallalert.lib.Lanvivel2String;
import com.lanvivel.missedcallalert.lib.Lanvivel2Sys;
import com.lanvivel.missedcallalert.lib.Lanvivel2Time;
import com.lanvivel.missedcallalert.lib.Lanvivel2Toast;
import com.lanvivel.missedcallalert.lib.Lanvivel2Trace;
import com.lanvivel.missedcallalert.lib.Lanvivel2Util;

import java.io.File;

public class L {
    private static String TAG = "L";
    /**
     * Each helper is created once when the class loads and is shared by every caller.
     */
    public static Lanvivel2Util Util = new Lanvivel2Util();
    public static Lanvivel2Pref Pref = new Lanvivel2Pref();
    public static Lanvivel2Sys Sys = new Lanvivel2Sys();
    public static Lanvivel2App App = new Lanvivel2App();
    public static Lanvivel2File File = new Lanvivel2File();
    public static Lanvivel2Time Time = new Lanvivel2Time();
    public static Lanvivel2Trace Trace = new Lanvivel2Trace();
    public static Lanvivel2PhoneLookup PhoneLookup = new Lanvivel2PhoneLookup();
    public static Lanvivel2FileDB FileDB = new Lanvivel2FileDB();
    /**
     * The fields named String and File do not clash with the types: in declarations such as String
     * x or File x, Java resolves the name as a type, while L.String and L.File reach these fields.
     */
    public static Lanvivel2String String = new Lanvivel2String();
    public static Lanvivel2Accessibility Accessibility = new Lanvivel2Accessibility();
    public static Lanvivel2Toast Toast = new Lanvivel2Toast();
    public static Lanvivel2Image Image = new Lanvivel2Image();
    public static Lanvivel2Dialer Dialer = new Lanvivel2Dialer();

    public static void startCropImageActivityForResult(Activity activity, Uri sourceUri, Uri targetUri, int requestCode) {
        // Requests a 6:4 crop delivered as a 1200 by 800 JPEG written to targetUri; the result
        // arrives in onActivityResult with requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        intent.setData(sourceUri);
        intent.putExtra("crop", "true");
        int aspectX = 6;
        int aspectY = 4;
        int outputX = 1200;
        int outputY = 800;
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, targetUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        // When a default handler for the crop intent is known, the intent is pinned to it and that
        // package gets read and write access to targetUri so it can write the output. An empty
        // name leaves the intent implicit.
        String defaultPackageName = L.Util.getDefaultPackageName(activity, intent);
        if (!defaultPackageName.isEmpty()) {
            intent.setPackage(defaultPackageName);

            // permission문제 해결 - start
            activity.grantUriPermission(defaultPackageName, targetUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // permission문제 해결 - end
        }

        activity.startActivityForResult(intent, requestCode);
    }


    static void checkAndMovePictures(Context context) {
        // Returns at once when the C.prefCheckAndMovePictures flag is already true.
        if (L.Pref.getBoolean(context, C.prefCheckAndMovePictures, false))
            return;

        Log.e(TAG, "checkAndMovePictures(): start ...");

        String targetFilePath = null;
        File extDir = null;

        // Only stored paths that contain this old directory path are moved.
        String oldDirPath = L.File.getOldExtDir(context).getPath();

        // 파일1
        String sourceFilePath = L.FileDB.getString(context, Str.userPictureFilePath, "");
        // Each picture path is handled the same way: copy it to a fixed name in the pictures
        // directory, store the new path on success, or store an empty path on failure so the entry
        // no longer points at the old file.
        if (!sourceFilePath.isEmpty() && sourceFilePath.contains(oldDirPath)) {
            extDir = L.File.getExtDir(context, Environment.DIRECTORY_PICTURES);
            targetFilePath = L.File.createFile(extDir, Application.DEF_FILE_NAME_USER_PICTURE).getPath();

            Log.e(TAG, "checkAndMovePictures():copyFile sourceFilePath=" + sourceFilePath + ", targetFilePath=" + targetFilePath);

            // 파일을 복사하여 새 위치에 저장한다.
            if (L.File.copyFile(sourceFilePath, targetFilePath)) {
                L.FileDB.putString(context, Str.userPictureFilePath, targetFilePath);
            } else
                L.FileDB.putString(context, Str.userPictureFilePath, "");
        }


        // The same steps repeat for the second picture, with its own file name.
        sourceFilePath = L.FileDB.getString(context, Str.userPictureFilePath2, "");
        if (!sourceFilePath.isEmpty() && sourceFilePath.contains(oldDirPath)) {
            // 파일2
            extDir = L.File.getExtDir(context, Environment.DIRECTORY_PICTURES);
            targetFilePath = L.File.createFile(extDir, Application.DEF_FILE_NAME_USER_PICTURE2).getPath();

            Log.e(TAG, "checkAndMovePictures():copyFile sourceFilePath2=" + sourceFilePath + ", targetFilePath2=" + targetFilePath);

            // 파일을 복사하여 새 위치에 저장한다.
            if (L.File.copyFile(sourceFilePath, targetFilePath)) {
                L.FileDB.putString(context, Str.userPictureFilePath2, targetFilePath);
            } else
                L.FileDB.putString(context, Str.userPictureFilePath2, "");
        }


        // The same steps repeat again for the third picture.
        sourceFilePath = L.FileDB.getString(context, Str.userPictureFilePath3, "");
        if (!sourceFilePath.isEmpty() && sourceFilePath.contains(oldDirPath)) {
            // 파일3
            extDir = L.File.getExtDir(context, Environment.DIRECTORY_PICTURES);
            targetFilePath = L.File.createFile(extDir, Application.DEF_FILE_NAME_USER_PICTURE3).getPath();

            Log.e(TAG, "checkAndMovePictures():copyFile sourceFilePath3=" + sourceFilePath + ", targetFilePath3=" + targetFilePath);

            // 파일을 복사하여 새 위치에 저장한다.
            if (L.File.copyFile(sourceFilePath, targetFilePath)) {
                L.FileDB.putString(context, Str.userPictureFilePath3, targetFilePath);
            } else {
                L.FileDB.putString(context, Str.userPictureFilePath3, "");
            }
        }

        Log.e(TAG, "checkAndMovePictures(): end ...");
    }

    public static void resetAlarm(Context context, String from) {
        // The prefix only tags the log line with the caller.
        String prefix = from + ">";
        // One hour: 1000 * 60 * 60 = 3,600,000 ms.
        int intervalValue = 1000 * 60 * 60;

        Lanvivel2Alarm alarm = new Lanvivel2Alarm(context, SmartManagerReceiver.class, Lanvivel2Alarm.TYPE_ELAPSED, from);
        // Cancelling first keeps a single alarm instead of adding another.
        alarm.cancel();
        alarm.set(intervalValue);
        Log.e(TAG, prefix + "resetAlarm(): interval=" + intervalValue);
    }

    public static boolean isApi31OrLater() {
        // True on API 31 (Android 12, S) and above.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S)
            return true;
        else
            return false;

    }

    /**
     * Shows a permission dialog with three outcomes: restart, exit or cancel.
     */
    static void finishByPermission(final Activity activity) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
        dlgAlert.setMessage(activity.getString(R.string.toast_permission_all_allowed));
        dlgAlert.setTitle(activity.getString(R.string.popup_permission_required_title));
        dlgAlert.setPositiveButton(R.string.dw_btn_restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // makeRestartActivityTask builds an intent that starts the launcher activity as
                // the root of a fresh task; System.exit then ends the process so the app starts
                // over.
                Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                ComponentName componentName = intent.getComponent();
                intent = Intent.makeRestartActivityTask(componentName);
                activity.startActivity(intent);
                System.exit(0);
            }
        });

        dlgAlert.setNeutralButton(R.string.dw_btn_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit and cancelling the dialog both just finish the calling activity.
                activity.finish();
            }
        });

        dlgAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });

        dlgAlert.show();
    }
}
