/*
 * Drives the keyword alert from start to finish. Another app's notification reaches
 * NotificationMonitorService, which may start MissedCallService, which leads to
 * MissedCallActivity. The settings screen, Main2Activity, sets the service flag, keyword, count,
 * sleep window and the other rows, each kept as a preference. Preferences and MissedCallService's
 * static flags outlive a single call, so setUp clears the flags and installs the posting app
 * before each test. The helper post() returns the service start that a notification led to, or
 * null when none did.
 */
package com.lanvivel.missedcallalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephony;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UserMessageAlertTest {
    /**
     * Package of the app that posts the notifications; setUp installs it so its label can be shown
     * on the alert screen.
     */
    private static final String CHAT = "com.example.chat";
    private final Context ctx = Device.context();
    /**
     * The Robolectric application, used to grant permissions and to read the activities the app
     * started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created on the first post() of a test and reused for the rest of that test.
     */
    private NotificationMonitorService monitor;

    @Before
    public void setUp() {
        // Robolectric keeps the app's statics between tests: no alert runs at the start.
        MissedCallService.mRunFlag = MissedCallService.mUserMessageAlertModeFlag = false;
        // Label "Chat App" is what the alert screen shows as the sender.
        PackageInfo info = new PackageInfo();
        info.packageName = CHAT;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = CHAT;
        info.applicationInfo.nonLocalizedLabel = "Chat App";
        shadowOf(ctx.getPackageManager()).installPackage(info);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_AUDIO);
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /**
     * Returns the dialog most recently shown, so it must be read right after the click that opens
     * it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * The key is a string resource resolved to the preference key; Boolean values are stored as
     * booleans and anything else is cast to String, so any other type throws ClassCastException.
     */
    private void pref(int key, Object value) {
        if (value instanceof Boolean) L.Pref.putBoolean(ctx, ctx.getString(key), (Boolean) value);
        else L.Pref.putString(ctx, ctx.getString(key), (String) value);
    }

    /** The app CHAT posts a message; the MissedCallService start it led to, if any. */
    private ServiceController<MissedCallService> post(String message, long waitMs) {
        // Only created, never bound; onNotificationPosted is called on it directly.
        if (monitor == null) monitor = Robolectric.buildService(NotificationMonitorService.class).create().get();
        // Its action is what the alert screen's log button must start, as the first test checks.
        PendingIntent open = PendingIntent.getActivity(ctx, 0, new Intent("com.example.chat.OPEN"), PendingIntent.FLAG_IMMUTABLE);
        monitor.onNotificationPosted(Device.notification(CHAT, "Ann", message, open));
        // A wait of 0 checks for an immediate start; 2000 or 3000 ms lets delayed work run first,
        // such as the 2 s SMS runnable.
        Device.idle(waitMs);
        return Device.startService(MissedCallService.class);
    }

    @Test
    public void keywordInAnotherAppsNotificationShowsTheUserMessageAlert() {
        MainActivity main = Device.launch().get();
        // The add menu lists alert kinds with their state; item 0 ends in ": OFF" until the
        // service flag is set.
        shadowOf(main).clickMenuItem(R.id.action_add);
        AlertDialog list = dialog();
        assertTrue(list.getListView().getAdapter().getItem(0).toString().endsWith(": OFF"));
        shadowOf(list).clickOnItem(0);
        ActivityController<Main2Activity> settings = Device.startActivity(Main2Activity.class);
        Main2Activity m2 = settings.get();

        // Service on: notification access is asked first, granted in the system screen, then on.
        m2.findViewById(R.id.main2ImageViewServiceFlagEdit).performClick();
        assertTrue(((TextView) dialog().findViewById(R.id.permissionTextView)).getText().toString().contains("user message alert"));
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        // The system grants the access: it lists the listener in the secure setting.
        Settings.Secure.putString(ctx.getContentResolver(), "enabled_notification_listeners", new ComponentName(ctx, NotificationMonitorService.class).flattenToString());
        // The flag shows ON only after resume, once the screen sees the access.
        settings.pause().resume();
        assertEquals("ON", text(m2, R.id.main2TextViewServiceFlagValue).getText().toString());

        m2.findViewById(R.id.main2ImageViewRemoteControlMessageEdit).performClick();
        ((EditText) dialog().findViewById(R.id.dialogInputTextEditTextUserInput)).setText("HELP");
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("'HELP'", text(m2, R.id.main2TextViewRemoteControlMessageValue).getText().toString());
        m2.findViewById(R.id.main2ImageViewAlertCountEdit).performClick();
        // Item 1 of the count list; the alert title below expects "1/2", the first of two alerts.
        shadowOf(dialog()).clickOnItem(1);
        // After the settings screen stops, the add menu's item 0 ends in ": ON".
        settings.pause().stop();
        shadowOf(main).clickMenuItem(R.id.action_add);
        assertTrue(dialog().getListView().getAdapter().getItem(0).toString().endsWith(": ON"));

        // Screen off, another app posts a notification holding the keyword.
        shadowOf(ctx.getSystemService(PowerManager.class)).setIsInteractive(false);
        // With wait 0 the start happens at once.
        MissedCallService service = post("please HELP me", 0).get();
        Device.bindTo(service);
        // Lets 3 s pass before the alert screen is started.
        Device.idle(3000);
        MissedCallActivity alert = Device.startActivity(MissedCallActivity.class).get();
        assertEquals(ctx.getString(R.string.notification_user_message_reminder) + " 1/2", alert.getTitle().toString());
        assertEquals("Chat App", text(alert, R.id.missedCallTextViewPackageName).getText().toString());
        // The installed package has no icon of its own, so the default app icon is expected.
        assertEquals(android.R.drawable.sym_def_app_icon, shadowOf(((ImageView) alert.findViewById(R.id.missedCallImageViewXms)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bg_user_message, shadowOf(((ImageView) alert.findViewById(R.id.missedCallImageViewPicture)).getDrawable()).getCreatedFromResId());

        alert.findViewById(R.id.missedCallButtonOk).performClick();
        // The log button opens the notification's own PendingIntent, so the next started activity
        // has the chat app's action.
        alert.findViewById(R.id.missedCallButtonXmsLog).performClick();
        assertEquals("com.example.chat.OPEN", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void noAlertWithoutTheKeywordOrWithTheServiceOff() {
        // With the service on but no keyword stored, even a 3 s wait brings no start.
        pref(R.string.pref2_serviceflag, true);
        assertNull(post("please HELP me", 3000));
        pref(R.string.pref2_remotecontrolmessage, "HELP");
        // "help" does not match the keyword "HELP": the match is case-sensitive.
        assertNull(post("please help me", 3000));
        pref(R.string.pref2_serviceflag, false);
        assertNull(post("please HELP me", 3000));
        pref(R.string.pref2_serviceflag, true);
        ServiceController<MissedCallService> alert = post("please HELP me", 0);
        // The start carries 1 for the one matching message.
        assertEquals(1, alert.getIntent().getLongExtra(Str.unreadMMS, 0));
        alert.destroy();
    }

    @Test
    public void sleepWindowSetOnTheSettingsScreenHoldsTheAlert() {
        pref(R.string.pref2_serviceflag, true);
        pref(R.string.pref2_remotecontrolmessage, "HELP");
        Main2Activity m2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
        m2.findViewById(R.id.main2ImageViewSleepFlagEdit).performClick();
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("ON", text(m2, R.id.main2TextViewSleepFlagValue).getText().toString());

        // Hour of the local clock now, 0 to 23.
        int hour = Integer.parseInt(new SimpleDateFormat("HH").format(new Date()));
        // First window runs from this hour to two hours later and holds now; the second starts two
        // hours later and does not. At 23, the windows are 23:00~01:00 and 01:00~03:00, the % 24
        // wrapping past midnight.
        for (int from : new int[] {hour, hour + 2}) {
            m2.findViewById(R.id.main2ImageViewSleepTimeEdit).performClick();
            AlertDialog d = dialog();
            ((Spinner) d.findViewById(R.id.sleepTimeSpinnerStartHour)).setSelection(from % 24);
            ((Spinner) d.findViewById(R.id.sleepTimeSpinnerStartMin)).setSelection(0);
            ((Spinner) d.findViewById(R.id.sleepTimeSpinnerEndHour)).setSelection((from + 2) % 24);
            ((Spinner) d.findViewById(R.id.sleepTimeSpinnerEndMin)).setSelection(0);
            Device.answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals(String.format("%02d:00~%02d:00", from % 24, (from + 2) % 24), text(m2, R.id.main2TextViewSleepTimeValue).getText().toString());
            ServiceController<MissedCallService> alert = post("please HELP me", 0);
            // An alert is expected only for the window that does not hold the current time.
            assertEquals(from != hour, alert != null);
            if (alert != null) alert.destroy();
        }
    }

    @Test
    public void smsDuringAUserMessageAlertRaisesNoSmsAlert() {
        // With the chat app as the default SMS app, its notification also counts as an SMS while
        // the SMS alert is on.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(CHAT);
        pref(R.string.pref_serviceflag, true);
        pref(R.string.pref_xmsflag, true);
        pref(R.string.pref2_serviceflag, true);
        pref(R.string.pref2_remotecontrolmessage, "HELP");
        // The default SMS app's keyword message waits for the 2 s SMS runnable.
        assertNull(post("please HELP me", 0));
        Device.idle(2000);
        ServiceController<MissedCallService> alert = Device.startService(MissedCallService.class);
        assertEquals(Str.mms, alert.getIntent().getStringExtra(Str.event));
        assertTrue(MissedCallService.mUserMessageAlertModeFlag);

        // While that alert runs, a plain message from the SMS app starts nothing, even after 2 s.
        assertNull(post("hello", 2000));
        alert.destroy();
        // Once the alert is destroyed, the same message starts the SMS alert.
        assertEquals(Str.sms, post("hello", 2000).getIntent().getStringExtra(Str.event));
    }

    @Test
    public void settingsRowsStoreTheirKeysAndShowHelp() throws Exception {
        Main2Activity m2 = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // Each row: edit icon, value text, preference key, labels array, values array.
        int[][] rows = {
                {R.id.main2ImageViewAlertTimeEdit, R.id.main2TextViewAlertTimeValue, R.string.pref2_alerttime, R.array.alerttime, R.array.alerttime_value},
                {R.id.main2ImageViewAlertIntervalEdit, R.id.main2TextViewAlertIntervalValue, R.string.pref2_alertinterval, R.array.alertinterval, R.array.alertinterval_value},
                {R.id.main2ImageViewAlertCountEdit, R.id.main2TextViewAlertCountValue, R.string.pref2_alertcount, R.array.alertcount, R.array.alertcount_value},
                {R.id.main2ImageViewSmartAlertEdit, R.id.main2TextViewSmartAlertValue, R.string.pref2_smartalert, R.array.smartalert, R.array.smartalert_value}};
        for (int[] r : rows) {
            m2.findViewById(r[0]).performClick();
            // Picking item 1 stores values[1] under the key and shows labels[1] in the row.
            shadowOf(dialog()).clickOnItem(1);
            assertEquals(m2.getResources().getStringArray(r[4])[1], L.Pref.getString(ctx, ctx.getString(r[2]), ""));
            assertEquals(m2.getResources().getStringArray(r[3])[1], text(m2, r[1]).getText().toString());
        }
        m2.findViewById(R.id.main2ImageViewPhoneStateDefaultEdit).performClick();
        shadowOf(dialog()).clickOnItem(2);
        // This row stores a number, not text: item 2 gives 7.
        assertEquals(7, L.Pref.getInt(ctx, ctx.getString(R.string.pref2_phonestate_default), 0));
        m2.findViewById(R.id.main2ImageViewAlertVolumeLimitEdit).performClick();
        ((SeekBar) dialog().findViewById(R.id.dialogVolumeSeekBar)).setProgress(4);
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("50", L.Pref.getString(ctx, ctx.getString(R.string.pref2_alertvolumelimit), ""));
        assertEquals("50%", text(m2, R.id.main2TextViewAlertVolumeLimitValue).getText().toString());

        m2.findViewById(R.id.main2ImageViewRingtoneEdit).performClick();
        // The negative button of this dialog leads to the ringtone picker, started for a result.
        Device.answer(DialogInterface.BUTTON_NEGATIVE);
        Uri tone = Settings.System.DEFAULT_NOTIFICATION_URI;
        // The picked URI is returned as the picker would return it.
        shadowOf(m2).receiveResult(shadowOf(m2).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), L.Pref.getString(ctx, ctx.getString(R.string.pref2_ringtone), ""));
        // The URI is stored as text along with the notification ringtone type; the row's title
        // comes from displayRingtoneName.
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, L.Pref.getInt(ctx, ctx.getString(R.string.pref2_ringtonetype), 0));
        assertEquals(com.lanvivel.missedcallalert.Application.displayRingtoneName(ctx, tone.toString()), text(m2, R.id.main2TextViewRingtoneSelectedTitle).getText().toString());

        // The help icon shows the sleep time summary; the app info menu shows the app's
        // description.
        m2.findViewById(R.id.main2ImageViewSleepTimeHelp).performClick();
        assertEquals(ctx.getString(R.string.pref_sleeptime_summary), shadowOf(dialog()).getMessage().toString());
        shadowOf(m2).clickMenuItem(R.id.action_appinfo);
        assertEquals(ctx.getString(R.string.app2_description), shadowOf(dialog()).getMessage().toString());
    }
}
