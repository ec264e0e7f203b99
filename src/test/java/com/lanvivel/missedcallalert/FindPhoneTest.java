/*
 * Robolectric tests of the find-phone feature: a notification containing the set keyword opens
 * FindPhoneActivity, which rings at the volume limit and vibrates until OK and then Close, a slide
 * to the end, volume-down, back, or a 60 s timeout. Other tests check that without the keyword, or
 * with its flag off, the SMS alert service starts instead, and that silent mode is overridden only
 * with Do Not Disturb access. Notifications are fed straight to a NotificationMonitorService built
 * by Robolectric, and audio, vibrator and wake-lock state is read from their shadows.
 */
package com.lanvivel.missedcallalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;


@RunWith(RobolectricTestRunner.class)
public class FindPhoneTest {
    private final Context ctx = Device.context();
    private final AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
    private final Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);

    /** The user turns on notification access on the system's settings screen. */
    private void grantListenerAccess() {
        // Access is granted on the notification manager shadow and written to the enabled-listener
        // setting as the flattened component name, the form that setting lists.
        ComponentName listener = new ComponentName(ctx, NotificationMonitorService.class);
        shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationListenerAccessGranted(listener, true);
        Settings.Secure.putString(ctx.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
    }

    private void dndAccess(boolean granted) {
        shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(granted);
    }

    private static void post(String text) {
        NotificationMonitorService service = Robolectric.buildService(NotificationMonitorService.class).create().get();
        // Each call builds a fresh service instance and posts a notification from another package,
        // titled Mom, with no content intent.
        service.onNotificationPosted(Device.notification("com.example.chat", "Mom", text, null));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void keywordMessageRingsAtTheLimitUntilOkThenClose() {
        ActivityController<MainActivity> main = Device.launch();
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        Device.grantRequested(main.get());
        shadowOf(main.get()).clickMenuItem(R.id.action_add);
        // Item 1 of the add menu's list asks for Main3Activity, the settings screen driven below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ActivityController<Main3Activity> controller = Device.startActivity(Main3Activity.class);
        Main3Activity settings = controller.get();

        // Service flag: notification access first, then ON on return.
        settings.findViewById(R.id.main3ImageViewServiceFlagEdit).performClick();
        AlertDialog dialog = Device.answer(DialogInterface.BUTTON_POSITIVE);
        // The dialog answered is the permission-required one, and accepting it sends the user to
        // the system's listener settings.
        assertEquals(settings.getString(R.string.popup_last_permission_required_title), shadowOf(dialog).getTitle().toString());
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        grantListenerAccess();
        // Pausing and resuming makes the screen read access again, now granted, and show the flag
        // as ON.
        controller.pause().resume();
        assertEquals("ON", text(settings, R.id.main3TextViewServiceFlagValue));

        // Keyword.
        settings.findViewById(R.id.main3ImageViewRemoteControlMessageEdit).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = dialog.findViewById(R.id.dialogInputTextEditTextUserInput);
        assertEquals(settings.getString(R.string.pref3_remotecontrolmessage_defaultvalue), input.getText().toString());
        input.setText("#where");
        // The input starts with the default keyword; after OK the title shows the new keyword in
        // quotes.
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("'#where'", text(settings, R.id.main3TextViewRemoteControlMessageTitle));

        // Volume limit 50 %: the preview plays at it and OK puts the volume back.
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        settings.findViewById(R.id.main3ImageViewAlertVolumeLimitEdit).performClick();
        ((SeekBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialogVolumeSeekBar)).setProgress(4);
        // Moving the seek bar to 4 plays the preview at ring volume 4; OK then puts back the
        // earlier 2.
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));

        post("Mom: #where are you?");
        // The keyword post takes a wake lock at once.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        FindPhoneActivity alert = Device.startActivity(FindPhoneActivity.class).get();
        assertEquals(alert.getString(R.string.app3_name) + " 1/1", alert.getTitle().toString());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        // The alert raises the ring volume to the limit of 4 and vibrates with repeat index 0,
        // which repeats the pattern from its start.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(0, shadowOf(vibrator).getRepeat());
        assertEquals(View.GONE, alert.findViewById(R.id.findPhoneTextViewHelp).getVisibility());
        Device.idle(1000);
        // One second later the wake lock has been let go.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        Button ok = alert.findViewById(R.id.findPhoneButtonOk);
        assertTrue(ok.isShown());
        ok.performClick();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(shadowOf(vibrator).isCancelled());
        assertEquals(alert.getString(R.string.dw_btn_close), ok.getText().toString());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.findPhoneLinearLayoutParent2).getVisibility());
        assertFalse(alert.isFinishing());
        assertTrue(ok.isShown());
        // The first OK silences (volume back to 2, vibration cancelled), shows the second panel
        // and relabels the button Close; only the next click finishes.
        ok.performClick();
        assertTrue(alert.isFinishing());
        // mRunFlag is a static field of the activity, false again once it has ended.
        assertFalse(FindPhoneActivity.mRunFlag);
    }

    /** The next service start the app asked for of MissedCallService, or null. */
    private static Intent nextAlertService() {
        Intent intent;
        do {
            // Each call takes the intent off Robolectric's started-service queue, so intents
            // skipped here are gone for later checks.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(MissedCallService.class.getName()));
        return intent;
    }

    @Test
    public void withoutKeywordOrWithTheFlagOffTheSmsAlertRunsInstead() {
        L.Pref.putBoolean(ctx, ctx.getString(R.string.pref_serviceflag), true);
        L.Pref.putBoolean(ctx, ctx.getString(R.string.pref_xmsflag), true);
        // Service, SMS and keyword preferences are set directly, without the screens.
        L.Pref.putString(ctx, ctx.getString(R.string.pref3_remotecontrolmessage), "#where");
        for (boolean flag : new boolean[]{true, false}) {
            L.Pref.putBoolean(ctx, ctx.getString(R.string.pref3_serviceflag), flag);
            // With the flag on the message lacks the keyword; with it off it has the keyword.
            // Either way no alert screen may start.
            post(flag ? "see you at 5" : "#where are you?");
            // Two seconds pass before the checks, letting delayed work from the post run.
            Device.idle(2000);
            assertNull(Device.startActivity(FindPhoneActivity.class));
            Intent sms = nextAlertService();
            assertEquals(Str.sms, sms.getStringExtra(Str.event));
            // Each pass asks for the SMS alert with event sms and one unread message.
            assertEquals(1, sms.getLongExtra(Str.unreadSMS, 0));
        }
    }

    @Test
    public void silentModeRingsOnlyWithIgnoreSilentAndDndAccess() {
        // Permissions granted up front so the settings screen opens without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.READ_MEDIA_AUDIO);
        Main3Activity settings = Robolectric.buildActivity(Main3Activity.class).setup().get();
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        // Without Do-Not-Disturb access the row asks for it and keeps the flag off.
        settings.findViewById(R.id.main3ImageViewIgnoreSilentFlagEdit).performClick();
        AlertDialog dialog = Device.answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(settings.getString(R.string.popup_additional_permission_required_title), shadowOf(dialog).getTitle().toString());
        // Turning the flag on without access shows the additional-permission dialog, and accepting
        // it starts the policy access settings for a result.
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());
        dndAccess(true);
        settings.findViewById(R.id.main3ImageViewIgnoreSilentFlagEdit).performClick();
        // Item 1 of the choice dialog is ON.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("ON", text(settings, R.id.main3TextViewIgnoreSilentFlagValue));

        // With access it rings in normal mode; left alone it ends after 60 s and the mode is back.
        settings.findViewById(R.id.main3ButtonTestSms).performClick();
        FindPhoneActivity alert = Device.startActivity(FindPhoneActivity.class).get();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(View.GONE, alert.findViewById(R.id.findPhoneTextViewHelp).getVisibility());
        // Idling moves the main looper and the clock on by 60 s, enough for the timeout.
        Device.idle(60000);
        assertTrue(alert.isFinishing());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // Without access the mode stays silent and the alert says so.
        dndAccess(false);
        settings.findViewById(R.id.main3ButtonTestSms).performClick();
        alert = Device.startActivity(FindPhoneActivity.class).get();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(View.VISIBLE, alert.findViewById(R.id.findPhoneTextViewHelp).getVisibility());
        assertEquals(alert.getString(R.string.help_ringer_mode_silent), text(alert, R.id.findPhoneTextViewHelp));
    }

    private static boolean silenced(FindPhoneActivity alert) {
        // The second panel is visible once the alert has been silenced, by OK, by a full slide or
        // by volume-down.
        return alert.findViewById(R.id.findPhoneLinearLayoutParent2).getVisibility() == View.VISIBLE;
    }

    @Test
    public void slideBackVolumeDownAndIdleTimeout() {
        // control asks for the alert screen, which Device.startActivity then creates.
        FindPhoneActivity.control(ctx);
        FindPhoneActivity alert = Device.startActivity(FindPhoneActivity.class).get();
        View slide = alert.findViewById(R.id.findPhoneFrameLayoutSlide);
        // A short drag springs back; one to the end silences.
        for (int dx : new int[]{20, 400}) {
            slide.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
            slide.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
            // Down at x 100, moved and lifted at 100 + dx, all at y 10: 20 px is a short drag that
            // springs back, while 400 px is far enough to silence.
            slide.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
            assertEquals(dx > 20, silenced(alert));
        }
        // The completed slide has stopped the vibration.
        assertTrue(shadowOf(vibrator).isCancelled());
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back after silencing closes the alert.
        assertTrue(alert.isFinishing());

        FindPhoneActivity.control(ctx);
        alert = Device.startActivity(FindPhoneActivity.class).get();
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(silenced(alert));
        Device.idle(59000);
        assertFalse(alert.isFinishing());
        // Left alone, the alert is still open after 59 s and has finished by 60 s.
        Device.idle(1000);
        assertTrue(alert.isFinishing());
    }
}
