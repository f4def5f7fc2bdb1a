/*
 * Turns accelerometer events into steps for the AccelerometerCounter passed in. Each event feeds a
 * gravity-relative magnitude to the service's pedometer. A detected step raises the recording
 * count and, under service.lock, today's count and each running counter. The same event then rolls
 * the day counts when the wall clock leaves the current day, saves the counters, and renews the
 * wake lock.
 */
package net.solvivan.walttendlite.tracker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.Date;

import net.solvivan.walttendlite.db.SensorType;

/**
 * Listener for accelerometer events that counts steps.
 * 
 */
final class StepCounterListener implements SensorEventListener {
	AccelerometerCounter service;

	StepCounterListener(AccelerometerCounter service) {
		this.service = service;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float ax = values[0] - service.calibration[0];
			float ay = values[1] - service.calibration[1];
			float az = values[2] - service.calibration[2];
			// Dividing by standard gravity and subtracting 1 makes a device at rest read about 0;
			// a total of 1.2 g reads 0.2.
			float norm = (float)(Math.sqrt(ax * ax + ay * ay + az * az)) / SensorManager.GRAVITY_EARTH - 1.0f;
			// elapsedRealtime feeds the detector because it does not jump when the wall clock is
			// changed.
			long time = SystemClock.elapsedRealtime();
			int type = service.pedometer.update(time, norm);
			if (type == SensorType.STEP) {
				service.recordingCount++;

				synchronized (service.lock) {
					service.counterToday++;
					for (int i = 0; i < service.counters.length; i++) {
						if (service.counterRunning[i]) {
							service.counters[i]++;
						}
					}
				}
			}

			// Dates are changed
			long systemTime = System.currentTimeMillis();
			if (systemTime < service.dayStart) {
				// Timestamp is back in a day.
				Date dateTmp = new Date(systemTime);
				Date dateDayStart = new Date(dateTmp.getYear(), dateTmp
						.getMonth(), dateTmp.getDate());
				service.dayStart = dateDayStart.getTime();
				synchronized (service.lock) {
					service.counterYesterday = service.counterToday;
					service.counterToday = 0;
				}
			} else if (systemTime >= service.dayStart + 86400000L) {
				// Within the next day, today's count moves to yesterday. Two or more days on, the
				// day before now had no counted steps, so both counts start at zero.
				if (systemTime < (service.dayStart + 86400000L + 86400000L)) {
					Date dateTmp = new Date(systemTime);
					Date dateDayStart = new Date(dateTmp.getYear(), dateTmp
							.getMonth(), dateTmp.getDate());
					service.dayStart = dateDayStart.getTime();
					synchronized (service.lock) {
						service.counterYesterday = service.counterToday;
						service.counterToday = 0;
					}
				} else {
					Date dateTmp = new Date(systemTime);
					Date dateDayStart = new Date(dateTmp.getYear(), dateTmp
							.getMonth(), dateTmp.getDate());
					service.dayStart = dateDayStart.getTime();
					synchronized (service.lock) {
						service.counterYesterday = 0;
						service.counterToday = 0;
					}
				}
			}

			// Save recording data when the storage reports a new record
			if (service.storage.record(systemTime, service.recordingCount)) {
				service.recordingCount = 0;
				service.refreshNotification();
				service.lastSavedCount = service.counterToday;
				service.saveCounters();
			}

			// Save counter a little by little
			if (service.lastSavedCount + 50 < service.counterToday) {
				service.lastSavedCount = service.counterToday;
				service.saveCounters();
			}

			// Renew the wake lock every 30 seconds
			if (systemTime >= service.timestamp + 30000L) {
				service.timestamp = systemTime;
				// Each acquire times out after 60 seconds, so renewing every 30 seconds keeps the
				// lock held while events keep arriving.
				service.wakeLock.acquire(60000L);
			}
		}
	}
}
