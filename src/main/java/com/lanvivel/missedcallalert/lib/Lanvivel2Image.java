/*
 * Reads a bitmap from a content Uri and writes bitmaps to files as JPEG. Both methods close their
 * streams through try-with-resources, even when decoding or writing throws.
 */
package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Lanvivel2Image {
	final String TAG = "Lanvivel2Image";

	public Lanvivel2Image() {

	}

	public Bitmap loadFromUri( Context context, Uri uri ) throws IOException {
		try( InputStream in = context.getContentResolver().openInputStream(uri) ) {
			// decodeStream returns null when the data cannot be decoded as an image, so callers
			// get null rather than an exception.
			return BitmapFactory.decodeStream(in);
		}
	}

	/**
	 * Writes the bitmap to the file as JPEG, replacing what was there.
	 */
	public void saveBitmap( Bitmap bitmap, File file ) throws IOException {
		try( FileOutputStream out = new FileOutputStream(file) ) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		Log.d(TAG, "saveBitmap(): " + file.getPath());
	}
}
