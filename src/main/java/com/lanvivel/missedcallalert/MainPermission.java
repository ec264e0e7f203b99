package com.lanvivel.missedcallalert;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvivel.missedcallalert.lib.Lanvivel2Permission;

/** 
 * 주어진 권한을 체크하고 요청하고, 요청에 따른 응답을 추상 메서드로 작성해 두었다.
 * 반환 결과 값을 사용하기 쉽도록 했다. 
 *
 */
public abstract class MainPermission {
    /**
     * Request IDs passed to check(). Only REQUEST_ID_DEFAULT chooses a permission set here. The ID
     * is kept so getHtml() and the result callback can report it.
     */
    final static int REQUEST_ID_NONE = -1;
	final static int REQUEST_ID_DEFAULT = 0;
	final static int REQUEST_ID_DEFAULT_API33 = 1;
    // 현재 Activity
    private Activity mActivity = null;
    
    /**
     * These are the values of the what argument of onResultMainPermission. The first means granted
     * without asking, the second means answered through onRequestPermissionsResult.
     */
    final static int PERMISSION_ALREADY_GRANTED = 1;
    final static int PERMISSION_REQUEST_RESULT = 2;

    /**
     * Row 0 is used below API 33 and row 1 from API 33 on, where audio access is asked as
     * READ_MEDIA_AUDIO instead of the storage pair.
     */
    private String[][] mPermissionArray = new String[][]{
        { 
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
        },
        { 
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_MEDIA_AUDIO,
        },
	};
    
    private Lanvivel2Permission mPermission = null;
    
    public abstract void onResultMainPermission(int what, int request_id, boolean isGranted); 
    
    private int mRequestID = REQUEST_ID_NONE;
    private String[] mRequestPermissions = null;
    
    public MainPermission(Activity activity) {
        mActivity = activity;
        
        mPermission = new Lanvivel2Permission(activity);
    }
    
    /**
     * 권한 체크를 실시한다. 
     * 미리 정의된 permissions 를 체크완료. 
     * @return 권한 체크 결과 값 반환. 
     */
    public boolean check(int request_id) {
        // 요청 ID 지정 및 permission 기본값 지정
    	
    	mRequestID  = request_id;
    	if(request_id == REQUEST_ID_DEFAULT) {
    		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {
    			mRequestPermissions = mPermissionArray[0];
    		} else {
    			mRequestPermissions = mPermissionArray[1];
    		}
    	}
    	
        // The OK button requests exactly the array returned here, so it is stored back into the
        // field before the dialog is built.
        mRequestPermissions = mPermission.check( mRequestPermissions );
        
        // 사용할 수 있는지 체크.
        // mRequestPermissions 가 null 이면, 모든 권한이 부여된 상태.
        if(mRequestPermissions == null) {
            // bypass. permission granted 
            onResultMainPermission(PERMISSION_ALREADY_GRANTED, request_id, true);
            // In this case the callback has already fired synchronously, before true is returned.
            return true;
        }

        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = mActivity.getLayoutInflater();
        View dv = inflater.inflate( R.layout.dialog_permission, null);
        alert_confirm.setView( dv );
        
        // 권한이 필요한 이유 설명
        TextView permissionTextView = dv.findViewById(R.id.permissionTextView);
        permissionTextView.setText(Html.fromHtml(getHtml()));
        
        alert_confirm.setTitle(mActivity.getString(R.string.popup_permission_required_title));
        alert_confirm.setPositiveButton(R.string.dw_btn_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPermission.request(mRequestPermissions);
                    }
                });
        
        // Cancelling finishes through L.finishByPermission without requesting, so OK is the only
        // path to the system prompt.
        alert_confirm.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				L.finishByPermission(mActivity);
			}
		});
        
        alert_confirm.show();
        
        // false means the outcome arrives later through onRequestPermissionsResult, not that
        // access was denied.
        return false;
    }
    
    /**
     * 체크한 권한에 대한 설명을 처리하는 부분.
     */
    private String getHtml() {
    	if(mRequestID == REQUEST_ID_DEFAULT) {
    		return mActivity.getString(R.string.permission_default);
    	}
        
        return "";
    }
    
    /**
     * 요청한 결과를 받습니다.
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = mPermission.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // Reports the ID stored by the last check() call, since requestCode is only handed on to
        // mPermission.
        onResultMainPermission(PERMISSION_REQUEST_RESULT, mRequestID, granted);
        return granted;
    }
}
