package com.lanvivel.missedcallalert;

import static android.telephony.TelephonyManager.CALL_STATE_IDLE;
import static android.telephony.TelephonyManager.CALL_STATE_OFFHOOK;
import static android.telephony.TelephonyManager.CALL_STATE_RINGING;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
// The app times the ringing and the screen-off wait with System.currentTimeMillis; instrumenting
// its classes lets that follow the main looper's clock, which Device.idle advances.
@org.robolectric.annotation.Config(instrumentedPackages = "com.lanvivel.missedcallalert")
public class MissedCallAlertTest {
    private Context ctx;
    private ServiceController<MissedCallService> sc;

    @Before
    public void setUp() {
        ctx = Device.context();
        MissedCallService.mRunFlag = false;
        L.FileDB.putString(ctx, Str.userPictureFilePath, ""); // L.FileDB outlives a test
        pref("pref_serviceflag", true);
        pref("pref_callflag", true);
        pref("pref_instantcallalertflag", true);
        screen(false);
    }

    private void pref(String key, Object value) {
        if (value instanceof Boolean) L.Pref.putBoolean(ctx, key, (Boolean) value);
        else if (value instanceof Integer) L.Pref.putInt(ctx, key, (Integer) value);
        else L.Pref.putString(ctx, key, (String) value);
    }

    private void screen(boolean on) {
        shadowOf((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    private void callState(int state) {
        shadowOf((android.telephony.TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    private int ringVolume() {
        return ((AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** A missed call as TelephonyManager reports it; the system starts the service if asked to. */
    private MissedCallService missedCall(boolean isUIThread) {
        // Robolectric lists the screen's bindService intents with the started ones: drop them.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null);
        RobotService.control(ctx, Str.NotifiactionScreenService, Str.incoming, null, isUIThread);
        sc = Device.startService(MissedCallService.class);
        return sc == null ? null : sc.get();
    }

    /** The system starts the alert screen the service asked for, if any. */
    private MissedCallActivity alertScreen() {
        org.robolectric.android.controller.ActivityController<MissedCallActivity> ac = Device.startActivity(MissedCallActivity.class);
        return ac == null ? null : ac.get();
    }

    /** The system delivers the next intent the app sent to the running service. */
    private void deliverToService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        sc.withIntent(intent).startCommand(0, 2);
    }

    @Test
    public void missedCallAlertsUntilOkAndClose() {
        Robolectric.buildService(NotificationMonitorService.class).create();
        callState(CALL_STATE_RINGING);
        Device.idle(1500);
        callState(CALL_STATE_IDLE);

        sc = Device.startService(MissedCallService.class);
        MissedCallService service = sc.get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("Missed call", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("1 missed call(s)", n.extras.getString(Notification.EXTRA_TEXT));

        Device.idle(3000);
        Device.bindTo(service);
        MissedCallActivity activity = alertScreen();
        assertEquals("Missed call 1/3", activity.getTitle().toString());
        assertEquals("1 missed call(s)", ((TextView) activity.findViewById(R.id.missedCallTextViewMessage)).getText().toString());
        assertEquals(R.drawable.bg_missed_call, shadowOf(((ImageView) activity.findViewById(R.id.missedCallImageViewPicture)).getDrawable()).getCreatedFromResId());
        assertEquals(2, ringVolume()); // 30 % of 7
        assertTrue(vibrating());

        Button ok = activity.findViewById(R.id.missedCallButtonOk);
        assertTrue(ok.isShown());
        ok.performClick();
        Device.idle(0);
        assertFalse(vibrating());
        assertEquals("Close", ok.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.missedCallButtonCallLog).getVisibility());
        ok.performClick();
        Device.idle(0);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() > 0);
        sc.unbind();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(MissedCallService.mRunFlag);
        assertEquals("Alert stopped", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onlyRingingOfASecondOrMoreThatEndsUnansweredAlerts() {
        Robolectric.buildService(NotificationMonitorService.class).create();
        callState(CALL_STATE_RINGING);
        Device.idle(999);
        callState(CALL_STATE_IDLE);
        callState(CALL_STATE_RINGING);
        Device.idle(2000);
        callState(CALL_STATE_OFFHOOK);
        Device.idle(5000);
        callState(CALL_STATE_IDLE);
        assertNull(Device.startService(MissedCallService.class));
        callState(CALL_STATE_RINGING);
        Device.idle(1000);
        callState(CALL_STATE_IDLE);
        assertNotNull(Device.startService(MissedCallService.class));
    }

    /** Shifts the default time zone so that the wall clock reads hour:00 now. */
    private static void at(int hour) {
        long day = 86400000L, offset = ((hour * 3600000L - new Date().getTime() % day) % day + day) % day;
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "T"));
    }

    private void assertHeldBy(String title) {
        assertNull(missedCall(true));
        assertTrue(L.Pref.getString(ctx, "pref_mainstatus", "").contains("No alert, by the setting:<br>" + title));
        L.Pref.putString(ctx, "pref_mainstatus", null);
    }

    @Test
    public void serviceFlagCallFlagAndSleepWindowHoldTheAlertAndSayWhy() {
        TimeZone zone = TimeZone.getDefault();
        try {
            pref("pref_serviceflag", false);
            assertHeldBy("Service");
            pref("pref_serviceflag", true);
            pref("pref_callflag", false);
            assertHeldBy("Missed calls");
            pref("pref_callflag", true);
            pref("pref_sleepflag", true);
            pref("pref_sleeptime", "2200-0800");
            at(23);
            assertHeldBy("Sleep mode");
            assertEquals("Sleep time: no alert", ShadowToast.getTextOfLatestToast());
            at(12);
            assertNotNull(missedCall(false));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void leftAloneItAlertsEachIntervalUpToTheCountAtRisingCappedVolume() throws Exception {
        File picture = new File(ctx.getFilesDir(), "p.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        L.FileDB.putString(ctx, Str.userPictureFilePath, picture.getPath());
        pref("pref_instantcallalertflag", false);
        pref("pref_alertvolumelimit", "70");
        MissedCallService service = missedCall(false);
        Device.idle(59000);
        assertNull(alertScreen());
        Device.idle(1000);
        Device.bindTo(service);
        int[] volumes = {2, 4, 5}; // 30, 60, then 90 capped at 70 % of 7
        for (int round = 1; round <= 3; round++) {
            if (round > 1) Device.idle(60000);
            MissedCallActivity activity = alertScreen();
            if (round > 1) sc.rebind();
            assertEquals("Missed call " + round + "/3", activity.getTitle().toString());
            assertEquals(volumes[round - 1], ringVolume());
            assertEquals(4, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.missedCallImageViewPicture)).getDrawable()).getBitmap().getWidth());
            Device.idle(60000);
            assertTrue(activity.isFinishing());
            sc.unbind();
            assertEquals(round == 3, shadowOf(service).isStoppedBySelf());
        }
    }

    private static void orient(SensorManager sm, Sensor acc, Sensor mag, float z, float magZ) {
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[] {0, 0, z}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(mag).setValues(new float[] {0, 20, magZ}).build());
    }

    @Test
    public void faceUpActionsApplyAndFaceDownWithNoActionsStopsTheAlert() {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cm = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cm).addCamera("0", camera);
        pref("pref_phonestate_faceup", 6); // vibrate and flash
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        int volume = ringVolume();
        MissedCallService service = missedCall(false);
        orient(sm, acc, mag, 9.81f, -40f);
        Device.idle(3000);
        Device.bindTo(service);
        assertNotNull(alertScreen());
        assertTrue(vibrating());
        assertEquals(volume, ringVolume()); // no ring
        assertTrue(shadowOf(cm).getTorchMode("0"));
        Device.idle(500);
        assertFalse(shadowOf(cm).getTorchMode("0"));

        service = missedCall(false);
        orient(sm, acc, mag, -9.81f, 40f);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Alert stopped by the phone position settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheScreenOnTheAlertWaitsForScreenOffAndGivesUpAfterTheTimeout() {
        screen(true);
        missedCall(false);
        Device.idle(3000);
        assertNull(alertScreen());
        screen(false);
        ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Device.idle(60000);
        Device.bindTo(sc.get());
        assertNotNull(alertScreen());

        screen(true);
        MissedCallService service = missedCall(false);
        Device.idle(660000);
        assertFalse(shadowOf(service).isStoppedBySelf());
        Device.idle(3000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(alertScreen());
    }

    @Test
    public void tappingTheNotificationStopsTheAlert() throws Exception {
        MissedCallService service = missedCall(false);
        shadowOf(service).getLastForegroundNotification().contentIntent.send();
        deliverToService();
        assertTrue(shadowOf(service).isStoppedBySelf());
        Device.idle(3000);
        assertNull(alertScreen());
    }

    private static void slide(View frame, float dx) {
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
        Device.idle(0);
    }

    private static void key(MissedCallActivity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Device.idle(0);
    }

    @Test
    public void aFullSlideOrVolumeDownSilencesAndBackThenEnds() {
        MissedCallService service = missedCall(false);
        Device.idle(3000);
        Device.bindTo(service);
        MissedCallActivity activity = alertScreen();
        View frame = activity.findViewById(R.id.missedCallFrameLayoutSlide);
        slide(frame, 30);
        assertTrue(vibrating());
        slide(frame, 80);
        assertFalse(vibrating());
        assertEquals("Close", ((Button) activity.findViewById(R.id.missedCallButtonOk)).getText().toString());

        service = missedCall(false);
        Device.idle(3000);
        Device.bindTo(service);
        activity = alertScreen();
        assertTrue(vibrating());
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertFalse(vibrating());
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }
}
