/*
 * Listens to notifications posted and removed by other apps, drops those from the "android"
 * package and from this app, and reacts to the rest by starting other services through
 * RobotService. A posted notification must also pass the sort-key and group-summary filters for
 * original messaging apps and a 3-second age check. It is then offered to the find-phone handler,
 * and only if that declines, to the SMS and MMS handlers in that order. The SMS handler debounces
 * work through mSmsHandler; the MMS handler and the exception-list check set instance flags that
 * the delayed runnable reads and then clears. Static helpers check for notification access and
 * open the listener settings screen; onResumeCheckPermission depends on startPermission having run
 * first.
 */
package com.lanvivel.missedcallalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import java.util.Locale;
import java.util.Set;

public class NotificationMonitorService extends NotificationListenerService {

    /**
     * Holds the service itself as its Context; the ActivityBlinkProtector initializer below
     * captures it at construction time, before onCreate runs.
     */
    private Context mContext = this;
    private static String TAG = "NotificationMonitorSvc";

    /**
     * Created in onCreate and destroyed in onDestroy, so it lives exactly as long as the listener
     * is bound.
     */
    private TelephonyManager mTelephonyManager = new TelephonyManager();

    // 메세지 알림으로 전화선택 발신을 위한 핸들러
    private Handler mSmsHandler = new Handler();
    /**
     * Both handlers use the no-argument constructor, so they post to the looper of the thread that
     * constructs the service.
     */
    private Handler mCycleJobHandler = new Handler();

    // mCycleJobHandler의 주기
    private int CYCLE_JOB_MSEC = 60*60*1000;

    /**
     * Package-visible static that is true between onCreate and onDestroy.
     */
    static Boolean mRunFlag = false;
    /**
     * Cleared each time the permission dialog is shown and set only when its OK button opens the
     * settings screen; onResumeCheckPermission reads it.
     */
    private static boolean mStartPermissionFlag = false;

    /**
     * Set by doMmsOnNotificationPosted when the default SMS app posts a remote-control message;
     * read and cleared by the delayed SMS runnable.
     */
    private boolean mUserStringInSmsFlag = false;
    /**
     * Set when an SMS title matches the exception list; read and reset by the same delayed
     * runnable, so it covers one debounce window only.
     */
    private boolean mSmsInExceptionListFlag = false;

    /**
     * Started for 1000 ms when a find-phone request launches, and stopped in onDestroy.
     */
    private ActivityBlinkProtector mActivityBlinkProtector = new ActivityBlinkProtector(mContext, TAG);

    /**
     * Notifications from this system package are ignored in both callbacks, compared
     * case-insensitively.
     */
    private String mPackageNameAndroid = "android";
    private String mMyPackageName = "";

    /**
     * Matches by package only, so any enabled listener belonging to this package counts; returns
     * false when no enabled listener has this package name.
     */
    public static boolean checkPermission(Context context){

        Set<String> enabledListenerPackages = NotificationManagerCompat.getEnabledListenerPackages(context);
        String packageName = context.getPackageName();
        for(String name : enabledListenerPackages){
            if(name!=null&&name.equals(packageName)){
                Log.e(TAG,"checkPermission is True");
                return true;
            }
        }
        Log.e(TAG,"checkPermission is False");
        return false;
    }

    /**
     * Parses the secure setting, a colon-separated list of flattened component names such as
     * "pkg/cls:other/cls2", and requires both the package and this exact class to match. A null or
     * empty setting, or entries that do not unflatten, yield false.
     */
    public static boolean checkPermission_y(Context context){

        String pkgName = context.getPackageName();
        final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName componentName = ComponentName.unflattenFromString(names[i]);
                if (componentName != null) {
                    if (TextUtils.equals(pkgName, componentName.getPackageName())) {
                        if(TextUtils.equals(componentName.getClassName(), NotificationMonitorService.class.getName())) {
                            Log.e(TAG, "new checkPermission is True");
                            return true;
                        }
                    }
                }
            }
        }
        Log.e(TAG,"new checkPermission is False");
        return false;
    }

    /**
     * Shows a dialog built from R.layout.dialog_permission. OK opens the notification-listener
     * settings screen and marks the flag. Cancelling by back or by an outside touch finishes
     * through L.finishByPermission instead. The flag is reset first, so a previous OK does not
     * carry over.
     */
    public static void startPermission(
            final Activity activity,
            final int screenCode){

        mStartPermissionFlag = false;

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View item = inflater.inflate(R.layout.dialog_permission, null);
        alert.setView(item);

        TextView permissionTextView = item.findViewById(R.id.permissionTextView);
        permissionTextView.setText(Html.fromHtml(getHtml(activity, screenCode,0)));

        alert.setTitle(activity.getString(R.string.popup_last_permission_required_title));
        alert.setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        activity.startActivity(intent);
                        mStartPermissionFlag = true;
                    }
                });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                L.finishByPermission(activity);
            }
        });
        alert.show();
    }

    /**
     * Returns false without finishing when the dialog's OK was never pressed. If OK was pressed
     * but access is still off, it finishes the activity and returns false. It returns true only
     * when both hold.
     */
    public static boolean onResumeCheckPermission(Activity activity){

        if(!mStartPermissionFlag) { return false; }

        if(!NotificationMonitorService.checkPermission(activity)){

            L.finishByPermission(activity);
            return false;
        }

        return true;
    }


    /**
     * Picks the dialog text by locale and then by screenCode; any code other than APP_MISSED_CALL
     * or APP_USER_MESSAGE_ALERT falls through to the find-my-phone text. The strings contain no
     * format specifiers, so String.format returns them unchanged.
     */
    private static String getHtml(
            Context context,
            int screenCode,
            int actionCode){

        if(!L.Util.localeEqualsKorea(context)) {

            if(screenCode==C.APP_MISSED_CALL){

                return String.format(
                        Locale.ENGLISH,

"<small>The following permissions are required " +
"to use the SMS/MMS alert feature.</small>" +
"<br><br>" +
"Notification access");
            }
            else if(screenCode==C.APP_USER_MESSAGE_ALERT){

                return String.format(
                        Locale.ENGLISH,
"<small>The following permissions are required " +
"to use the user message alert feature.</small>" +
"<br><br>" +
"Notification access");
            }
            else{

                return String.format(
                        Locale.ENGLISH,
"<small>The following permissions are required " +
"to use the find my phone feature.</small>" +
"<br><br>" +
"Notification access");
            }
        }
        else{

            if(screenCode==C.APP_MISSED_CALL){

                return String.format(
                        Locale.ENGLISH,
"<small>SMS/MMS 알림 기능을 사용하기 위해 다음과 같은 권한이 필요합니다.</small>" +
"<br><br>" +
"알림 접근 허용");
            }
            else if(screenCode==C.APP_USER_MESSAGE_ALERT){

                return String.format(
                        Locale.ENGLISH,
"<small>사용자 메세지 알림 기능을 사용하기 위해 다음과 같은 권한이 필요합니다.</small>" +
"<br><br>" +
"알림 접근 허용");
            }
            else{
                return String.format(
                        Locale.ENGLISH,
"<small>폰 찾기 기능을 사용하기 위해 다음과 같은 권한이 필요합니다.</small>" +
"<br><br>" +
"알림 접근 허용");
            }
        }
    }


    /**
     * Marks the service running, records its own package name for filtering, and starts the robot
     * service immediately before scheduling the hourly job.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        Log.i(TAG, "onCreate()");
        mRunFlag = true;
        mMyPackageName = getPackageName();
        mTelephonyManager.create(mContext);

        L.Trace.add(mContext, TAG, "onCreate() ...");

        RobotService.control(
                mContext,
                Str.RobotStart,
                "",
                "",
                false);

        // The runnable reposts itself with this, so it repeats every hour until onDestroy removes
        // all callbacks from mCycleJobHandler.
        mCycleJobHandler.postDelayed(
                new Runnable(){
                    @Override
                    public void run(){
                        L.Trace.add(mContext, TAG, "onCreate(): mCycleJobHandler() ...");

                        RobotService.control(
                                mContext,
                                Str.RobotStart,
                                "",
                                "",
                                false);

                        SmartManagerActivity.checkAndStart(mContext);

                        // 1시간에 한번 Handler() 함수를 반복한다.
                        mCycleJobHandler.postDelayed(this, CYCLE_JOB_MSEC);
                    }
                    // 처음은 1시간 후 부터 시작한다.
                }, CYCLE_JOB_MSEC);
    }


    /**
     * Only logs and returns whatever the superclass returns.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        Log.i(TAG, "onStartCommand()");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Removing callbacks with a null token cancels both the pending hourly job and any queued SMS
     * runnable, so neither fires after the service is gone.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        mRunFlag = false;
        mSmsHandler.removeCallbacksAndMessages(null);
        mCycleJobHandler.removeCallbacksAndMessages(null);
        mActivityBlinkProtector.stop();
        mTelephonyManager.destroy();
    }

    /**
     * Receiving a callback at all means notification access is on, so the granted preference is
     * written here; the read first limits the write to when it is still false.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {

        if(L.Pref.getBoolean(mContext, C.prefPermissionAllGranted, false)== false){
            L.Pref.putBoolean(mContext, C.prefPermissionAllGranted, true);
        }

        // A null notification or package ends the callback before any extras are read.
        if(sbn==null){
            return;
        }

        // Both comparisons below ignore case, so only this app's and the system's packages are
        // skipped here.
        String strPackageName = sbn.getPackageName();

        if(strPackageName.equalsIgnoreCase(mPackageNameAndroid)){
            return;
        }

        if(strPackageName.equalsIgnoreCase(mMyPackageName)){
            return;
        }

        Notification notificationData = sbn.getNotification();
        if(notificationData==null){
            return;
        }

        CharSequence subText = null;
        CharSequence text = null;
        int icon = 0;
        CharSequence title = null;

        final Bundle extras = notificationData.extras;

        title = extras.getCharSequence(Notification.EXTRA_TITLE);
        icon = extras.getInt(Notification.EXTRA_SMALL_ICON);
        text = extras.getCharSequence(Notification.EXTRA_TEXT);
        subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);

        // 뒷부분의 문자열출력의 null pointer exception 방지를 위해 필요
        if(title==null){
            title="";
        }

        Log.e(TAG, "onNotificationPosted - " + sbn.toString());
        Log.e(TAG, "PackageName:" + sbn.getPackageName());
        Log.e(TAG, "PostTime:" + sbn.getPostTime());

        // 원본 메시징 앱이면서 요약알림 또는 Sort Key 가 00 이 아닌 경우
        // 알림 안내를 하지 않는다.

        if(Application.checkOriginalMessageingApp(strPackageName)){

            // A null sort key passes, and so does "00" in any letter case; any other key from an
            // original messaging app stops processing.
            if((notificationData.getSortKey() != null)
                    && !notificationData.getSortKey().equalsIgnoreCase("00")){

                Log.e(TAG, "sortKey is not 00 => return");
                return;
            }

            // Group summaries from those apps are also dropped, leaving only the individual
            // message notifications.
            if((notificationData.flags & Notification.FLAG_GROUP_SUMMARY) > 0){

                Log.e(TAG, "FLAG_GROUP_SUMMARY is set => return");
                return;
            }
        }

        // 알림 데이터가 3초 이상 지난 경우 필터링한다.
        if(notificationData.when>0) {
            long diffTime = L.Time.diffTimeFromNowInMilliSec(notificationData.when);
            if(diffTime>(3*1000)) {
                Log.e(TAG, "diffTime=" + diffTime + " msec => return"
                        + " <- " + sbn.getPackageName());
                return;
            }
        }

        // 폰 찾기 요청인 경우
        if(doFindPhoneOnNotificationPosted(sbn)==true) { return; }

        // doSms posts its runnable before doMms runs. A flag that doMms sets right away is
        // therefore already visible when that runnable fires 2 s later.
        doSmsOnNotificationPosted(sbn);
        doMmsOnNotificationPosted(sbn);
    }

    //
    // 블락리스트에 입력된 문자열을 전처리한다.
    // 보내온 문자열이 전화번호 형식이면 + ( ) - 공백 문자를 제거한다.
    // 이름인 경우 공백문자를 제거한다.
    //
    private String getExceptionString(String s){

        if(s==null || s.length()==0)  {
            return s;
        }
        if(s.matches("^[0-9+()\\- ]+$")) {

            s = s.replaceAll("[()\\- +]","");
        }
        else {
            s = s.replaceAll(" ","");
        }

        return s;
    }

    /**
     * When a default SMS package exists, only its notifications continue. When none is set, the
     * returned null lets notifications from every package through.
     */
    private void doSmsOnNotificationPosted(StatusBarNotification sbn) {

        String defaultPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);
        if(defaultPackageName!=null)
        {
            if(sbn.getPackageName().equalsIgnoreCase(defaultPackageName)==false)
            {
                return;
            }
        }

        final Notification notificationData = sbn.getNotification();
        final Bundle extras = notificationData.extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        int icon = extras.getInt(Notification.EXTRA_SMALL_ICON);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        CharSequence subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        CharSequence summaryText = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
        CharSequence appTitle = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE);

        // 뒷부분의 문자열출력의 null pointer exception 방지를 위해 필요
        if(title==null){
            title="";
        }

        Log.i(TAG, "onNotificationPosted(NotificationScreenSvc) - " + sbn.toString());
        Log.i(TAG, "PackageName:" + sbn.getPackageName());
        Log.i(TAG, "PostTime:" + sbn.getPostTime());


        // "메세지 수신차단" check
        if( (L.Pref.getBoolean(mContext,
                getString(R.string.pref_exceptionlistflag), false)==true) &&
                (title!=null)){

            String strListAddress = L.Pref.getString(mContext,
                    getString(R.string.pref_exceptionlistxmstext), "");

            String[] listString = strListAddress.split(",");

            boolean foundFlag = false;

            String shortIncomingNumber = getExceptionString(title.toString());

            for(int i=0; i<listString.length; i++){

                String shortListNumber = getExceptionString(listString[i]);

                if (shortIncomingNumber.equalsIgnoreCase(shortListNumber)){
                    foundFlag = true;
                    break;
                }
            }

            if(foundFlag){
                Log.e(TAG, "Found exception caller name or number !!!!!!!!!!!!!!!!!!!!!!");
                mSmsInExceptionListFlag = true;
            }
        }

        // Cancelling before posting debounces the handler. In a burst of notifications less than 2
        // s apart, only the runnable from the last one runs, and flags set during the burst add up
        // until it does.
        mSmsHandler.removeCallbacksAndMessages(null);
        mSmsHandler.postDelayed(
                new Runnable(){
                    @Override
                    public void run() {

                        // With no stored start time, the default of 0 makes the diff equal the
                        // current time, far above 3000. Only a start less than 3 s ago takes the
                        // status-only branch.
                        long smsCollectCall2StartTime_diffTime = System.currentTimeMillis() - L.Pref.getLong(mContext, Str.prefSmsCollectCall2StartTime, 0);
                        Log.e(TAG, "mSmsHandler(): smsCollectCall2StartTime_diffTime="+smsCollectCall2StartTime_diffTime);
                        if(smsCollectCall2StartTime_diffTime<3000){

                            Application.writeMainStatus(mContext, getString(R.string.status_no_action_by_function),
                                    getString(R.string.screen_smscollectcall2_running));
                        }
                        else if(mUserStringInSmsFlag){
                            // 서비스 중단
                            RobotService.missedCallService(
                                    mContext,
                                    Str.stop,
                                    0, 0, 0, 0, 0,
                                    TAG);

                            RobotService.control(
                                    mContext,
                                    Str.NotifiactionScreenService2,
                                    Str.mms,
                                    null,
                                    false);
                        }
                        else if(mSmsInExceptionListFlag){

                            String strMessage = mContext.getString(R.string.pref_exceptionlistxmstext_title);
                            strMessage+= mContext.getString(R.string.pref_xmsflag_title);

                            Application.writeMainStatus(mContext,
                                    mContext.getString(R.string.status_no_action_by_settings),
                                    strMessage);
                        }
                        else{

                            // In the plain case nothing is started while MissedCallService is in
                            // user-message-alert mode.
                            if(MissedCallService.mUserMessageAlertModeFlag == false){

                                RobotService.missedCallService(
                                        mContext,
                                        Str.stop,
                                        0, 0, 0, 0, 0,
                                        TAG);

                                RobotService.control(
                                        mContext,
                                        Str.NotifiactionScreenService,
                                        Str.sms,
                                        null,
                                        false);
                            }
                        }

                        // Both flags are cleared on every run, so they apply only to the batch
                        // this runnable closes.
                        mUserStringInSmsFlag = false;
                        mSmsInExceptionListFlag = false;
                    }
                }, 2000);
    }


    /**
     * Returns null for a null or empty package name and for a package the PackageManager cannot
     * find; otherwise it returns the application label as a String.
     */
    private String getAppName(String packageName){

        String title = null;
        PackageManager packageManager;
        ApplicationInfo applicationInfo;

        if(packageName==null){
            return null;
        }

        if(packageName.equalsIgnoreCase("")){
            return null;
        }

        packageManager = getPackageManager();
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if(applicationInfo!=null) {
                title = packageManager.getApplicationLabel(applicationInfo).toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return title;
    }


    /**
     * Runs only when the notification text contains the stored remote-control string. An empty
     * stored string turns the feature off, and unlike the SMS path, this one is not limited to the
     * default SMS app.
     */
    private void doMmsOnNotificationPosted(StatusBarNotification sbn) {

        String defaultPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);

        CharSequence subText =  null;
        CharSequence text = null;
        int icon = 0;
        CharSequence title = null;

        Notification notificationData = sbn.getNotification();

        final Bundle extras = notificationData.extras;
        try {

            title = extras.getCharSequence(Notification.EXTRA_TITLE);
            icon = extras.getInt(Notification.EXTRA_SMALL_ICON);
            text = extras.getCharSequence(Notification.EXTRA_TEXT);
            subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        }
        catch(Exception e){

            Log.e(TAG, "doMmsOnNotificationPosted(): Exception e=" + e.getMessage());
            return;
        }

        // 뒷부분의 문자열출력의 null pointer exception 방지를 위해 필요
        if(title==null){
            title="";
        }

        if(text==null){

            return;
        }

        String strRemoteControlMessage = L.Pref.getString(mContext,
                getString(R.string.pref2_remotecontrolmessage),"");
        if(strRemoteControlMessage.equalsIgnoreCase("")){

            return;
        }

        if(text.toString().contains(strRemoteControlMessage)==false){

            return;
        }

        if(notificationData==null){
            return;
        }

        if(notificationData.contentIntent==null){
            return;
        }

        if(notificationData.getSmallIcon()==null){
            return;
        }

        // 멤버변수 할당
        NotificationScreenService2.mPendingIntent = notificationData.contentIntent;
        NotificationScreenService2.mIcon = notificationData.getSmallIcon();
        NotificationScreenService2.mPackageName = getAppName(sbn.getPackageName());

        Log.i(TAG, "onNotificationPosted(NotificationScreenSvc) - " + sbn.toString());
        Log.i(TAG, "PackageName:" + sbn.getPackageName());
        Log.i(TAG, "PostTime:" + sbn.getPostTime());
        // 서비스 실행제어 필요구간 실행중 여부 판단
        if(!Application.checkRunFlag2(mContext, "doMmsOnNotificationPosted")){
            return;
        }

        // Messages from the default SMS app are not acted on here; the flag hands them to the
        // pending SMS runnable. When no default package exists, equalsIgnoreCase(null) is false
        // and the else branch starts the screen service at once.
        if(sbn.getPackageName().equalsIgnoreCase(defaultPackageName))
        {
            mUserStringInSmsFlag = true;
            return;
        }
        else
        {
            RobotService.missedCallService(
                    mContext,
                    Str.stop,
                    0, 0, 0, 0, 0,
                    TAG);
            RobotService.control(
                    mContext,
                    Str.NotifiactionScreenService2,
                    Str.mms,
                    null,
                    false);
        }
    }


    /**
     * Returns true only when it launches FindPhoneActivity, which stops the caller's further
     * handling. The text match against the pref3 string comes before the feature-enabled check.
     * Any package qualifies.
     */
    private boolean doFindPhoneOnNotificationPosted(StatusBarNotification sbn) {

        Log.e(TAG, "doFindPhoneOnNotificationPosted() start ...");

        final Notification notificationData = sbn.getNotification();
        final Bundle extras = notificationData.extras;

        CharSequence subText =  null;
        CharSequence text = null;
        int icon = 0;
        CharSequence title = null;

        try {

            title = extras.getCharSequence(Notification.EXTRA_TITLE);
            icon = extras.getInt(Notification.EXTRA_SMALL_ICON);
            text = extras.getCharSequence(Notification.EXTRA_TEXT);
            subText = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        }
        catch(Exception e){

            Log.e(TAG, "doFindPhoneOnNotificationPosted(): Exception e=" + e.getMessage());
            return false;
        }

        // 뒷부분의 문자열출력의 null pointer exception 방지를 위해 필요
        if(title==null){

            title="";
        }

        // 메세지 캡춰 검사
        if(text==null){

            return false;
        }

        // An empty stored string turns find-phone matching off, because every text would otherwise
        // contain it.
        String strRemoteControlMessage = L.Pref.getString(mContext,
                getString(R.string.pref3_remotecontrolmessage),"");

        if(strRemoteControlMessage.equalsIgnoreCase("")){

            return false;
        }

        if(text.toString().contains(strRemoteControlMessage)==false){

            return false;
        }

        Log.e(TAG, "doFindPhoneOnNotificationPosted - " + sbn.toString());
        Log.e(TAG, "PackageName:" + sbn.getPackageName());
        Log.e(TAG, "PostTime:" + sbn.getPostTime());
        // 폰 찾기 서비스 사용 여부 check
        if( L.Pref.getBoolean(mContext, getString(R.string.pref3_serviceflag), false)==false){

            return false;
        }

        // The blink protector is started for 1000 ms just before FindPhoneActivity.control is
        // called.
        mActivityBlinkProtector.start(1000L);

        FindPhoneActivity.control(mContext);

        return true;
    }


    /**
     * Applies the same package filters as the posted path and records the current time when a
     * notification from the default SMS app, or from any app if none is set, is removed.
     */
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        if(sbn==null){
            return;
        }
        String strPackageName = sbn.getPackageName();
        if(strPackageName.equalsIgnoreCase(mPackageNameAndroid)){
            return;
        }

        if(strPackageName.equalsIgnoreCase(mMyPackageName)){
            return;
        }

        String defaultPackageName = Telephony.Sms.getDefaultSmsPackage(mContext);
        if(defaultPackageName!=null) {
            if (sbn.getPackageName().equalsIgnoreCase(defaultPackageName) == false) {
                return;
            }
        }

        Log.i(TAG, "onNotificationRemoved(NotificationScreenSvc) - " + sbn.toString());

        // 메세지 알림 삭제시간 기록
        long systemTime = System.currentTimeMillis();

        // Only the latest removal time is kept; each removal overwrites the previous value.
        L.Pref.putLong(mContext, Str.prefXmsNotificationRemovedTime, systemTime);
    }

}
