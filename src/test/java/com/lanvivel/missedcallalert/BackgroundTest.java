/*
 * Robolectric tests of the app's background behaviour: the service flag keeping RobotService in
 * the foreground with a periodic TelephonyJobService job, that job and a one-hour alarm driving
 * SmartManagerActivity and the trace, the telephony alarm, the overlay of MissedMonitorService,
 * and the rule for starting the smart manager. Each test drives the app as Device simulates a
 * phone and its user, then checks what the shadows recorded: started services and activities,
 * notifications, jobs, alarms, window views and stored preferences.
 */
package com.lanvivel.missedcallalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lanvivel.missedcallalert.lib.Lanvivel2Alarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Device.context also writes an ANDROID_ID and an empty notification-listener setting before
     * the tests use the application.
     */
    private final android.app.Application context = (android.app.Application) Device.context();

    /** The app launched and its permissions granted. */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Device.launch();
        // Accepts the dialog the app shows on launch; the permissions granted next are whatever
        // the activity requested last.
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        Device.grantRequested(controller.get());
        return controller;
    }

    /** The user sets the service flag in its dialog (item 1 is ON). */
    private void setServiceFlag(MainActivity activity, int item) {
        activity.findViewById(R.id.mainImageViewServiceFlagEdit).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Runs the work posted on the main looper so the choice takes effect before the test
        // checks anything.
        Device.idle(0);
    }

    private JobScheduler jobs() {
        return context.getSystemService(JobScheduler.class);
    }

    private Notification notification(int id) {
        return shadowOf(context.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private List<View> overlays() {
        // The views added to the window manager, as Robolectric records them, which is where the
        // overlays appear.
        return ((ShadowWindowManagerImpl) shadowOf(context.getSystemService(WindowManager.class))).getViews();
    }

    /** The app stored the (real) time of now, taken after the given one. */
    private void assertStoredSince(String key, long before) {
        long stored = L.Pref.getLong(context, key, 0);
        // The stored value must lie between the time taken before the action and now, so a value
        // left from earlier fails.
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
    }

    @Test
    public void serviceFlagOnKeepsTheRobotInTheForegroundUntilOff() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        setServiceFlag(activity, 1);

        ServiceController<RobotService> robot = Device.startService(RobotService.class);
        // The robot must have gone to the foreground with its own notification id, and that
        // notification must be ongoing.
        assertEquals(C.NOTIFICATION_ID_ROBOT_SERVICE, shadowOf(robot.get()).getLastForegroundNotificationId());
        Notification ongoing = notification(C.NOTIFICATION_ID_ROBOT_SERVICE);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(1, jobs().getAllPendingJobs().size());
        JobInfo job = jobs().getAllPendingJobs().get(0);
        assertEquals(TelephonyJobService.class.getName(), job.getService().getClassName());
        // One periodic job for TelephonyJobService, every 15 minutes: 15 * 60 * 1000 = 900000 ms.
        assertEquals(15 * 60 * 1000, job.getIntervalMillis());

        // Back on the screen the robot is asked again; the scheduled job is kept as it is.
        controller.pause().resume();
        assertNotNull(Device.startService(RobotService.class));
        // assertSame: the same JobInfo instance shows the second start did not schedule the job
        // again.
        assertSame(job, shadowOf(jobs()).getPendingJob(TelephonyJobService.MY_JOB_ID));

        setServiceFlag(activity, 0);
        // Turning the flag off stops RobotService; destroying it then removes its ongoing
        // notification.
        assertEquals(RobotService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
        robot.destroy();
        assertNull(notification(C.NOTIFICATION_ID_ROBOT_SERVICE));
    }

    @Test
    public void periodicJobAndOneHourAlarmRunTheSmartManagerAndShowInTheTrace() {
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        long start = SystemClock.elapsedRealtime();
        MainActivity activity = launch().get();
        setServiceFlag(activity, 1);
        Device.startService(RobotService.class);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Expected at the elapsed-realtime reading taken before launch plus one hour (3600000 ms);
        // Robolectric's clock has not moved since.
        assertEquals(start + 3600000L, alarm.triggerAtTime);

        long before = System.currentTimeMillis();
        // Runs the job by hand, as the scheduler would, with null for its JobParameters.
        Robolectric.buildService(TelephonyJobService.class).create().get().onStartJob(null);
        assertStoredSince(Str.smartServiceLastTime, before);
        // The started SmartManagerActivity finishes at once after setup.
        assertTrue(Device.startActivity(SmartManagerActivity.class).get().isFinishing());
        assertNotNull(Device.startService(RobotService.class));

        // The one-hour alarm: the time is stored again, the robot asked, no second start today.
        before = System.currentTimeMillis();
        alarms.fireAlarm(alarm);
        Device.idle(0);
        assertStoredSince(Str.smartServiceLastTime, before);
        assertNotNull(Device.startService(RobotService.class));
        assertNull(Device.startActivity(SmartManagerActivity.class));

        activity.findViewById(R.id.mainButtonViewTrace).performClick();
        String trace = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // The trace dialog must hold lines from the job, the start check and the activity, each in
        // the "tag: text" form.
        assertTrue(trace, trace.contains("TelephonyJobService: onStartJob()"));
        assertTrue(trace, trace.contains("SmartManagerActivity: checkAndStart(): start"));
        assertTrue(trace, trace.contains("SmartManagerActivity: onCreate()"));
    }

    @Test
    public void telephonyAlarmDeliveryCancelsItsAlarm() {
        Lanvivel2Alarm alarm = new Lanvivel2Alarm(context, TelephonyAlarmReceiver.class, 1, "TelephonyAlarmReceiver");
        alarm.set(1000);
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Device.idle(0);
        // Delivering the alarm must leave it no longer set.
        assertFalse(alarm.isSet());
    }

    @Test
    public void ringingOverlayRecordsOutsideTouchesUntilThePhoneStopsRinging() {
        // Overlay permission granted so the monitor can add its view.
        ShadowSettings.setCanDrawOverlays(true);
        android.telephony.TelephonyManager phone = context.getSystemService(android.telephony.TelephonyManager.class);
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_RINGING);
        // The call state is ringing before the incoming event is sent, so the overlay stays up
        // while it rings.
        RobotService.control(context, Str.MissedMonitorService, Str.incoming, null, false);
        ServiceController<MissedMonitorService> monitor = Device.startService(MissedMonitorService.class);
        assertNotNull(shadowOf(monitor.get()).getLastForegroundNotification());
        assertEquals(1, overlays().size());
        View top = overlays().get(0);
        // The overlay is a strip 5 dp high, converted with the same dp2px the app uses.
        assertEquals((int) L.Util.dp2px(context, 5), top.getLayoutParams().height);

        long before = System.currentTimeMillis();
        // ACTION_OUTSIDE reports a touch outside the overlay, and its time must be stored.
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        assertStoredSince(Str.prefOutsideTouchTime, before);

        Device.idle(3000);
        assertEquals(1, overlays().size());
        shadowOf(phone).setCallState(android.telephony.TelephonyManager.CALL_STATE_IDLE);
        // After 3 s of ringing the overlay is still there; 2 s after the phone goes idle it is
        // gone and the service has stopped itself.
        Device.idle(2000);
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());
    }

    @Test
    public void overlayGoesOnAnyOtherEventAndNeedsThePermission() {
        ShadowSettings.setCanDrawOverlays(true);
        RobotService.control(context, Str.MissedMonitorService, Str.incoming, null, false);
        ServiceController<MissedMonitorService> monitor = Device.startService(MissedMonitorService.class);
        assertEquals(1, overlays().size());
        RobotService.control(context, Str.MissedMonitorService, Str.stop, null, false);
        // The stop request goes to the same running service instance, as start id 2.
        monitor.withIntent(shadowOf(context).getNextStartedService()).startCommand(0, 2);
        assertTrue(overlays().isEmpty());
        assertTrue(shadowOf(monitor.get()).isStoppedBySelf());

        ShadowSettings.setCanDrawOverlays(false);
        RobotService.control(context, Str.MissedMonitorService, Str.incoming, null, false);
        Device.startService(MissedMonitorService.class);
        // Without overlay permission an incoming event adds no view.
        assertTrue(overlays().isEmpty());
    }

    @Test
    public void smartManagerStartsOnceADayOrAfterHalfADayWithTheScreenOff() {
        long now = System.currentTimeMillis();
        PowerManager power = context.getSystemService(PowerManager.class);
        // Each case is {hours since the last run, screen on, start expected}: 13 h with the screen
        // on gives no start, 13 h with it off starts, 11 h with it off gives none, and 25 h starts
        // even with the screen on.
        Object[][] cases = {{13L, true, false}, {13L, false, true}, {11L, false, false}, {25L, true, true}};
        for (Object[] c : cases) {
            L.Pref.putLong(context, "prefSmartManagerRunTime", now - (Long) c[0] * 3600000L);
            shadowOf(power).setIsScreenOn((Boolean) c[1]);
            SmartManagerActivity.checkAndStart(context);
            // The failure message names the case by its hours.
            assertEquals(c[0] + "h", c[2], Device.startActivity(SmartManagerActivity.class) != null);
        }
    }

    @Test
    public void robotStartDoesNothingWhileTheFlagIsOff() {
        RobotService.control(context, Str.RobotStart, "", "", false);
        // Robolectric gives each test a fresh application and empty preferences, so the flag is
        // off here without being set.
        assertNull(shadowOf(context).getNextStartedService());
        assertTrue(jobs().getAllPendingJobs().isEmpty());
    }
}
