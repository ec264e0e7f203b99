package com.lanvivel.missedcallalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private static Menu menu(MainActivity activity) {
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static MainActivity launch(boolean debug) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        if (debug) app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        return Device.launch().get();
    }

    private static Intent select(MainActivity activity, Menu menu, int id) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
        Device.idle(0);
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }

    @Test
    public void menuOpensEachScreen() {
        MainActivity activity = launch(false);
        Menu menu = menu(activity);
        assertEquals(6, menu.size());
        assertEquals(View.GONE, activity.findViewById(R.id.mainLayoutDebug).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mainButtonViewTrace).getVisibility());

        // additional services: both with their flags, a pick opens its screen
        L.Pref.putBoolean(activity, activity.getString(R.string.pref3_serviceflag), true);
        select(activity, menu, R.id.action_add);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("User message alert: OFF", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Find my phone: ON", dialog.getListView().getAdapter().getItem(1));
        shadowOf(dialog).clickOnItem(1);
        assertNotNull(Device.startActivity(Main3Activity.class));

        // app info
        select(activity, menu, R.id.action_appinfo);
        AboutActivity about = Device.startActivity(AboutActivity.class).get();
        assertEquals(activity.getString(R.string.app_description), ((TextView) about.findViewById(R.id.aboutTextViewUsage)).getText().toString());
        assertEquals("1.0.5", ((TextView) about.findViewById(R.id.aboutTextViewVersion)).getText().toString());
        assertEquals(View.VISIBLE, about.findViewById(R.id.aboutLinearLayoutAdditionalInfo).getVisibility());

        // other apps: without this app, no buttons from the menu, a tap opens the store page
        select(activity, menu, R.id.action_see_other_apps);
        SelfAdsActivity ads = Device.startActivity(SelfAdsActivity.class).get();
        ListView list = ads.findViewById(R.id.selfAdsListView);
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.selfAdsTextView);
            assertFalse(text.getText().toString().contains("Missed Call Alert"));
        }
        assertEquals("Acmesoft Self Ads", ads.getTitle().toString());
        assertEquals(View.GONE, ads.findViewById(R.id.selfAdsButtonLater).getVisibility());
        list.performItemClick(null, 2, 0);
        assertEquals("market://details?id=com.lanvivel.memory2", shadowOf(ads).getNextStartedActivity().getDataString());

        // app store
        assertEquals("market://details?id=com.lanvivel.missedcallalert", select(activity, menu, R.id.action_go_to_appstore).getDataString());

        // recommend by SMS, then a toast where nothing can send
        Intent sms = select(activity, menu, R.id.action_recommend_through_sms);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").contains("id=com.lanvivel.missedcallalert"));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(select(activity, menu, R.id.action_recommend_through_sms));
        assertEquals(activity.getString(R.string.toast_service_not_available), ShadowToast.getTextOfLatestToast());
        // the store's web page where no store app answers
        String web = "https://play.google.com/store/apps/details?id=com.lanvivel.missedcallalert";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "b";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        assertEquals(web, select(activity, menu, R.id.action_go_to_appstore).getDataString());
    }

    @Test
    public void debugMenuOpensSettingsWhoseTitlesFollowChoices() {
        MainActivity activity = launch(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainLayoutDebug).getVisibility());
        L.Trace.add(activity, "T", "traced line");
        activity.findViewById(R.id.mainButtonViewTrace).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("traced line"));
        select(activity, menu(activity), R.id.action_settings);
        SettingsActivity settings = Device.startActivity(SettingsActivity.class).get();
        ListView list = settings.getListView();

        // a list choice: the title shows it in brackets and follows the user's pick
        Preference interval = settings.findPreference("pref_alertinterval");
        assertEquals("Alert interval (1 minute)", interval.getTitle().toString());
        list.performItemClick(null, 1, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(3);
        dialog.dismiss(); // the list posts its own dismissal to a window Robolectric does not draw
        Device.idle(0);
        assertEquals("Alert interval (5 minutes)", interval.getTitle().toString());
        assertEquals("5", L.Pref.getString(settings, "pref_alertinterval", ""));

        // sleep time: the spinner dialog shows the window and stores the new one
        Preference sleep = settings.findPreference("pref_sleeptime");
        assertEquals("Sleep time (22:00~08:00)", sleep.getTitle().toString());
        list.performItemClick(null, 5, 0);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        int[] ids = {R.id.sleepTimeSpinnerStartHour, R.id.sleepTimeSpinnerStartMin, R.id.sleepTimeSpinnerEndHour, R.id.sleepTimeSpinnerEndMin};
        int[] was = {22, 0, 8, 0}, now = {23, 6, 6, 1};
        for (int i = 0; i < 4; i++) {
            Spinner spinner = dialog.findViewById(ids[i]);
            assertEquals(was[i], spinner.getSelectedItemPosition());
            spinner.setSelection(now[i]);
        }
        Device.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("2330-0605", L.Pref.getString(settings, "pref_sleeptime", ""));
        assertEquals("Sleep time (23:30~06:05)", sleep.getTitle().toString());

        // the exception-list text and the ringtone show their values
        assertTrue(settings.findPreference("pref_ringtone").getSummary().toString().contains("Default ringtone"));
        list.performItemClick(null, 6, 0);
        ((EditTextPreference) settings.findPreference("pref_exceptionlistxmstext")).getEditText().setText("Kim");
        Device.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("'Kim'", settings.findPreference("pref_exceptionlistxmstext").getSummary().toString());
    }

    @Test
    @Config(qualifiers = "ko")
    public void selfAdsButtonsDecideItsReturnInKorean() {
        Application app = RuntimeEnvironment.getApplication();
        SelfAdsActivity.checkAndStart(app, true, true);
        SelfAdsActivity ads = Device.startActivity(SelfAdsActivity.class).get();
        assertEquals("Acmesoft 자체 광고", ads.getTitle().toString());
        ListView list = ads.findViewById(R.id.selfAdsListView);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.selfAdsTextView)).getText().toString().startsWith("[스마트콜렉트콜]"));
        assertEquals("앱스토어 보러가기", ((TextView) row.findViewById(R.id.selfAdsTextViewLink)).getText().toString());
        Button later = ads.findViewById(R.id.selfAdsButtonLater);
        assertEquals("나중에", later.getText().toString());
        later.performClick();
        assertTrue(ads.isFinishing());

        SelfAdsActivity.checkAndStart(app, true, false);
        ads = Device.startActivity(SelfAdsActivity.class).get();
        Button never = ads.findViewById(R.id.selfAdsButtonDoNotShowAgain);
        assertEquals("다시 표시 안함", never.getText().toString());
        never.performClick();
        assertTrue(ads.isFinishing());
        SelfAdsActivity.checkAndStart(app, true, false);
        assertNull(shadowOf(app).getNextStartedActivity());
        // the menu's way ignores the stored version
        SelfAdsActivity.checkAndStart(app, false, false);
        assertNotNull(shadowOf(app).getNextStartedActivity());

        // only the first installed of the listed apps shows it
        L.Pref.putInt(app, "self_ads_ver", 0);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 2000;
        PackageInfo other = new PackageInfo();
        other.packageName = "com.lanvivel.smartcollectcall";
        other.firstInstallTime = 1000;
        pm.installPackage(other);
        SelfAdsActivity.checkAndStart(app, true, true);
        assertNull(shadowOf(app).getNextStartedActivity());
        pm.getInternalMutablePackageInfo(other.packageName).firstInstallTime = 3000;
        SelfAdsActivity.checkAndStart(app, true, true);
        assertNotNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "vi")
    public void aboutHidesTheExtraInfoInVietnamese() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.aboutLinearLayoutAdditionalInfo).getVisibility());
    }
}
