package com.taldalia.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the device's orientation sensor for one OrientationListener at a time: each reading
 * goes to onOrientationChanged, and a change of the side facing up to onTopUp, onBottomUp,
 * onLeftUp or onRightUp. The Application sets the Context before any screen asks.
 */
public class OrientationManager {

	static Context context;

	private static OrientationListener listener;
	private static boolean listening;
	/** The side facing up, one of the four callbacks; 0 while lying flat. */
	private static int side;

	private static final SensorEventListener sensorEventListener = new SensorEventListener() {

		public void onSensorChanged(SensorEvent event) {
			float azimuth = event.values[0];
			float pitch = event.values[1];
			float roll = event.values[2];
			listener.onOrientationChanged(pitch, roll, azimuth);
			int newSide = pitch < -45 && pitch > -135 ? 1 : pitch > 45 && pitch < 135 ? 2
					: roll > 45 ? 3 : roll < -45 ? 4 : 0;
			if (newSide == side)
				return;
			side = newSide;
			switch (side) {
			case 1:
				listener.onTopUp();
				break;
			case 2:
				listener.onBottomUp();
				break;
			case 3:
				listener.onRightUp();
				break;
			case 4:
				listener.onLeftUp();
				break;
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private static SensorManager sensorManager() {
		return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@SuppressWarnings("deprecation")
	private static Sensor sensor() {
		return sensorManager().getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	public static boolean isSupported() {
		return sensor() != null;
	}

	public static boolean isListening() {
		return listening;
	}

	/** A newer listener takes the place of the one before. */
	public static void startListening(OrientationListener orientationListener) {
		stopListening();
		listener = orientationListener;
		side = 0;
		listening = sensorManager().registerListener(sensorEventListener, sensor(), SensorManager.SENSOR_DELAY_UI);
	}

	public static void stopListening() {
		if (listening)
			sensorManager().unregisterListener(sensorEventListener);
		listening = false;
		listener = null;
	}
}
