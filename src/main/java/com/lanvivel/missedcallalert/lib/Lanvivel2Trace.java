/*
 * Appends timestamped lines to an app-private file, echoing each to logcat, and can read the whole
 * file back or start it over. Each add opens the file in append mode and closes it again, so lines
 * from separate calls pile up until init deletes the file.
 */
package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps a timestamped trace in the app's private file "Lanvivel2Trace.txt" and logs each line.
 */
public class Lanvivel2Trace {
	final String TAG = "Lanvivel2Trace";
	private final String FILE_NAME = "Lanvivel2Trace.txt";

	public Lanvivel2Trace() {

	}

	public void add( Context context, String tag, String text ) {
		// Time 0 stands for now, giving the date and the time to the second in front of the tag.
		String line = new Lanvivel2Time().dateTime4Display(0) + " " + tag + ": " + text;
		Log.d(tag, text);
		try( FileOutputStream out = context.openFileOutput(FILE_NAME, Context.MODE_APPEND) ) {
			out.write((line + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "add(): " + e);
		}
	}

	/**
	 * The whole trace, "" when there is none yet.
	 */
	public String get( Context context ) {
		try( FileInputStream in = context.openFileInput(FILE_NAME) ) {
			byte[] buffer = new byte[in.available()];
			int length = in.read(buffer);
			return new String(buffer, 0, Math.max(length, 0), "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "get(): " + e);
			return "";
		}
	}

	public void init( Context context, String tag, String text ) {
		context.deleteFile(FILE_NAME);
		add(context, tag, text);
	}
}
