/*
 * Manages the Do Not Disturb (notification policy access) grant that silent-mode control needs,
 * without keeping any state. checkPermission only queries NotificationManager. startPermission
 * queries it too and, when access is missing, shows an explanation dialog whose OK button opens
 * the system access settings screen. onActivityResult is the matching entry point for that
 * settings request, so the activity has to forward its results here.
 */
package com.lanvivel.missedcallalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

/*
 * Silent 모드 조작(방해 금지 접근) 권한에 대한 UI 작업을 모두 이 class에서 처리함.
 */
public class MainPermissionSilent {
    /**
     * 방해 금지 접근 권한이 부여되었는지 체크하는 함수.
     * AlertDialog 가 나오지는 않는다.
     */
    public static boolean checkPermission( Activity activity ) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.isNotificationPolicyAccessGranted(); 
    }
    
    /**
     * 권한 체크를 실행하고, 체크결과가 만일 권한이 부여 되지 않았다면, AlertDialog 를 발생시킨다.
     * AlertDialog 에서 승락을 하더라도, 반환된 결과는 권한 부여여부만 나타내고,
     * 처리는 여기에서 하지 않는다.
     */
    public static boolean startPermission( final Activity activity ) {
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean granted = notificationManager.isNotificationPolicyAccessGranted();
        
        // A false return means only that access is missing right now; the user may still grant it
        // in the settings screen, so callers should check again later rather than treat false as a
        // refusal.
        if( !granted ) {
            AlertDialog.Builder alert_confirm = new AlertDialog.Builder(activity);
            LayoutInflater inflater = activity.getLayoutInflater();
            View dv = inflater.inflate( R.layout.dialog_permission, null);
            alert_confirm.setView( dv );
            
            // 권한이 필요한 이유 설명
            TextView permissionTextView = dv.findViewById(R.id.permissionTextView);
            // The small tags returned by getHtml are rendered by Html.fromHtml, so the text
            // appears smaller than the dialog title.
            permissionTextView.setText(Html.fromHtml(getHtml(activity)));
            
            alert_confirm.setTitle(activity.getString(R.string.popup_additional_permission_required_title));
            alert_confirm.setPositiveButton(R.string.dw_btn_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
                            // This request code lets onActivityResult below recognise the return
                            // from the settings screen among the activity's other results.
                            activity.startActivityForResult(intent, C.ACTION_MANAGE_SILENT_PERMISSION_REQUEST_CODE);
                        }
                    });
            alert_confirm.show();
            return false;
        }
        
        return true;
    }
    
    /**
     * 체크한 권한에 대한 설명을 처리하는 부분.
     */
    private static String getHtml(Activity activity) {
        // The text is hard-coded rather than read from resources: Korean when
        // L.Util.localeEqualsKorea is true for the activity, English otherwise.
        if( L.Util.localeEqualsKorea( activity ) ) {
            return String.format(Locale.ENGLISH, "<small>무음 모드를 제어하기 위한 방해 금지 권한 허용이 필요합니다.</small>" +
            		              "<small> 다음 화면에서 권한을 허가하여 주세요.</small>");
        }
        return String.format(Locale.ENGLISH, "<small>DO NOT DISTRUB PERMISSION to control silent mode</small>" +
        		                             "<small> Please grant permission on the next screen</small>");
    }

    /**
     * 부가적인 승락 여부 결과를 받는다.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any other request code is ignored, so the activity can forward every result here.
        if( requestCode == C.ACTION_MANAGE_SILENT_PERMISSION_REQUEST_CODE ) {
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.isNotificationPolicyAccessGranted();
        }
    }
}
