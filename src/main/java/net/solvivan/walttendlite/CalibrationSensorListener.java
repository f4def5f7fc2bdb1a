/*
 * Plots the offset-corrected acceleration magnitude for every accelerometer event and, during a
 * calibration run, records raw readings until 100 are collected, then replaces the offsets in
 * calibration.values with their mean. Those offsets are also what the service connection loads and
 * the apply button saves.
 */
package net.solvivan.walttendlite;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Feeds accelerometer readings to the graph and, while sampling, averages
 * 100 readings into the offset values.
 * */
final class CalibrationSensorListener implements SensorEventListener {
    final WalttendCalibration calibration;

    CalibrationSensorListener(WalttendCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // Events from any other sensor type are ignored entirely.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float dx = values[0] - this.calibration.values[0];
            float dy = values[1] - this.calibration.values[1];
            float dz = values[2] - this.calibration.values[2];

            // magnitude in units of standard gravity, minus 1 g
            float difference = (float) Math.sqrt(dx * dx + dy * dy + dz * dz) / SensorManager.STANDARD_GRAVITY - 1f;

            // Example: zero offsets and a reading of (0, 0, 9.80665) give a magnitude of exactly 1
            // g, so difference is 0; the index returned by the calibrator is passed with the
            // sample to the graph.
            int index = this.calibration.calibrator.update(SystemClock.elapsedRealtime(), difference);
            this.calibration.graphView.addSample(index, difference);
            this.calibration.graphView.invalidate();

            if (this.calibration.sampleIndex >= 0 && this.calibration.sampleIndex < 100) {
                this.calibration.samples[this.calibration.sampleIndex][0] = values[0];
                this.calibration.samples[this.calibration.sampleIndex][1] = values[1];
                // Z has standard gravity removed, so a device lying flat at rest stores a z offset
                // near zero: a z reading of 9.9 is stored as about 0.093.
                this.calibration.samples[this.calibration.sampleIndex][2] = values[2] - SensorManager.STANDARD_GRAVITY;
                this.calibration.sampleIndex++;

                // Averaging happens once, on the 100th sample, and clears the sums first because
                // values still holds the old offsets; sampleIndex then stays at 100, so no further
                // samples are recorded.
                if (this.calibration.sampleIndex == 100) {
                    this.calibration.values[0] = 0;
                    this.calibration.values[1] = 0;
                    this.calibration.values[2] = 0;
                    for (int i = 0; i < this.calibration.samples.length; i++) {
                        this.calibration.values[0] += this.calibration.samples[i][0];
                        this.calibration.values[1] += this.calibration.samples[i][1];
                        this.calibration.values[2] += this.calibration.samples[i][2];
                    }
                    this.calibration.values[0] /= 100f;
                    this.calibration.values[1] /= 100f;
                    this.calibration.values[2] /= 100f;
                }
            }
        }
    }
}
