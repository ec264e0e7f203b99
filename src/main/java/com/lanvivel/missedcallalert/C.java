/*
 * Gathers constants shared across the app: app kind indices, the names Application uses to look up
 * related packages, preference keys, alert types compared in Application.setImageView, and
 * notification channel and ID values read by Application.createNotificationChannel.
 */
package com.lanvivel.missedcallalert;

public class C
{
    public static final int APP_MISSED_CALL = 0;
    public static final int APP_USER_MESSAGE_ALERT = 1;
    public static final int APP_FIND_PHONE = 2;
    /**
     * Application.checkRunFlag passes these names to isLockFileExist, which checks for the
     * matching package.
     */
    public static final String LOCK_FILE_VIP_SMS_ALERT2_SERVICE    = "VipSmsAlert2Service";
    public static final String LOCK_FILE_VIP_SMS_ALERT3_SERVICE    = "VipSmsAlert3Service";
    public static final String PKG_NAME_VIP_SMS_ALERT2             = "com.lanvivel.vipsmsalert2";
    public static final String PKG_NAME_VIP_SMS_ALERT3             = "com.lanvivel.vipsmsalert3";
    public static final String prefCheckAndMovePictures = "prefCheckAndMovePictures";
    public static final String prefPermissionAllGranted = "prefPermissionAllGranted";

    public static final String prefSmartManagerRunTime = "prefSmartManagerRunTime";

    /**
     * TYPE_MMS selects the second user picture and the user-message background in
     * Application.setImageView.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_CALL = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_MMS = 3;

    /**
     * These channel and notification fields are not final, so they can be reassigned at runtime;
     * createNotificationChannel reads the channel ID and name.
     */
    public static String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";
    public static String NOTIFICATION_CHANNEL_NAME = "NotificationService";
    public static int NOTIFICATION_ID_SMART_MANAGER_SERVICE = 100;
    public static int NOTIFICATION_ID_SCREEN_EVENT_SERVICE = 101;
    public static int NOTIFICATION_ID_MISSED_CALL_SERVICE = 102;
    public static int NOTIFICATION_ID_ROBOT_SERVICE = 999;	

    public static int ACTION_MANAGE_SILENT_PERMISSION_REQUEST_CODE = 5001;

}
