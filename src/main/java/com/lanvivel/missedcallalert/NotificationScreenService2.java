package com.lanvivel.missedcallalert;

import android.app.PendingIntent;
import android.graphics.drawable.Icon;

/**
 * The last user-keyword message notification, as NotificationMonitorService saw it. The alert
 * screens show its icon and app name and open it through its content intent.
 */
public class NotificationScreenService2
{
    public static PendingIntent mPendingIntent = null;
    public static Icon          mIcon = null;
    public static String        mPackageName = null;
}
