/*
 * Checks a first launch under Robolectric with nothing granted. The permission-required dialog
 * appears first. Once it is answered positively and the requested permissions are granted, the
 * activity stays open. The service row is then visible, its value reads OFF, and the picture view
 * holds a drawable.
 */
package com.lanvivel.missedcallalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchAsksPermissionsThenShowsTheSettings() {
        MainActivity activity = Device.launch().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.popup_permission_required_title), shadowOf(dialog).getTitle().toString());

        // The grant comes after the positive answer because the permissions to grant are the ones
        // the activity requests in response to that answer.
        Device.answer(DialogInterface.BUTTON_POSITIVE);
        Device.grantRequested(activity);

        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainTableRowServiceFlag).getVisibility());
        assertEquals("OFF", ((TextView) activity.findViewById(R.id.mainTextViewServiceFlagValue)).getText().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.mainImageViewPicture)).getDrawable());
    }
}
