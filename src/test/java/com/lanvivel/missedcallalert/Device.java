package com.lanvivel.missedcallalert;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The test device: what a phone has and does around the app (its ANDROID_ID, the system starting
 * the services and screens the app asks for, a user answering dialogs, other apps' notifications).
 */
final class Device {
    private Device() {}

    static Context context() {
        Context context = RuntimeEnvironment.getApplication();
        // A device always has an ANDROID_ID; Robolectric's has none.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // A new device allows no notification listener (NotificationManagerCompat keeps the last list it read).
        if (Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners") == null) {
            Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", "");
        }
        return context;
    }

    /** Starts the launcher's activity, as a user's tap on the app icon does. */
    static ActivityController<MainActivity> launch() {
        Context context = context();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /** Lets time pass on the main looper (and the clock). */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The system starts the next service the app asked for, if it is of this class. */
    static <T extends Service> ServiceController<T> startService(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (intent != null && !intent.getComponent().getClassName().equals(cls.getName())) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return intent == null ? null : Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** The system starts the next activity the app asked for, if it is of this class. */
    static <T extends Activity> ActivityController<T> startActivity(Class<T> cls) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(cls.getName()))) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return intent == null ? null : Robolectric.buildActivity(cls, intent).setup();
    }

    /** Binding a service connects the caller to that service's own onBind binder. */
    static void bindTo(Service service) {
        ComponentName name = new ComponentName(service, service.getClass());
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(service, service.getClass())));
    }

    /** The user taps a button of the dialog shown last. */
    static AlertDialog answer(int which) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        idle(0);
        return dialog;
    }

    /** The system prompt of the last runtime-permission request, answered with grant. */
    static void grantRequested(Activity activity) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(0);
    }

    /** A notification another app posts now, as the listener receives it. */
    static StatusBarNotification notification(String pkg, String title, String text, PendingIntent contentIntent) {
        Notification notification = new Notification.Builder(context(), "c")
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis()).build();
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, 0, notification, Process.myUserHandle(), System.currentTimeMillis());
    }
}
