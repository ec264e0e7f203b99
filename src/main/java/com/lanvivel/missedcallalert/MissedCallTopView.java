/*
 * Manages a tiny overlay window at the top of the screen, plus the flow for getting the permission
 * to draw overlays. checkPermission shows a dialog that leads to the system overlay settings, and
 * onActivityResult checks the outcome, calling L.finishByPermission if the permission is still
 * denied. createTopView adds a 5dp image view and registers a volume-changed receiver, and
 * destroyTopView removes both again. mRunFlag pairs these two so that each runs once per cycle.
 * While the view exists, each outside touch passes the current time to L.Pref.putLong.
 */
package com.lanvivel.missedcallalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

// 부재중전화 선두화면
public class MissedCallTopView
{
    /**
     * Request code passed to startActivityForResult and matched in onActivityResult to recognise
     * the return from the overlay settings screen; it is public static and not final, so any code
     * can reassign it.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;
    private static final String TAG = "MissedCallTopView";
    /**
     * Action of the broadcast the receiver listens for, and only while the overlay exists.
     */
    private final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private ImageView mImageViewTop = null;
    private WindowManager mWindowManager = null;
    /**
     * True from the start of createTopView_X until destroyTopView_X runs; it stops the view being
     * added, or the receiver registered, twice.
     */
    private boolean mRunFlag = false;

    // 추가 접근권한 점검
    public static boolean checkPermission(final Activity activity)
    {
        // Returns true at once when the permission is held; otherwise it shows the dialog and
        // returns false before the user answers, and the settings outcome arrives later through
        // onActivityResult.
        boolean existPermission = true;
        if( ! Settings.canDrawOverlays(activity) )
        {
            AlertDialog.Builder alertDlgBuilder = new AlertDialog.Builder(activity);

            // 레이아웃 적용
            LayoutInflater inflater = activity.getLayoutInflater();
            // The parent is null because the AlertDialog supplies the container for the inflated
            // layout.
            final View view = inflater.inflate(R.layout.dialog_permission, null);
            alertDlgBuilder.setView(view);

            TextView textView = view.findViewById(R.id.permissionTextView);
            textView.setText(Html.fromHtml(getHtml(activity)));

            alertDlgBuilder.setTitle(activity.getString(R.string.popup_additional_permission_required_title));
            alertDlgBuilder.setPositiveButton(R.string.dw_btn_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // The "package:" URI makes the settings screen open on this app's own entry
                    // rather than the general list.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                    Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                }
            });

            // Cancelling (back key or touching outside the dialog) goes straight to
            // L.finishByPermission; the OK path is judged later in onActivityResult.
            alertDlgBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    L.finishByPermission(activity);
                }
            });

            alertDlgBuilder.show();

            existPermission = false;
        }
        return existPermission;
    }

    private static String getHtml(Activity activity)
    {
        return activity.getString(R.string.permission_overlay);
    }

    /**
     * Returns true only for a matching request code with the permission now granted; any other
     * request code returns false with no side effect, and a denial calls L.finishByPermission
     * before returning false.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
        Log.e(TAG, "onActivityResult(): resultCode=" + requestCode);
        if( requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE )
        {
            if( ! Settings.canDrawOverlays(activity))
            {
                L.finishByPermission(activity);
                return false;
            }
            else
            // 오버레이 사용 허용된 경우
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing without overlay permission, because the addView call in createTopView_X needs
     * it.
     */
    public void createTopView(Context context)
    {
        boolean existPermission = true;
        {
            if( ! Settings.canDrawOverlays(context))
            {
                existPermission = false;
            }
        }

        // 추가 접근권한 없는 경우
        if( ! existPermission )
        {
            // 아무것도 하지 않음
            ;
        }
        else
        {
            // 상단뷰 생성
            createTopView_X(context);
        }
    }

    /**
     * Calling this again is harmless, since destroyTopView_X returns early once mRunFlag is false.
     */
    public void destroyTopView(Context context)
    {
        boolean existPermission = true;
        {
            if( ! Settings.canDrawOverlays(context))
            {
                existPermission = false;
            }
        }

        // 추가 접근권한 없는 경우
        if( ! existPermission )
        {
            // A view created before the permission was revoked is still removed; that needs no permission.
            destroyTopView_X(context);
        }
        else
        {
            // 상단뷰 삭제
            destroyTopView_X(context);
        }
    }

    private void createTopView_X(final Context context)
    {
        // A second create while the view is up returns here, so only one view and one receiver
        // registration exist at a time.
        if(mRunFlag)
        {
            return;
        }
        mRunFlag = true;

        // VOLUME CAHNGED BROADCAST receiver 생성
        {
            IntentFilter localIntentFilter = new IntentFilter();
            localIntentFilter.addAction(VOLUME_CHANGED_ACTION);
            // The receiver is unregistered in destroyTopView_X through that method's own context
            // argument, so the same context must be passed to both create and destroy.
            context.registerReceiver(mButtonEventReceiver, localIntentFilter);
        }

        mImageViewTop = new ImageView(context);

        // 디버그용
        if(Application.isDebugMode(context))
        {
            mImageViewTop.setBackgroundColor(Color.RED);
        }

        int overlayType;
        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for overlays, and TYPE_SYSTEM_ALERT
        // serves older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            overlayType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        else
        {
            overlayType = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // A 5dp square window. FLAG_NOT_FOCUSABLE leaves key input with the app below and also
        // makes the window non-touch-modal, FLAG_WATCH_OUTSIDE_TOUCH then delivers ACTION_OUTSIDE
        // for touches elsewhere, and FLAG_SHOW_WHEN_LOCKED lets it appear over the lock screen.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                (int)L.Util.dp2px(context, 5),
                (int)L.Util.dp2px(context, 5),
                overlayType,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH|WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

        // Gravity 지정
        {
            // Only vertical gravity is given, anchoring the window to the top edge.
            params.gravity = Gravity.TOP;
        }

        mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        if( mWindowManager != null )
        {
            mWindowManager.addView(mImageViewTop, params); // 권한 없는 경우 여기서 force close 남

            // Touch 이벤트 감지
            mImageViewTop.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    Log.e(TAG, "onTouch(NotificationScreenSvc): motionEvent=" + motionEvent);
                    // Only ACTION_OUTSIDE is recorded, with the current milliseconds stored under
                    // Str.prefOutsideTouchTime; touches on the view itself are just logged.
                    if( motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE )
                    {
                        long curMsec = System.currentTimeMillis();

                        // 마지막 외부센서 터치 발생시간 저장
                        L.Pref.putLong(context, Str.prefOutsideTouchTime, curMsec);
                    }
                    //false 로 해야 event bubbling 에 지장이 없음
                    return false;
                }
            });
        }
    }

    private void destroyTopView_X(Context context)
    {
        if( ! mRunFlag )        // 삭제중복방지
        {
            return;
        }
        // Cleared before cleanup so that a repeated call returns at the check above.
        mRunFlag = false;

        if( mImageViewTop != null )
        {
            // mWindowManager is only set inside createTopView_X, so a null here means the view was
            // never added to a window.
            if(mWindowManager != null)
                mWindowManager.removeView(mImageViewTop);
            mImageViewTop = null;
        }

        // 생성한 것과 반대로 Broadcast receiver 삭제
        context.unregisterReceiver(mButtonEventReceiver);
    }


    /**
     * Logs every broadcast it gets, and a volume-changed action only adds a second log line; it is
     * registered and unregistered together with the view.
     */
    private BroadcastReceiver mButtonEventReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.e(TAG, "onReceiver(): intent=" + intent);

            if (intent.getAction().equals(VOLUME_CHANGED_ACTION))
            {
                Log.e(TAG, "onReceiver(): VOLUME_CHANGED_ACTION detected .. ERROR, NO ACTION !!!");
            }
        }
    };
}
