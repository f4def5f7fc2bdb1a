/*
 * A listener that ignores every callback. SensorRegistry registers it only to probe whether a
 * sensor accepts registration.
 */
package net.solvivan.walttendlite.db;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class NoopSensorListener implements SensorEventListener {
	@Override
	public final void onAccuracyChanged(Sensor sensor, int i) {
	}

	@Override
	public final void onSensorChanged(SensorEvent sensorEvent) {
	}
}
