/*
 * Starts a calibration run from a dialog button.
 */
package net.solvivan.walttendlite;

import android.content.DialogInterface;

/**
 * Shows the progress dialog and starts sampling.
 * */
final class StartCalibrationClickListener implements DialogInterface.OnClickListener {
    final WalttendCalibration calibration;

    StartCalibrationClickListener(WalttendCalibration calibration) {
        this.calibration = calibration;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.calibration.showDialog(2);
        // A sampleIndex of 0 makes the sensor listener start recording, and the first message
        // starts the progress handler's 100 ms polling loop, which keeps going only while the
        // index is non-negative.
        this.calibration.sampleIndex = 0;
        this.calibration.progressDialog.setProgress(0);
        this.calibration.handler.sendEmptyMessage(0);
    }
}
