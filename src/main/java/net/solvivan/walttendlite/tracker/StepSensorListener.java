package net.solvivan.walttendlite.tracker;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Date;

final class StepSensorListener implements SensorEventListener {
    final StepCounter owner;

    /**
     * Starts above any reading, so the first event counts as one step rather than the sensor's
     * full running total.
     */
    int previousSteps = Integer.MAX_VALUE;

    StepSensorListener(StepCounter pPedometer) {
        owner = pPedometer;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // An event whose total does not rise counts as 1 step. That covers the first event and
            // any lower reading. Example: previous 1200 and reading 1205 give 5.
            int steps = 1;
            if (values[0] > previousSteps) {
                steps = (int) (values[0] - previousSteps);
            }
            this.previousSteps = (int)values[0];

            owner.recordingCount += steps;
            synchronized (owner.lock) {
                owner.counterToday += steps;

                // The per-counter totals are not touched by the day change below.
                for (int i = 0; i < owner.counters.length; i++) {
                    if (owner.counterRunning[i]) {
                        owner.counters[i] += steps;
                    }
                }
            }

            // Check the date and save the counter at the midnight.
            long timestamp = System.currentTimeMillis();
            // Moved into the past: start a new day.
            if (timestamp < owner.dayStart) {
                // Move counterToday to counterYesterday. Separate the date with
                // time in real calendar's view.
                Date now = new Date(timestamp);
                Date midnight = new Date(now.getYear(), now.getMonth(), now.getDate());
                owner.dayStart = midnight.getTime();
                synchronized (owner.lock) {
                    owner.counterYesterday = owner.counterToday;
                    // Reset counter
                    owner.counterToday = 0;
                }
            } else if (timestamp < owner.dayStart + 86400000L) {
                // Nothing to do
            } // One day after. Save it.
            else if (timestamp < owner.dayStart + 86400000L * 2) {
                // Move counterToday to counterYesterday. Separate the date with
                // time in real calendar's view.
                Date now = new Date(timestamp);
                // This event's steps were already added above, so they move into counterYesterday.
                // 86400000 ms is 24 h. More than 48 h after dayStart, the next branch clears both
                // totals.
                Date midnight = new Date(now.getYear(), now.getMonth(), now.getDate());
                owner.dayStart = midnight.getTime();
                synchronized (owner.lock) {
                    owner.counterYesterday = owner.counterToday;
                    // Reset counter
                    owner.counterToday = 0;
                }
            } // Moved far into the future: reset both counters.
            else {
                Date now = new Date(timestamp);
                Date midnight = new Date(now.getYear(), now.getMonth(), now.getDate());
                owner.dayStart = midnight.getTime();
                synchronized (owner.lock) {
                    owner.counterYesterday = 0;
                    // Reset counter
                    owner.counterToday = 0;
                }
            }

            // When record reports true, the accumulated steps count as stored, so recordingCount
            // restarts at 0 and the counters are saved.
            if (owner.storage.record(timestamp, owner.recordingCount)) {
                owner.recordingCount = 0;
                // If this data is recorded.
                owner.lastSavedCount = owner.counterToday;
                owner.saveCounters();
            }
            // Save when more than 50 steps have been counted since the last save.
            if (owner.lastSavedCount + 50 < owner.counterToday) {
                // Example: a last save at 100 triggers the next one at 151.
                owner.lastSavedCount = owner.counterToday;
                owner.saveCounters();
            }
        }
    }
}
