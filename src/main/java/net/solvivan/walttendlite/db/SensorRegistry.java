/*
 * Lists the counter factories this device can use. The accelerometer factory is always included
 * and always last. The step-counter factory comes first only on API level 19 or higher when a
 * step-detector sensor accepts a listener. Each call probes the sensor again and returns a new
 * list.
 */
package net.solvivan.walttendlite.db;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import net.solvivan.walttendlite.tracker.AccelerometerCounter;
import net.solvivan.walttendlite.tracker.CounterFactory;
import net.solvivan.walttendlite.tracker.StepCounter;

public final class SensorRegistry {
	private static SensorEventListener listener = new NoopSensorListener();

	public static List<CounterFactory> loadSites(Context context) {
		List<CounterFactory> result = new ArrayList<CounterFactory>();
		if (Build.VERSION.SDK_INT >= 19) {
			SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
			// getDefaultSensor yields null without a step detector, and registerListener then
			// returns false. On success, the no-op listener is removed at once.
			boolean registered = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			if (registered) {
				sensorManager.unregisterListener(listener);
				result.add(StepCounter.factory);
			}
		}
		result.add(AccelerometerCounter.factory);
		return result;
	}
}
