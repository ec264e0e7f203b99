/*
 * start registers one listener for both sensors and arms a timeout on the main looper. Each
 * reading replaces the cached accelerometer or magnetic values. Once both are present and form a
 * valid rotation matrix, the timeout is cancelled and onChanged reports the angles in degrees.
 * With once set, the listener unregisters after its first report; otherwise it keeps reporting
 * until stop.
 */
package com.lanvivel.missedcallalert.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Reports the orientation (azimuth, pitch, roll in degrees) from the accelerometer and the
 * magnetic field sensor. Without either sensor, or with no reading within the timeout, it reports
 * isAvailable false.
 */
abstract public class Lanvivel2SensorOrientation {
	final String TAG = "Lanvivel2SensorOrientation";
	private int mSensorDelay;
	private boolean mOnceFlag = false;
	private SensorManager mSensorManager = null;
	private float[] mGravity = null;
	private float[] mGeomagnetic = null;
	private Handler mTimeoutHandler = new Handler(Looper.getMainLooper());

	public Lanvivel2SensorOrientation( int sensorDelay ) {
		mSensorDelay = sensorDelay;
	}

	private SensorEventListener mListener = new SensorEventListener() {
		@Override
		public void onSensorChanged( SensorEvent event ) {
			if( event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
				// Values are cloned because the system may reuse the event's array for later
				// events.
				mGravity = event.values.clone();
			} else if( event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD ) {
				mGeomagnetic = event.values.clone();
			}
			float[] rotation = new float[9];
			// getRotationMatrix returns false when the device is in free fall. Such readings are
			// skipped, and the timeout keeps running.
			if( mGravity == null || mGeomagnetic == null || !SensorManager.getRotationMatrix(rotation, null, mGravity, mGeomagnetic) ) {
				return;
			}
			float[] orientation = new float[3];
			SensorManager.getOrientation(rotation, orientation);
			// Each good reading cancels the timeout, so the timeout fires only if no good reading
			// arrives in time.
			mTimeoutHandler.removeCallbacksAndMessages(null);
			if( mOnceFlag ) {
				mSensorManager.unregisterListener(this);
			}
			// getOrientation gives radians in the order azimuth, pitch, roll; for example, 1.5708
			// becomes about 90 degrees.
			onChanged(true, (float) Math.toDegrees(orientation[0]), (float) Math.toDegrees(orientation[1]), (float) Math.toDegrees(orientation[2]));
		}

		@Override
		public void onAccuracyChanged( Sensor sensor, int accuracy ) {

		}
	};

	public void start( final Context context, long timeoutMs, boolean once ) {
		// Cached values are cleared so that a new run never combines readings from an earlier one.
		mOnceFlag = once;
		mGravity = null;
		mGeomagnetic = null;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if( accelerometer == null || magnetic == null ) {
			Log.e(TAG, "start(): accelerometer=" + accelerometer + ", magnetic=" + magnetic);
			// With a sensor missing, unavailability is reported at once, inside the start call
			// itself.
			onChanged(false, 0, 0, 0);
			return;
		}
		mSensorManager.registerListener(mListener, accelerometer, mSensorDelay);
		mSensorManager.registerListener(mListener, magnetic, mSensorDelay);
		mTimeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "start(): no reading within timeout");
				// The timeout unregisters the listener before reporting unavailability.
				stop(context);
				onChanged(false, 0, 0, 0);
			}
		}, timeoutMs);
	}

	public void stop( Context context ) {
		// stop gets its own SensorManager from the context, so it does not depend on
		// mSensorManager having been set by start.
		mTimeoutHandler.removeCallbacksAndMessages(null);
		((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mListener);
	}

	abstract public void onChanged( boolean isAvailable, float azimuth, float pitch, float roll );
}
