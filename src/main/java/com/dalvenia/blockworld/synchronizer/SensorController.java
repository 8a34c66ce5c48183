package com.dalvenia.blockworld.synchronizer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.dalvenia.blockworld.Main;

/**
 * Hands gyroscope and orientation readings to the game. Orientation keeps the latest angles in
 * degrees; the gyroscope adds up the turned angle (rate in rad/s times the time since the last
 * sample), which the game reads and resets on each loop.
 */
public class SensorController implements SensorEventListener {
	final Main activity;
	final EventDataSynchronizer eventDataSynchronizer;

	/**
	 * SensorEvent.timestamp of the last gyroscope sample, in nanoseconds; 0 means no sample yet.
	 */
	long lastGyroTimestamp = 0;

	public SensorController(Main activity, EventDataSynchronizer eventDataSynchronizer) {
		this.activity = activity;
		this.eventDataSynchronizer = eventDataSynchronizer;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Nothing is passed on before the game view exists, so the intro builds up no rotation.
		if (activity.glView == null) {
			return;
		}
		synchronized (eventDataSynchronizer) {
			if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				eventDataSynchronizer.sensorOrientationYaw = event.values[0];
				eventDataSynchronizer.sensorOrientationPitch = event.values[1];
				eventDataSynchronizer.sensorOrientationRoll = event.values[2];
			} else if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
				// Example: samples 20 ms apart give seconds = 0.02, so 1.5 rad/s around X adds
				// 0.03 rad.
				float seconds = (event.timestamp - lastGyroTimestamp) / 1000000000f;
				// The first sample, and the first after a pause, only start the clock.
				if (lastGyroTimestamp != 0 && seconds > 0 && seconds < 0.5f) {
					eventDataSynchronizer.sensorGyroX += event.values[0] * seconds;
					eventDataSynchronizer.sensorGyroY += event.values[1] * seconds;
					eventDataSynchronizer.sensorGyroZ += event.values[2] * seconds;
				}
				// Set even when the sample was skipped, so a gap of 0.5 s or more restarts timing
				// instead of adding one large jump.
				lastGyroTimestamp = event.timestamp;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
