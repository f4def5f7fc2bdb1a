/*
 * Screen for tuning a StepDetector's threshold and minimum interval against a live accelerometer
 * graph. Two seek bars and setGain/setDelay keep the detector, the bars and the graph in step.
 * Dialog 1 asks for confirmation before calibrating, and dialog 2 shows progress out of 100. In
 * onResume the accelerometer listener is registered and the service is bound; onPause undoes both
 * and resets the sampling state.
 */
package net.solvivan.walttendlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.SeekBar;

import net.solvivan.res.LayoutIds;
import net.solvivan.res.MessageCodes;
import net.solvivan.res.ViewIds;
import net.solvivan.walttendlite.db.StepDetector;
import net.solvivan.walttendlite.view.SensorGraphView;

/**
 * Tunes the step detector on a live graph of the accelerometer.
 * */
public class WalttendCalibration extends Activity {
    /**
     * Set to null in onPause after unbinding, so any code reading it must allow for null.
     */
    WalttendServiceInterface serviceHolder;
    final StepDetector calibrator = new StepDetector();
    final float[] values = new float[3];
    /**
     * Room for 100 readings of three axes; the progress dialog's maximum is also 100.
     */
    final float[][] samples = new float[100][3];
    /**
     * -1 is the starting value, and onPause restores it so each resume starts from that state
     * again.
     */
    int sampleIndex = -1;
    ProgressDialog progressDialog;
    final CalibrationProgressHandler handler = new CalibrationProgressHandler(this);
    SensorGraphView graphView;
    private SeekBar gainSeekBar;
    private SeekBar delaySeekBar;
    private SensorManager sensorManager;
    private SensorEventListener sensorListener = new CalibrationSensorListener(this);
    private CalibrationServiceConnection connection = new CalibrationServiceConnection(this);

    /**
     * Keeps detector, seek bar and graph consistent. Progress is round(gain*100)-1, so a gain of
     * 0.25 shows as 24 and progress p stands for (p+1)/100. The graph is redrawn to show the new
     * limit.
     */
    final void setGain(float gain) {
        calibrator.setThreshold(gain);
        gainSeekBar.setProgress(Math.round(gain * 100f) - 1);
        graphView.setLimitRatio(gain);
        graphView.invalidate();
    }

    /**
     * Progress is delay minus 50, so a delay of 300 shows as 250 and progress 0 stands for 50.
     */
    final void setDelay(long delay) {
        calibrator.setMinInterval(delay);
        delaySeekBar.setProgress((int) delay - 50);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.calibration);
        graphView = (SensorGraphView) findViewById(ViewIds.graphView);
        gainSeekBar = (SeekBar) findViewById(ViewIds.gainSeekBar);
        delaySeekBar = (SeekBar) findViewById(ViewIds.delaySeekBar);
        gainSeekBar.setOnSeekBarChangeListener(new ScaleSeekBarListener(this));
        delaySeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener(this));
        findViewById(ViewIds.resetButton).setOnClickListener(new ResetCalibrationClickListener(this));
        findViewById(ViewIds.calibrateButton).setOnClickListener(new ShowDialogOneClickListener(this));
        findViewById(ViewIds.applyButton).setOnClickListener(new ApplyCalibrationClickListener(this));
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Loads the detector's defaults into the bars and graph. This must come after the
        // findViewById calls, because setGain and setDelay use those views.
        setGain(calibrator.getThreshold());
        setDelay(calibrator.getMinInterval());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is the confirmation dialog and id 2 the progress dialog; any other id goes to the
        // default handling.
        if (id == 1) {
            return new AlertDialog.Builder(this).setMessage(MessageCodes.calibrationMessage)
                    .setPositiveButton(android.R.string.ok, new StartCalibrationClickListener(this))
                    .setNegativeButton(android.R.string.cancel, null).create();
        } else if (id == 2) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage(getString(MessageCodes.calibrating));
            progressDialog.setMax(100);
            // Not cancelable, so the back key does not close the dialog; only the Cancel button
            // ends it.
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    new CalibrationCancelClickListener(this));
            return progressDialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        // Flags 0 bind without creating the service, so the connection is made only while the
        // service is already running.
        bindService(new Intent(this, WalttendService.class), connection, 0);
    }

    @Override
    protected void onPause() {
        // The sensor is unregistered before the service reference and sample index are cleared, so
        // no sensor callback sees the cleared state.
        sensorManager.unregisterListener(sensorListener);
        unbindService(connection);
        serviceHolder = null;
        sampleIndex = -1;
        super.onPause();
    }
}
