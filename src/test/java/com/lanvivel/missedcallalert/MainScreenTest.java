/*
 * Drives MainActivity's settings screen under Robolectric and checks what each control writes to
 * the default shared preferences and shows on screen. The helpers act on the most recently shown
 * dialog and let the main looper run after a tap or cancel, so a test can tap, answer the dialog
 * it opened, then read preferences and views. ready() grants the runtime permissions, overlay
 * drawing and notification access up front. The first two tests launch without them and walk the
 * chain: runtime permissions, then overlay, then notification access. Grants made to the
 * application persist across later launches inside one test.
 */
package com.lanvivel.missedcallalert;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.canhub.cropper.CropImage;
import com.canhub.cropper.CropImageOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Settings.Secure key holding the enabled notification listeners; a "package/ServiceClass"
     * value gives the app notification access and an empty value takes it away.
     */
    private static final String LISTENERS = "enabled_notification_listeners";

    /**
     * Every helper reads dialogs through here, so assertions always hit the dialog opened last,
     * not one still left over from an earlier step.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /**
     * Cancelling is the back-button path, which the permission dialogs treat as a refusal, unlike
     * pressing a button; the idle lets the resulting dialog appear before the next assertion.
     */
    private static void cancel() {
        dialog().cancel();
        Device.idle(0);
    }

    /**
     * Same store the activity reads and writes, so tests can both seed old values and check what a
     * tap saved.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Device.context());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The idle after the click lets any dialog or view update posted by the click listener happen
     * before the caller inspects it.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        Device.idle(0);
    }

    private static void allowListener(String value) {
        Settings.Secure.putString(Device.context().getContentResolver(), LISTENERS, value);
    }

    /**
     * Returns the resource id the drawable was inflated from, so an icon can be compared with an
     * R.drawable constant instead of pixels.
     */
    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Every permission the app asks for is given, so the screen opens with no dialog over it. */
    private static MainActivity ready() {
        // These three grants cover each step of the permission chain, so launch goes straight to
        // the settings screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        allowListener("com.lanvivel.missedcallalert/" + NotificationMonitorService.class.getName());
        return Device.launch().get();
    }

    /** The restart / exit dialog of L.finishByPermission is up; Exit closes the screen. */
    private static void refused(Activity a) {
        assertEquals(a.getString(R.string.toast_permission_all_allowed), shadowOf(dialog()).getMessage());
        assertEquals("Restart", dialog().getButton(BUTTON_POSITIVE).getText());
        Device.answer(BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());
    }

    @Test
    public void firstStartWritesDefaultsAndAsksEachPermissionInTurn() {
        ActivityController<MainActivity> c = Device.launch();
        MainActivity a = c.get();
        // The TreeMap sorts the keys so toString is stable; the string is every default written on
        // a first start, so adding or changing a default means updating it. sensorAvailableFlag is
        // false because no sensors are registered in this test.
        assertEquals("{pref_alertcount=3, pref_alertinterval=1, pref_alerttime=60, pref_alertvolumelimit=100, pref_callflag=true, "
                + "pref_exceptionlistflag=false, pref_exceptionlistxmstext=, pref_instantcallalertflag=false, pref_instantxmsalertflag=true, "
                + "pref_phonestate_default=3, pref_phonestate_facedown=0, pref_phonestate_faceup=3, pref_ringtone=content://settings/system/ringtone, "
                + "pref_ringtonetype=1, pref_serviceflag=false, pref_sleeptime=2200-0800, pref_smartalert=30, pref_xmsflag=false, "
                + "sensorAvailableFlag=false}", new TreeMap<>(prefs().getAll()).toString());
        // With no sensors the face-down row stays hidden, and with no carrier dialer package
        // installed the carrier row stays hidden (compare the migration test, which installs one).
        assertEquals(View.GONE, a.findViewById(R.id.mainTableRowPhoneStateFaceDown).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mainTableRowSKTFlag).getVisibility());

        Device.answer(BUTTON_POSITIVE);
        Device.grantRequested(a);
        // After the grant the ringtone row shows the title of the default pref_ringtone URI.
        assertEquals("'Default ringtone'", text(a, R.id.mainTextViewRingtoneSelectedTitle));
        assertEquals(a.getString(R.string.popup_additional_permission_required_title), title());
        Device.answer(BUTTON_POSITIVE);
        // The overlay screen is started for a result and targets this package, so the activity
        // learns when the user comes back from it.
        IntentForResult overlay = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.getAction());
        assertEquals("package:com.lanvivel.missedcallalert", overlay.intent.getDataString());

        // Overlay drawing must be allowed before the result is delivered, because the activity
        // checks it on return rather than trusting RESULT_OK.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        assertEquals(a.getString(R.string.popup_last_permission_required_title), title());
        // Clearing the started-activity queue makes the next read return the notification-listener
        // settings intent, not the overlay one queued earlier.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Device.answer(BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // Access is granted while the settings screen is "open". pause/resume then imitates coming
        // back, and the resume check switches SMS alerts on and records that every permission is
        // granted.
        allowListener("com.lanvivel.missedcallalert/" + NotificationMonitorService.class.getName());
        c.pause().resume();
        assertTrue(prefs().getBoolean("pref_xmsflag", false));
        assertEquals("ON", text(a, R.id.mainTextViewXmsFlagValue));
        assertTrue(prefs().getBoolean("prefPermissionAllGranted", false));
        assertFalse(a.isFinishing());
    }

    @Test
    public void refusingAnyPermissionOffersRestartOrExit() {
        MainActivity a = Device.launch().get();
        cancel();
        refused(a);

        a = Device.launch().get();
        Device.answer(BUTTON_POSITIVE);
        PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // -1 is PackageManager.PERMISSION_DENIED, so every requested permission comes back denied.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, -1);
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        refused(a);

        a = Device.launch().get();
        Device.answer(BUTTON_POSITIVE);
        // These grants stay on the application for the rest of this test. Later launches therefore
        // skip the runtime step: the positive answer at 211 goes straight to overlay settings.
        Device.grantRequested(a);
        cancel();
        refused(a);

        // back from the overlay setting without allowing it
        a = Device.launch().get();
        Device.answer(BUTTON_POSITIVE);
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        refused(a);

        ShadowSettings.setCanDrawOverlays(true);
        // With runtime permissions and overlay both held, a new launch opens directly on the last
        // (notification access) dialog.
        a = Device.launch().get();
        assertEquals(a.getString(R.string.popup_last_permission_required_title), title());
        cancel();
        refused(a);

        // back from the notification-access setting without allowing it
        ActivityController<MainActivity> c = Device.launch();
        Device.answer(BUTTON_POSITIVE);
        // The listener value was never set, so the resume check still finds no access and ends in
        // the restart/exit dialog.
        c.pause().resume();
        refused(c.get());
    }

    @Test
    public void firstRunCarriesOlderSettingsOverAndShowsTheCarrierDialerRows() {
        // Seeds the old preference keys as a previous install would have left them. pref_alerttype
        // "2" with face-down pause off and face-up pause on becomes default 2, face-down 2 and
        // face-up 0. The non-empty exception text turns the exception row ON, and the string count
        // "5" carries over.
        prefs().edit().putString("pref_alerttype", "2").putBoolean("pref_frontdownpauseflag", false).putBoolean("pref_frontuppauseflag", true)
                .putString("pref_exceptionlistxmstext", "ad").putString("pref_alertcount", "5").commit();
        // Installing a package with this name is what makes the activity set pref_sktflag and show
        // the carrier row.
        PackageInfo dialer = new PackageInfo();
        dialer.packageName = "com.skt.prod.dialer";
        dialer.applicationInfo = new ApplicationInfo();
        dialer.applicationInfo.packageName = dialer.packageName;
        shadowOf(Device.context().getPackageManager()).installPackage(dialer);

        MainActivity a = ready();
        assertEquals(2, prefs().getInt("pref_phonestate_default", 0));
        assertEquals(2, prefs().getInt("pref_phonestate_facedown", 0));
        assertEquals(0, prefs().getInt("pref_phonestate_faceup", -1));
        assertEquals("ON", text(a, R.id.mainTextViewExceptionListFlagValue));
        assertEquals("5 times", text(a, R.id.mainTextViewAlertCountValue));
        assertTrue(prefs().getBoolean("pref_sktflag", false));
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainTableRowSKTFlag).getVisibility());
        assertEquals("ON", text(a, R.id.mainTextViewSKTFlagValue));
    }

    @Test
    public void onOffRowsStoreAndShowTheChoiceAndHighlightTheRow() {
        MainActivity a = ready();
        TextView smsTitle = a.findViewById(R.id.mainTextViewXmsFlagtTitle);
        // The SMS title starts in this highlight color and turns white once the loop has toggled
        // the SMS row.
        assertEquals(0xffffc000, smsTitle.getCurrentTextColor());
        // Each entry holds the edit button, the value text, the preference key resource and the
        // table row that gets highlighted after a change.
        int[][] rows = {
                {R.id.mainImageViewServiceFlagEdit, R.id.mainTextViewServiceFlagValue, R.string.pref_serviceflag, R.id.mainTableRowServiceFlag},
                {R.id.mainImageViewCallFlagEdit, R.id.mainTextViewCallFlagValue, R.string.pref_callflag, R.id.mainTableRowCallFlag},
                {R.id.mainImageViewXmsFlagEdit, R.id.mainTextViewXmsFlagValue, R.string.pref_xmsflag, R.id.mainTableRowXmsFlag},
                {R.id.mainImageViewSleepFlagEdit, R.id.mainTextViewSleepFlagValue, R.string.pref_sleepflag, R.id.mainTableRowSleepFlag},
                {R.id.mainImageViewInstantCallAlertFlagEdit, R.id.mainTextViewInstantCallAlertFlagValue, R.string.pref_instantcallalertflag, R.id.mainTableRowInstantCallAlertFlag},
                {R.id.mainImageViewInstantXmsAlertFlagEdit, R.id.mainTextViewInstantXmsAlertFlagValue, R.string.pref_instantxmsalertflag, R.id.mainTableRowInstantXmsAlertFlag},
                {R.id.mainImageViewExceptionListFlagEdit, R.id.mainTextViewExceptionListFlagValue, R.string.pref_exceptionlistflag, R.id.mainTableRowExceptionListFlag}};
        // Tracks the row changed last, so each pass can check that the highlight background moved
        // off it rather than piling up.
        int previous = 0;
        for (int[] row : rows) {
            // Reads the current value first so the flip works whatever ready() left stored.
            boolean on = prefs().getBoolean(a.getString(row[2]), false);
            click(a, row[0]);
            assertArrayEquals(new CharSequence[] {"OFF", "ON"}, shadowOf(dialog()).getItems());
            // The checked item mirrors the stored value: position 1 is ON, 0 is OFF.
            assertEquals(on ? 1 : 0, dialog().getListView().getCheckedItemPosition());
            shadowOf(dialog()).clickOnItem(on ? 0 : 1);
            assertEquals(!on, prefs().getBoolean(a.getString(row[2]), on));
            assertEquals(on ? "OFF" : "ON", text(a, row[1]));
            assertTrue(a.findViewById(row[3]).getBackground() instanceof GradientDrawable);
            assertFalse(previous != 0 && a.findViewById(previous).getBackground() instanceof GradientDrawable);
            previous = row[3];
        }
        assertEquals(Color.WHITE, smsTitle.getCurrentTextColor());
        // The service flag row was flipped from its default false to true in the loop, after which
        // RobotService is expected to be running.
        assertTrue(Device.startService(RobotService.class) != null);

        click(a, R.id.mainImageViewSleepFlagHelp);
        assertEquals(a.getString(R.string.pref_sleepflag_summary), shadowOf(dialog()).getMessage());

        // the SMS row asks for notification access first when it is off
        allowListener("");
        click(a, R.id.mainImageViewXmsFlagEdit);
        assertEquals(a.getString(R.string.popup_last_permission_required_title), title());
    }

    @Test
    public void choiceRowsStoreTheValueOfTheTappedTitle() {
        MainActivity a = ready();
        int[][] rows = {
                {R.id.mainImageViewAlertTimeEdit, R.id.mainTextViewAlertTimeValue, R.string.pref_alerttime, R.array.alerttime, R.array.alerttime_value},
                {R.id.mainImageViewAlertIntervalEdit, R.id.mainTextViewAlertIntervalValue, R.string.pref_alertinterval, R.array.alertinterval, R.array.alertinterval_value},
                {R.id.mainImageViewAlertCountEdit, R.id.mainTextViewAlertCountValue, R.string.pref_alertcount, R.array.alertcount, R.array.alertcount_value},
                {R.id.mainImageViewSmartAlertEdit, R.id.mainTextViewSmartAlertValue, R.string.pref_smartalert, R.array.smartalert, R.array.smartalert_value}};
        for (int[] row : rows) {
            String[] titles = a.getResources().getStringArray(row[3]);
            String[] values = a.getResources().getStringArray(row[4]);
            // The title and value arrays are parallel: the stored value's index in the value array
            // picks the title shown, e.g. index 2 in both.
            int current = Arrays.asList(values).indexOf(prefs().getString(a.getString(row[2]), null));
            assertEquals(titles[current], text(a, row[1]));
            click(a, row[0]);
            assertEquals(current, dialog().getListView().getCheckedItemPosition());
            // Always picks the last entry, and the shown title must come from the same index.
            shadowOf(dialog()).clickOnItem(values.length - 1);
            assertEquals(values[values.length - 1], prefs().getString(a.getString(row[2]), null));
            assertEquals(titles[titles.length - 1], text(a, row[1]));
        }
    }

    @Test
    public void phoneStateRowsKeepABitMaskShownAsIconsAndFaceRowsNeedSensors() {
        // Registers an accelerometer and a magnetic sensor; the face rows stay hidden until a
        // reading from each has been delivered to the activity's listeners.
        SensorManager sensors = Device.context().getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);
        MainActivity a = ready();
        assertEquals(View.GONE, a.findViewById(R.id.mainTableRowPhoneStateFaceUp).getVisibility());
        // Gravity along +z reads as lying flat face up; after both readings both face rows are
        // shown.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 9.8f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] {0, 20, -40}).build());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainTableRowPhoneStateFaceDown).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainTableRowPhoneStateFaceUp).getVisibility());

        // default 3 (ring, vibrate): tap flash on, then ring off
        assertEquals(R.drawable.dw_icon_soundon_48x48, icon(a, R.id.mainImageViewPhoneStateDefaultRingtone));
        // The value is a bit mask with item order Ringtone 1, Vibration 2, Flash 4. The default 3
        // has Ringtone and Vibration checked, so item 1 is checked and item 2 is not.
        click(a, R.id.mainImageViewPhoneStateDefaultEdit);
        assertArrayEquals(new CharSequence[] {"Ringtone", "Vibration", "Flash"}, shadowOf(dialog()).getItems());
        assertTrue(dialog().getListView().isItemChecked(1));
        assertFalse(dialog().getListView().isItemChecked(2));
        // Ticking Flash adds 4: 3 + 4 = 7, and the flash icon appears.
        shadowOf(dialog()).clickOnItem(2);
        assertEquals(7, prefs().getInt("pref_phonestate_default", 0));
        assertEquals(R.drawable.dw_icon_flash_48x48, icon(a, R.id.mainImageViewPhoneStateDefaultFlash));
        // Unticking Ringtone removes 1: 7 - 1 = 6, and the ringtone icon turns into the minus
        // icon.
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(6, prefs().getInt("pref_phonestate_default", 0));
        assertEquals(R.drawable.dw_icon_thinminus_48x48, icon(a, R.id.mainImageViewPhoneStateDefaultRingtone));

        // Each face entry holds the edit button, the vibration icon, the key and the expected mask
        // after toggling Vibration. Face-down starts at 0, so 0 + 2 = 2 and the vibration icon
        // shows. Face-up starts at 3, so 3 - 2 = 1 and the minus icon shows.
        int[][] faces = {
                {R.id.mainImageViewPhoneStateFaceDownEdit, R.id.mainImageViewPhoneStateFaceDownVibration, R.string.pref_phonestate_facedown, 2},
                {R.id.mainImageViewPhoneStateFaceUpEdit, R.id.mainImageViewPhoneStateFaceUpVibration, R.string.pref_phonestate_faceup, 1}};
        for (int[] face : faces) {
            click(a, face[0]);
            shadowOf(dialog()).clickOnItem(1);
            assertEquals(face[3], prefs().getInt(a.getString(face[2]), -1));
            assertEquals(face[3] == 2 ? R.drawable.dw_icon_vibration_48x48 : R.drawable.dw_icon_thinminus_48x48, icon(a, face[1]));
        }
    }

    @Test
    public void volumeSliderStoresTenPercentStepsAndPreviewsAtThatVolume() {
        MainActivity a = ready();
        AudioManager audio = a.getSystemService(AudioManager.class);
        int before = audio.getStreamVolume(AudioManager.STREAM_RING);
        click(a, R.id.mainImageViewAlertVolumeLimitEdit);
        AlertDialog volume = dialog();
        SeekBar bar = volume.findViewById(R.id.dialogVolumeSeekBar);
        // Progress p stands for (p + 1) × 10 percent. The default limit 100 sits at 9, and
        // progress 3 is stored as the string "40".
        assertEquals(9, bar.getProgress());
        bar.setProgress(3);
        assertEquals("40", prefs().getString("pref_alertvolumelimit", null));
        assertEquals("40%", text(a, R.id.mainTextViewAlertVolumeLimitValue));
        assertEquals("40%", ((TextView) volume.findViewById(R.id.dialogVolumeText)).getText().toString());
        // Moving the bar previews by setting the ring stream to the limit share of its maximum,
        // rounded half up; with a maximum of 10 that is (int)(4.0 + 0.5) = 4.
        assertEquals((int) (0.4 * audio.getStreamMaxVolume(AudioManager.STREAM_RING) + 0.5), audio.getStreamVolume(AudioManager.STREAM_RING));
        Device.answer(BUTTON_POSITIVE);
        // Closing the dialog puts back the ring volume that was set before the preview.
        assertEquals(before, audio.getStreamVolume(AudioManager.STREAM_RING));

        // In silent mode the tap only shows a toast: no new dialog opens, so the latest dialog is
        // still the earlier volume one.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        click(a, R.id.mainImageViewAlertVolumeLimitEdit);
        assertEquals(a.getString(R.string.toast_silent_mode_not_work), ShadowToast.getTextOfLatestToast());
        assertEquals(volume, dialog());
    }

    @Test
    public void ringtonePickerResultIsStoredWithItsType() {
        MainActivity a = ready();
        Uri sound = Uri.parse("content://media/internal/audio/media/9");
        click(a, R.id.mainImageViewRingtoneEdit);
        assertEquals(a.getString(R.string.pref_ringtonetype_title), title());
        // In the type dialog the negative button picks notification sounds and the positive button
        // picks ringtones; the picker is opened with that type.
        Device.answer(BUTTON_NEGATIVE);
        IntentForResult picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        // The picked URI and the chosen type are stored together; this media URI resolves to no
        // title, so the row shows empty quotes.
        assertEquals(sound.toString(), prefs().getString("pref_ringtone", null));
        assertEquals(RingtoneManager.TYPE_NOTIFICATION, prefs().getInt("pref_ringtonetype", 0));
        assertEquals("''", text(a, R.id.mainTextViewRingtoneSelectedTitle));

        click(a, R.id.mainImageViewRingtoneEdit);
        Device.answer(BUTTON_POSITIVE);
        picker = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.TYPE_RINGTONE, picker.intent.getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, 0));
        // The picker is pre-selected with the stored URI from the previous pick.
        assertEquals(sound, picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, Settings.System.DEFAULT_RINGTONE_URI));
        assertEquals(RingtoneManager.TYPE_RINGTONE, prefs().getInt("pref_ringtonetype", 0));
        assertEquals("'Default ringtone'", text(a, R.id.mainTextViewRingtoneSelectedTitle));
    }

    @Test
    public void sleepWindowAndExceptionTextAreTypedIntoTheirDialogs() {
        MainActivity a = ready();
        // Stored as "HHMM-HHMM" and shown as "HH:MM~HH:MM".
        assertEquals("22:00~08:00", text(a, R.id.mainTextViewSleepTimeTitle));
        click(a, R.id.mainImageViewSleepTimeEdit);
        int[] spinners = {R.id.sleepTimeSpinnerStartHour, R.id.sleepTimeSpinnerStartMin, R.id.sleepTimeSpinnerEndHour, R.id.sleepTimeSpinnerEndMin};
        // Hour spinners are indexed by hour, minute spinners in five-minute steps. So {23, 6, 7,
        // 3} gives 23, 6 × 5 = 30, 7 and 3 × 5 = 15, stored as "2330-0715".
        int[] shown = {22, 0, 8, 0};
        int[] chosen = {23, 6, 7, 3};
        for (int i = 0; i < 4; i++) {
            Spinner spinner = dialog().findViewById(spinners[i]);
            assertEquals(shown[i], spinner.getSelectedItemPosition());
            spinner.setSelection(chosen[i]);
        }
        Device.answer(BUTTON_POSITIVE);
        assertEquals("2330-0715", prefs().getString("pref_sleeptime", null));
        assertEquals("23:30~07:15", text(a, R.id.mainTextViewSleepTimeTitle));

        click(a, R.id.mainImageViewExceptionListTextEdit);
        ((EditText) dialog().findViewById(R.id.dialogInputTextEditTextUserInput)).setText(" ad ");
        Device.answer(BUTTON_POSITIVE);
        assertEquals(" ad ", prefs().getString("pref_exceptionlistxmstext", null));
        assertEquals("' ad '", text(a, R.id.mainTextViewExceptionListTextValue));
    }

    @Test
    public void pictureIsPickedCroppedStoredAsJpegAndDeleted() throws Exception {
        Activity main = ready();
        // Each screen's entry holds the activity, its picture view, the edit button, the
        // file-store key, the expected JPEG file name and the default drawable shown after
        // deletion.
        Object[][] screens = {
                {main, R.id.mainImageViewPicture, R.id.mainImageViewUserPictureSettingEdit, Str.userPictureFilePath, "LanvivelUserPicture.jpg", R.drawable.bg_main},
                {Robolectric.buildActivity(Main2Activity.class).setup().get(), R.id.main2ImageViewPicture, R.id.main2ImageViewUserPictureSettingEdit, Str.userPictureFilePath2, "LanvivelUserPicture2.jpg", R.drawable.bg_user_message},
                {Robolectric.buildActivity(Main3Activity.class).setup().get(), R.id.main3ImageViewPicture, R.id.main3ImageViewUserPictureSettingEdit, Str.userPictureFilePath3, "LanvivelUserPicture3.jpg", R.drawable.bg_find_phone}};
        // A 60×40 PNG serves as the crop output; the screens must turn it into a JPEG of their
        // own.
        File cropped = new File(main.getCacheDir(), "cropped.png");
        try (FileOutputStream out = new FileOutputStream(cropped)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (Object[] screen : screens) {
            Activity a = (Activity) screen[0];
            ImageView picture = a.findViewById((Integer) screen[1]);
            click(a, (Integer) screen[1]);
            // In the picture menu item 0 is choosing a picture; item 1, used below from the edit
            // button, is deletion.
            shadowOf(dialog()).clickOnItem(0);
            IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.intent.getAction());
            shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/picker/0/1")));
            // The picked image is passed on to the cropper rather than stored directly.
            IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
            CropImageOptions options = crop.intent.getBundleExtra(CropImage.CROP_IMAGE_EXTRA_BUNDLE).getParcelable(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
            // The crop is locked to a 6:4 aspect ratio.
            assertEquals("6:4 true", options.aspectRatioX + ":" + options.aspectRatioY + " " + options.fixAspectRatio);
            shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT,
                    new CropImage.ActivityResult(null, Uri.fromFile(cropped), null, new float[0], new Rect(), 0, new Rect(), 1)));

            // The stored path points at this screen's own file name, so the three screens never
            // overwrite each other's picture.
            String path = L.FileDB.getString(a, (String) screen[3], "");
            assertEquals(screen[4], new File(path).getName());
            byte[] jpeg = Files.readAllBytes(new File(path).toPath());
            // JPEG data always starts with the bytes FF D8, so the saved file is a JPEG despite
            // the PNG source.
            assertEquals("ffd8", Integer.toHexString(jpeg[0] & 0xff) + Integer.toHexString(jpeg[1] & 0xff));
            // The picture view's bitmap is decoded from the stored path itself.
            assertEquals(path, shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromPath());

            click(a, (Integer) screen[2]);
            shadowOf(dialog()).clickOnItem(1);
            // Deletion stores an empty path and the picture reverts to the screen's default
            // drawable.
            assertEquals("", L.FileDB.getString(a, (String) screen[3], null));
            assertEquals(screen[5], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }
    }
}
