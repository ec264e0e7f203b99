package com.lanvivel.missedcallalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephony.ShadowSms;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SmsAlertTest {
    private static final String SMS = "com.example.sms";
    private final Context ctx = Device.context();
    private NotificationMonitorService listener;

    @Before
    public void setUp() {
        // a fresh process: no alert service left running by an earlier test
        MissedCallService.mRunFlag = false;
        MissedCallService.mUserMessageAlertModeFlag = false;
        ShadowSms.setDefaultSmsPackage(SMS);
        shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        flag(R.string.pref_serviceflag, true);
        flag(R.string.pref_xmsflag, true);
        listener = Robolectric.buildService(NotificationMonitorService.class).create().get();
    }

    private void flag(int key, boolean on) {
        L.Pref.putBoolean(ctx, ctx.getString(key), on);
    }

    /** Posts the notification, lets 2 s pass and tells whether an SMS alert was started. */
    private boolean alerts(StatusBarNotification sbn) {
        listener.onNotificationPosted(sbn);
        Device.idle(2000);
        for (Intent i; (i = shadowOf((Application) ctx).getNextStartedService()) != null; ) {
            if (Str.sms.equals(i.getStringExtra(Str.event))) return true;
        }
        return false;
    }

    private boolean alerts(String pkg, String title) {
        return alerts(Device.notification(pkg, title, "hi", null));
    }

    private String status() {
        return L.Pref.getString(ctx, ctx.getString(R.string.pref_mainstatus), null);
    }

    @Test
    public void newSmsRaisesTheAlertScreen() {
        listener.onNotificationPosted(Device.notification(SMS, "Alice", "hello", null));
        Device.idle(2000);
        MissedCallService service = Device.startService(MissedCallService.class).get();
        Device.idle(3000);
        Device.bindTo(service);
        MissedCallActivity alert = Device.startActivity(MissedCallActivity.class).get();
        assertEquals("Unread message 1/3", alert.getTitle().toString());
        assertEquals("1 unread message(s)", ((TextView) alert.findViewById(R.id.missedCallTextViewMessage)).getText().toString());
        alert.findViewById(R.id.missedCallButtonOk).performClick();
        alert.findViewById(R.id.missedCallButtonXmsLog).performClick();
        Intent box = shadowOf(alert).getNextStartedActivity();
        assertTrue(box.getSelector().hasCategory(Intent.CATEGORY_APP_MESSAGING));
    }

    @Test
    public void withInstantAlertOffTheScreenWaitsForTheInterval() {
        flag(R.string.pref_instantxmsalertflag, false);
        listener.onNotificationPosted(Device.notification(SMS, "Alice", "hello", null));
        Device.idle(2000);
        Device.startService(MissedCallService.class);
        Device.idle(3000);
        assertNull(shadowOf((Application) ctx).getNextStartedActivity());
        Device.idle(57000);
        assertEquals(MissedCallActivity.class.getName(), shadowOf((Application) ctx).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningSmsOnAsksForNotificationAccessFirst() {
        flag(R.string.pref_xmsflag, false);
        ActivityController<MainActivity> controller = Device.launch();
        MainActivity main = controller.get();
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        Device.grantRequested(main);
        main.findViewById(R.id.mainImageViewXmsFlagEdit).performClick();
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        Settings.Secure.putString(ctx.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(ctx, NotificationMonitorService.class).flattenToString());
        controller.pause().resume();
        assertEquals("ON", ((TextView) main.findViewById(R.id.mainTextViewXmsFlagValue)).getText().toString());
        assertTrue(L.Pref.getBoolean(ctx, ctx.getString(R.string.pref_xmsflag), false));
    }

    @Test
    public void systemOwnAndStaleNotificationsAreIgnored() {
        ShadowSms.setDefaultSmsPackage(null);
        assertFalse(alerts("android", "Alice"));
        assertFalse(alerts(ctx.getPackageName(), "Alice"));
        StatusBarNotification stale = Device.notification("com.other", "Alice", "hi", null);
        stale.getNotification().when -= 4000;
        assertFalse(alerts(stale));
        // with no default SMS app, any other app's notification counts
        assertTrue(alerts("com.other", "Alice"));
    }

    @Test
    public void messagingAppAlertsOnlyForSortKey00AndNoSummary() {
        ShadowSms.setDefaultSmsPackage(MESSAGING);
        assertFalse(alerts(messaging("01")));
        StatusBarNotification summary = messaging("00");
        summary.getNotification().flags |= Notification.FLAG_GROUP_SUMMARY;
        assertFalse(alerts(summary));
        assertTrue(alerts(messaging("00")));
    }

    private static final String MESSAGING = "com.google.android.apps.messaging";

    private StatusBarNotification messaging(String sortKey) {
        Notification n = new Notification.Builder(ctx, "c").setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Alice").setSortKey(sortKey).setWhen(System.currentTimeMillis()).build();
        return new StatusBarNotification(MESSAGING, MESSAGING, 1, null, Process.myUid(), 0, 0, n, Process.myUserHandle(), System.currentTimeMillis());
    }

    @Test
    public void exceptionListBlocksNumbersAndNamesAndSaysWhy() {
        flag(R.string.pref_exceptionlistflag, true);
        L.Pref.putString(ctx, ctx.getString(R.string.pref_exceptionlistxmstext), "+82 (10) 1234-5678, Home Office");
        assertFalse(alerts(SMS, "821012345678"));
        assertFalse(alerts(SMS, "home office"));
        assertTrue(alerts(SMS, "Bob"));
        TextView line = Device.launch().get().findViewById(R.id.mainTextViewStatus);
        assertTrue(line.getText().toString().endsWith(ctx.getString(R.string.status_no_action_by_settings)
                + "\n" + ctx.getString(R.string.pref_exceptionlistxmstext_title) + ctx.getString(R.string.pref_xmsflag_title)));
    }

    @Test
    public void companionBroadcastHoldsTheAlertBack() {
        ctx.sendBroadcast(new Intent("com.lanvivel.missedcallalert.action.SMSCOLLECTCALL2_START").setPackage(ctx.getPackageName()));
        Device.idle(0);
        assertTrue(recent(Str.prefSmsCollectCall2StartTime));
        assertFalse(alerts(SMS, "Alice"));
        assertTrue(status().endsWith(ctx.getString(R.string.screen_smscollectcall2_running) + "</I>"));
        // 3 s after the broadcast the SMS alerts again (the app reads the wall clock)
        L.Pref.putLong(ctx, Str.prefSmsCollectCall2StartTime, System.currentTimeMillis() - 3000);
        assertTrue(alerts(SMS, "Alice"));
    }

    @Test
    public void flagsSleepWindowAndCompanionAppsStopTheAlert() {
        flag(R.string.pref_xmsflag, false);
        assertFalse(alerts(SMS, "Alice"));
        flag(R.string.pref_xmsflag, true);
        flag(R.string.pref_serviceflag, false);
        assertFalse(alerts(SMS, "Alice"));
        flag(R.string.pref_serviceflag, true);
        SimpleDateFormat hhmm = new SimpleDateFormat("HHmm", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        flag(R.string.pref_sleepflag, true);
        L.Pref.putString(ctx, ctx.getString(R.string.pref_sleeptime), hhmm.format(now - 3600000) + "-" + hhmm.format(now + 3600000));
        assertFalse(alerts(SMS, "Alice"));
        flag(R.string.pref_sleepflag, false);
        PackageInfo companion = new PackageInfo();
        companion.packageName = C.PKG_NAME_VIP_SMS_ALERT2;
        shadowOf(ctx.getPackageManager()).installPackage(companion);
        assertFalse(alerts(SMS, "Alice"));
        assertNull(status());
    }

    @Test
    public void removingAnSmsNotificationStoresItsTime() {
        listener.onNotificationRemoved(Device.notification("com.other", "Alice", "hi", null));
        assertFalse(recent(Str.prefXmsNotificationRemovedTime));
        listener.onNotificationRemoved(Device.notification(SMS, "Alice", "hi", null));
        assertTrue(recent(Str.prefXmsNotificationRemovedTime));
    }

    private boolean recent(String key) {
        return System.currentTimeMillis() - L.Pref.getLong(ctx, key, 0) < 3000;
    }
}
