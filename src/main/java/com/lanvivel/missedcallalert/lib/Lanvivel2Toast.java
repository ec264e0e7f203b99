/*
 * Shows a toast with the given text and length, placed by gravity with no offset from that
 * position.
 */
package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.widget.Toast;

public class Lanvivel2Toast {
	final String TAG = "Lanvivel2Toast";

	public Lanvivel2Toast() {

	}

	public void show( Context context, String text, int duration, int gravity ) {
		Toast toast = Toast.makeText(context, text, duration);
		toast.setGravity(gravity, 0, 0);
		toast.show();
	}
}
